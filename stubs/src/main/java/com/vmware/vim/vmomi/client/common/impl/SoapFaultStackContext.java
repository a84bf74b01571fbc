// Stand-in for the SOAP client answer-parsing level of a SOAP fault.
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Reads a SOAP fault: its fault string and, in the detail, the fault object of the binding. The
 * value is the binding fault, or a {@link MethodFault} carrying the fault string.
 */
public class SoapFaultStackContext implements StackContext {

    private final StackContext _parent;
    private final Unmarshaller _unmarshaller;
    private String _faultString;
    private Object _detail;

    public SoapFaultStackContext(StackContext parent, Unmarshaller unmarshaller) {
        _parent = parent;
        _unmarshaller = unmarshaller;
    }

    @Override
    public StackContext getNestedContext(QName qname, Map<QName, String> attributes) throws UnmarshallException {
        String name = qname.getLocalPart();
        if ("detail".equals(name)) {
            return new DetailContext(this);
        }
        return new MethodStackContext.ValueContext(null, _unmarshaller, this);
    }

    @Override
    public Object getValue() {
        if (_detail instanceof MethodFault) {
            return _detail;
        }
        return new MethodFault(_faultString);
    }

    @Override
    public void setValue(Object value) throws UnmarshallException {
        throw new UnmarshallException("A fault has no text value");
    }

    @Override
    public void setChildValue(QName qname, Object value) {
        if ("faultstring".equals(qname.getLocalPart())) {
            _faultString = value == null ? null : String.valueOf(value);
        } else if ("detail".equals(qname.getLocalPart())) {
            _detail = value;
        }
    }

    public StackContext getParent() {
        return _parent;
    }

    /**
     * The detail element: its first child is the binding fault.
     */
    class DetailContext implements StackContext {

        private final StackContext _owner;
        private Object _value;

        DetailContext(StackContext owner) {
            _owner = owner;
        }

        @Override
        public StackContext getNestedContext(QName qname, Map<QName, String> attributes) {
            return new MethodStackContext.ValueContext(null, _unmarshaller, this);
        }

        @Override
        public Object getValue() {
            return _value;
        }

        @Override
        public void setValue(Object value) throws UnmarshallException {
            throw new UnmarshallException("A fault detail has no text value");
        }

        @Override
        public void setChildValue(QName qname, Object value) {
            if (_value == null) {
                _value = value;
            }
        }

        StackContext getOwner() {
            return _owner;
        }
    }
}
