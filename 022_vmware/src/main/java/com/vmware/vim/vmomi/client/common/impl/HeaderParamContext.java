/*
 * Holds one SOAP header entry of a response: the entry's XML content is unmarshalled into a value,
 * and an entry marked mustUnderstand with a non-string type is refused. HeaderStackContext creates
 * one of these per header element and later reads the values back.
 */
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class HeaderParamContext implements StackContext {
    private Object _value;
    private boolean _mustUnderstand;
    private String _type;
    private Unmarshaller _unmarshaller;

    public HeaderParamContext(boolean mustUnderstand, String type, Unmarshaller unmarshaller) {
        _type = type;
        _mustUnderstand = mustUnderstand;
        _unmarshaller = unmarshaller;
    }

    /**
     * Header entries are leaf values, so a nested element or a child value makes parsing fail.
     */
    public StackContext getNestedContext(QName qname, Map<QName, String> attributes)
            throws UnmarshallException {
        throw new UnmarshallException(String.format("Unsupported nested context '%1$s'", qname));

    }

    public Object getValue() {
        return _value;
    }

    public void setChildValue(QName qname, Object value) throws UnmarshallException {
        throw new UnmarshallException(String.format("Unsupported child context '%1$s'", qname));
    }

    public void setValue(Object value) throws UnmarshallException {
        try {
            XMLStreamReader reader = (XMLStreamReader) value;
            // The incoming value is cast to the stream reader for the header content and
            // unmarshalled with a null field argument.
            _value = _unmarshaller.unmarshal(null, (XMLStreamReader) value);
            // The check runs only when the element had a type attribute, whose prefix
            // HeaderStackContext has already stripped; a non-STRING kind is rejected only when
            // mustUnderstand was "1".
            if (null != _type) {
                VmodlType type = VmodlTypeMap.Factory.getTypeMap().getEvdatixType(_type);
                if (!type.getKind().equals(VmodlType.Kind.STRING) && _mustUnderstand) {
                    throw new UnmarshallException(
                            "Unexpected type in request context: " + type.getKind());
                }
            }
        } catch (XMLStreamException e) {
            throw new UnmarshallException(e);
        }
    }
}
