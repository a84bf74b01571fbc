// Stand-in for the automation platform's tenant detection from an (unverified) SAML token: the last path segment of its Issuer.
package com.vmware.vcac.authentication.http.tenancy;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the tenant from the Issuer of a SAML assertion; the issuer URL ends with the tenant name,
 * e.g. "https://sso.example:7444/websso/SAML2/Metadata/tenant1" gives "tenant1". A token without an
 * Issuer names its tenant by the domain of its subject (the system tenant is named after the system
 * domain). The token is not verified here.
 */
public class SamlTenantIdentificationStrategy {

    private static final Logger logger = LoggerFactory.getLogger(SamlTenantIdentificationStrategy.class);

    public SamlTenantIdentificationStrategy() {
    }

    private static String subjectDomain(Document document) {
        NodeList subjects = document.getElementsByTagNameNS("*", "Subject");
        if (subjects.getLength() == 0) {
            return null;
        }
        NodeList names = ((org.w3c.dom.Element) subjects.item(0)).getElementsByTagNameNS("*", "NameID");
        if (names.getLength() == 0) {
            return null;
        }
        String domain = ((org.w3c.dom.Element) names.item(0)).getAttribute("Domain");
        return domain == null || domain.isEmpty() ? null : domain;
    }

    /**
     * @return the tenant, or null when the token has no usable Issuer
     */
    public String resolveTenant(String token) {
        if (token == null || token.trim().isEmpty()) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(new StringReader(token)));
            NodeList issuers = document.getElementsByTagNameNS("*", "Issuer");
            if (issuers.getLength() == 0) {
                return subjectDomain(document);
            }
            String issuer = issuers.item(0).getTextContent().trim();
            while (issuer.endsWith("/")) {
                issuer = issuer.substring(0, issuer.length() - 1);
            }
            int slash = issuer.lastIndexOf('/');
            String tenant = slash >= 0 ? issuer.substring(slash + 1) : issuer;
            return tenant.isEmpty() ? null : tenant;
        } catch (Exception e) {
            logger.debug("Unable to read the tenant of the SAML token: {}", e.getMessage());
            return null;
        }
    }
}
