// Stand-in for the SOAP client contract of one level of the answer-parsing stack.
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * One element level while an answer is read: gives the context of a nested element, takes the
 * values of its children and its own value.
 */
public interface StackContext {

    StackContext getNestedContext(QName qname, Map<QName, String> attributes) throws UnmarshallException;

    Object getValue();

    void setValue(Object value) throws UnmarshallException;

    void setChildValue(QName qname, Object value) throws UnmarshallException;
}
