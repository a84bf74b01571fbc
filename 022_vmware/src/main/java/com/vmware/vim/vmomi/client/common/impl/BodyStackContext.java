/*
 * Handles the SOAP Body element while a response is parsed: each child element opens a nested
 * context, and the value it reports is passed up to the parent under the Body name.
 */
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;
import com.vmware.vim.vmomi.core.types.VmodlField;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Body context for parsing SOAP response.
 *
 */
public class BodyStackContext implements StackContext {

    private StackContext _parent;
    private Unmarshaller  _unmarshal;
    private VmodlField _field;

    public BodyStackContext(VmodlField field, StackContext parent, Unmarshaller unmarshal) {
        _unmarshal = unmarshal;
        _parent = parent;
        _field = field;
    }

    @Override
    public Object getValue() {
        //TODO: we may want to closely validate input at some point
        return null;
    }

    @Override
    public StackContext getNestedContext(QName qname, Map<QName, String> attributes)
        throws UnmarshallException {

        // Any element whose local name ends in "Response" is parsed as a method result, a SOAP
        // Fault gets a fault context, and anything else aborts unmarshalling.
        if (qname.getLocalPart().endsWith("Response")) {
            return new MethodStackContext(_field, _unmarshal, this);
        } else if (qname.equals(Constants.FAULT_QNAME)) {
            return new SoapFaultStackContext(this, _unmarshal);
        } else {
            throw new UnmarshallException();
        }
    }

    @Override
    public void setValue(Object value) throws UnmarshallException {
        throw new UnmarshallException();
    }

    @Override
    public void setChildValue(QName qname, Object value) throws UnmarshallException {
        // The child's own name is dropped, and the parent always receives the value keyed by
        // BODY_QNAME, which EnvelopeStackContext keeps as its body.
        _parent.setChildValue(Constants.BODY_QNAME, value);
    }

}
