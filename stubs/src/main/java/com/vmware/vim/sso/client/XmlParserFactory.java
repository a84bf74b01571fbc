// Stand-in for the sign-on token client's factory of hardened XML parsers.
package com.vmware.vim.sso.client;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Creates namespace-aware XML parser factories that refuse DTDs and external entities.
 */
public interface XmlParserFactory {

    /**
     * Access to the secure parser factory.
     */
    class Factory {

        public static DocumentBuilderFactory createSecureXmlParserFactory() {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            factory.setXIncludeAware(false);
            try {
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                throw new IllegalStateException("Cannot configure a secure XML parser", e);
            }
            return factory;
        }
    }
}
