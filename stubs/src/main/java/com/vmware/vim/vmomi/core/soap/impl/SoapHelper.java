// Stand-in for the SOAP core helper that writes the envelope, header and body starts.
package com.vmware.vim.vmomi.core.soap.impl;

import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the fixed parts of a SOAP request.
 */
public final class SoapHelper {

    private SoapHelper() {
    }

    public static void outputEnvelopeStart(XMLStreamWriter out) throws XMLStreamException {
        out.writeStartDocument("UTF-8", "1.0");
        out.writeStartElement("soapenv", Constants.ENVELOPE_QNAME.getLocalPart(), Constants.SOAP_ENV_NS);
        out.writeNamespace("soapenv", Constants.SOAP_ENV_NS);
        out.writeNamespace("xsd", Constants.XSD_NS);
        out.writeNamespace("xsi", Constants.XSI_NS);
    }

    /**
     * Writes each request context value as a header element; nothing when the context is empty.
     */
    public static void outputHeader(Marshaller marshaller, XMLStreamWriter out, RequestContext context,
            VmodlVersion version) throws XMLStreamException, MarshallException {
        if (context == null || context.isEmpty()) {
            return;
        }
        out.writeStartElement("soapenv", Constants.HEADER_QNAME.getLocalPart(), Constants.SOAP_ENV_NS);
        for (Map.Entry<String, Object> e : context.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            VmodlField field = new VmodlField(e.getKey(),
                    VmodlTypeMap.Factory.getTypeMap().getEvdatixType(e.getValue().getClass()));
            marshaller.marshal(field, e.getValue(), out);
        }
        out.writeEndElement();
    }

    public static void outputBodyStart(XMLStreamWriter out) throws XMLStreamException {
        out.writeStartElement("soapenv", Constants.BODY_QNAME.getLocalPart(), Constants.SOAP_ENV_NS);
    }

    public static void outputElementStart(XMLStreamWriter out, String name, String namespace,
            boolean writeNamespace) throws XMLStreamException {
        out.writeStartElement(name);
        if (writeNamespace && namespace != null) {
            out.writeDefaultNamespace(namespace);
        }
    }
}
