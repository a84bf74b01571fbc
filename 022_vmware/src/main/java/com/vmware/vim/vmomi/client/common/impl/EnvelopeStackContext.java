/*
 * Root context for a SOAP response envelope: it creates the Header and Body child contexts and
 * keeps what each reports back through setChildValue.
 */
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;
import com.vmware.vim.vmomi.core.types.VmodlField;

import java.util.Map;

import javax.xml.namespace.QName;

class EnvelopeStackContext implements StackContext {
    private Unmarshaller _unmarshal;
    private VmodlField _field;
    private Object _body;
    private Object _header;

    public EnvelopeStackContext(VmodlField field, Unmarshaller unmarshal) {
        _unmarshal = unmarshal;
        _field = field;
    }

    /**
     * Returns the value reported by BodyStackContext, or null until the body has been parsed.
     */
    public Object getValue() {
        return _body;
    }

    public StackContext getNestedContext(QName qname, Map<QName, String> attributes)
            throws UnmarshallException {
        // Only Header and Body may appear directly under the envelope; any other element throws
        // UnmarshallException.
        if (qname.equals(Constants.HEADER_QNAME)) {
            return new HeaderStackContext(_unmarshal, this);
        } else if (qname.equals(Constants.BODY_QNAME)) {
            return new BodyStackContext(_field, this, _unmarshal);
        } else {
            throw new UnmarshallException();
        }
    }

    public void setValue(Object value) throws UnmarshallException {
        throw new UnmarshallException();
    }

    public void setChildValue(QName qname, Object value) throws UnmarshallException {
        if (qname.equals(Constants.BODY_QNAME)) {
            _body = value;
        } else if (qname.equals(Constants.HEADER_QNAME)) {
            _header = value;
        } else {
            throw new UnmarshallException();
        }
    }

    /**
     * HeaderStackContext registers itself here when it is constructed, so this returns that
     * context object rather than a ResponseContext, or null if no Header element was seen.
     */
    public Object getHeader() {
        return _header;
    }
}
