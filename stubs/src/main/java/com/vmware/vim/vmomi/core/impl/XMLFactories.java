// Stand-in for the SOAP core holder of shared StAX factories.
package com.vmware.vim.vmomi.core.impl;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

/**
 * Shared StAX factories; the input factory resolves no external entities.
 */
public final class XMLFactories {

    private static final XMLOutputFactory OUTPUT_FACTORY = XMLOutputFactory.newInstance();
    private static final XMLInputFactory INPUT_FACTORY;

    static {
        INPUT_FACTORY = XMLInputFactory.newInstance();
        INPUT_FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        INPUT_FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    }

    private XMLFactories() {
    }

    public static XMLOutputFactory getOutputFactory() {
        return OUTPUT_FACTORY;
    }

    public static XMLInputFactory getInputFactory() {
        return INPUT_FACTORY;
    }
}
