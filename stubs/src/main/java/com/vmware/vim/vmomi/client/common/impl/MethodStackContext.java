// Stand-in for the SOAP client answer-parsing level of a method response (the "xxxResponse" element).
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;
import com.vmware.vim.vmomi.core.types.VmodlField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Collects the "returnval" elements of a method response; several elements make a list.
 */
public class MethodStackContext implements StackContext {

    private final VmodlField _field;
    private final Unmarshaller _unmarshaller;
    private final StackContext _parent;
    private final List<Object> _values = new ArrayList<Object>();

    public MethodStackContext(VmodlField field, Unmarshaller unmarshaller, StackContext parent) {
        _field = field;
        _unmarshaller = unmarshaller;
        _parent = parent;
    }

    @Override
    public StackContext getNestedContext(QName qname, Map<QName, String> attributes) throws UnmarshallException {
        if (!"returnval".equals(qname.getLocalPart())) {
            throw new UnmarshallException(String.format("Unsupported nested context '%1$s'", qname));
        }
        return new ValueContext(_field, _unmarshaller, this);
    }

    @Override
    public Object getValue() {
        if (_values.isEmpty()) {
            return null;
        }
        return _values.size() == 1 ? _values.get(0) : _values;
    }

    @Override
    public void setValue(Object value) throws UnmarshallException {
        throw new UnmarshallException("A method response has no text value");
    }

    @Override
    public void setChildValue(QName qname, Object value) {
        _values.add(value);
    }

    public StackContext getParent() {
        return _parent;
    }

    /**
     * A value element: read whole by the unmarshaller when the reader stands on its start.
     */
    public static class ValueContext implements StackContext {

        private final VmodlField _field;
        private final Unmarshaller _unmarshaller;
        private final StackContext _parent;
        private Object _value;

        public ValueContext(VmodlField field, Unmarshaller unmarshaller, StackContext parent) {
            _field = field;
            _unmarshaller = unmarshaller;
            _parent = parent;
        }

        @Override
        public StackContext getNestedContext(QName qname, Map<QName, String> attributes) throws UnmarshallException {
            throw new UnmarshallException(String.format("Unsupported nested context '%1$s'", qname));
        }

        @Override
        public Object getValue() {
            return _value;
        }

        @Override
        public void setValue(Object value) throws UnmarshallException {
            try {
                _value = _unmarshaller.unmarshal(_field, (XMLStreamReader) value);
            } catch (XMLStreamException e) {
                throw new UnmarshallException(e);
            }
        }

        @Override
        public void setChildValue(QName qname, Object value) throws UnmarshallException {
            throw new UnmarshallException(String.format("Unsupported child context '%1$s'", qname));
        }

        public StackContext getParent() {
            return _parent;
        }
    }
}
