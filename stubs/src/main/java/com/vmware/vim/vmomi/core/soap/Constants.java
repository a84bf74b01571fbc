// Stand-in for the SOAP core constants: qualified names of the SOAP envelope and WS-Security elements.
package com.vmware.vim.vmomi.core.soap;

import javax.xml.namespace.QName;

/**
 * Qualified names used when writing, reading and signing SOAP messages.
 */
public final class Constants {

    public static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    public static final String WSSE_NS =
        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    public static final String WSU_NS =
        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    public static final QName ENVELOPE_QNAME = new QName(SOAP_ENV_NS, "Envelope", "soapenv");
    public static final QName HEADER_QNAME = new QName(SOAP_ENV_NS, "Header", "soapenv");
    public static final QName BODY_QNAME = new QName(SOAP_ENV_NS, "Body", "soapenv");
    public static final QName FAULT_QNAME = new QName(SOAP_ENV_NS, "Fault", "soapenv");

    public static final QName SECURITY_QNAME = new QName(WSSE_NS, "Security", "wsse");
    public static final QName SECURITY_TOKEN_REFERENCE_QNAME = new QName(WSSE_NS, "SecurityTokenReference", "wsse");
    public static final QName KEY_IDENTIFIER_QNAME = new QName(WSSE_NS, "KeyIdentifier", "wsse");
    public static final QName TIMESTAMP_QNAME = new QName(WSU_NS, "Timestamp", "wsu");
    public static final QName TIMESTAMP_CREATED_QNAME = new QName(WSU_NS, "Created", "wsu");
    public static final QName TIMESTAMP_EXPIRES_QNAME = new QName(WSU_NS, "Expires", "wsu");
    public static final QName WSU_ID_QNAME = new QName(WSU_NS, "Id", "wsu");

    private Constants() {
    }
}
