/*
 * Parses the SOAP Header of a response: each header element becomes a HeaderParamContext keyed by
 * its qualified name, and getValue folds their values into a ResponseContext keyed by local name.
 */
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.core.ResponseContext;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.impl.ResponseContextImpl;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

class HeaderStackContext implements StackContext {
    private Unmarshaller _unmarshaller;

    private Map<QName, HeaderParamContext> _children;
    private EnvelopeStackContext _parent;

    public HeaderStackContext(Unmarshaller unmarshaller, EnvelopeStackContext parent)
            throws UnmarshallException {
        _parent = parent;
        _unmarshaller = unmarshaller;
        _children = new HashMap<QName, HeaderParamContext>();
        // Registering in the constructor means the envelope's header slot holds this context as
        // soon as a Header element opens.
        _parent.setChildValue(Constants.HEADER_QNAME, this);
    }

    public StackContext getNestedContext(QName qname, Map<QName, String> attributes)
            throws UnmarshallException {
        String type = null;
        boolean mustUnderstand = false;
        // Attributes are matched by local name only, so any namespace prefix is accepted; a type
        // value such as "xsd:string" is cut after the first colon to "string".
        for (QName attr : attributes.keySet()) {
            if (attr.getLocalPart().equals("type")) {
                type = attributes.get(attr);
                int pos = type.indexOf(":");
                if (pos != -1) {
                    type = type.substring(pos + 1);
                }
            }
            if (attr.getLocalPart().equals("mustUnderstand")) {
                // Only the literal "1" sets mustUnderstand; "true" or "0" leave it false.
                mustUnderstand = attributes.get(attr).equals("1");
            }
        }
        // A repeated header name replaces the earlier entry.
        _children.put(qname, new HeaderParamContext(mustUnderstand, type, _unmarshaller));
        return _children.get(qname);
    }

    /**
     * Values are read from the stored child contexts, so values pushed here are ignored.
     */
    public void setValue(Object value) throws UnmarshallException {
    }

    public void setChildValue(QName qname, Object value) throws UnmarshallException {
    }

    /**
     * Returns null when no header entries were seen; the ResponseContextImpl is created only on
     * the first entry.
     */
    public Object getValue() {
        Set<QName> names = _children.keySet();
        ResponseContext context = null;
        for (QName name : names) {
            if (null == context) {
                context = new ResponseContextImpl();
            }
            HeaderParamContext value = _children.get(name);
            context.put(name.getLocalPart(), value.getValue());
        }

        return context;
    }
}
