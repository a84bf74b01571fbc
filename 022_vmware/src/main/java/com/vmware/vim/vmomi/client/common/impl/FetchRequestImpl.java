/*
 * Builds the SOAP body for a Fetch call that reads one named property of a managed object;
 * BaseRequestImpl.writeBody wraps it in the envelope and header and closes them.
 */
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.soap.impl.SoapHelper;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class FetchRequestImpl extends BaseRequestImpl {
    /**
     * ManagedProperty to be Fetched.
     */
    private final ManagedProperty _managedProperty;

    public FetchRequestImpl(ManagedProperty managedProperty, VmodlVersion version,
                            ManagedObjectReference moref, RequestContext reqContext) {
        super(moref, version, reqContext);
        _managedProperty = managedProperty;
    }

    @Override
    protected void writeRequestBody(Marshaller marshaller, XMLStreamWriter out)
            throws XMLStreamException, MarshallException {
        // Fetch is opened in the version's namespace, the target reference is marshalled through
        // ThisField, and the property name is written as plain text inside a prop element; the
        // last end element closes Fetch, while Body and Envelope are closed by the caller.
        SoapHelper.outputElementStart(out, "Fetch", _version.getNamespace(), _version.shouldMarshallNamespace());
        marshaller.marshal(new ThisField(_version), _moRef, out);
        out.writeStartElement("prop");
        out.writeCharacters(_managedProperty.getName());
        out.writeEndElement();
        out.writeEndElement();
    }
}
