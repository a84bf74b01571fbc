// Stand-in for the SOAP client response: reads the answer envelope and gives the result or the fault.
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.client.common.Response;
import com.vmware.vim.vmomi.client.exception.VmomiProtocolException;
import com.vmware.vim.vmomi.client.ext.InvocationContext;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.impl.XMLFactories;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;
import com.vmware.vim.vmomi.core.types.VmodlField;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The answer to one request. {@link #setResponse} parses the envelope with the stack contexts;
 * {@link #getResult()} waits for the answer and returns the value or throws the fault.
 */
public class ResponseImpl implements Response {

    private final InvocationContext _invocationContext;
    private final VmodlField _returnField;
    private final Unmarshaller _unmarshaller;
    private final CountDownLatch _done = new CountDownLatch(1);
    private Object _result;
    private Object _header;
    private Exception _error;

    public ResponseImpl(InvocationContext invocationContext, VmodlField returnField, Unmarshaller unmarshaller) {
        _invocationContext = invocationContext;
        _returnField = returnField;
        _unmarshaller = unmarshaller;
    }

    public InvocationContext getInvocationContext() {
        return _invocationContext;
    }

    @Override
    public void setResponse(Status status, InputStream content) {
        try {
            EnvelopeStackContext envelope = new EnvelopeStackContext(_returnField, _unmarshaller);
            parse(envelope, content);
            _result = envelope.getValue();
            _header = envelope.getHeader();
            if (status == Status.Fault && !(_result instanceof Exception)) {
                _error = new VmomiProtocolException("The server answered with a fault");
            }
        } catch (Exception e) {
            _error = e;
        } finally {
            _done.countDown();
        }
    }

    @Override
    public void setError(Exception error) {
        _error = error;
        _done.countDown();
    }

    /**
     * Waits for the answer; returns the result, or throws the fault or transport error.
     */
    public Object getResult() throws Exception {
        _done.await();
        if (_error != null) {
            throw _error;
        }
        if (_result instanceof Exception) {
            throw (Exception) _result;
        }
        return _result;
    }

    public Object getHeader() {
        return _header;
    }

    private void parse(EnvelopeStackContext envelope, InputStream content) throws XMLStreamException, UnmarshallException {
        XMLStreamReader reader = XMLFactories.getInputFactory().createXMLStreamReader(content);
        Deque<StackContext> stack = new ArrayDeque<StackContext>();
        Deque<QName> names = new ArrayDeque<QName>();
        boolean inEnvelope = false;
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                QName qname = reader.getName();
                if (!inEnvelope) {
                    if (!qname.equals(Constants.ENVELOPE_QNAME)) {
                        throw new UnmarshallException("Not a SOAP envelope: " + qname);
                    }
                    inEnvelope = true;
                    stack.push(envelope);
                    names.push(qname);
                    continue;
                }
                Map<QName, String> attributes = new HashMap<QName, String>();
                for (int i = 0; i < reader.getAttributeCount(); i++) {
                    attributes.put(reader.getAttributeName(i), reader.getAttributeValue(i));
                }
                StackContext parent = stack.peek();
                StackContext child = parent.getNestedContext(qname, attributes);
                if (child instanceof HeaderParamContext || child instanceof MethodStackContext.ValueContext) {
                    child.setValue(reader);
                    parent.setChildValue(qname, child.getValue());
                } else {
                    stack.push(child);
                    names.push(qname);
                }
            } else if (event == XMLStreamConstants.END_ELEMENT && !stack.isEmpty()) {
                StackContext ended = stack.pop();
                QName qname = names.pop();
                if (!stack.isEmpty()) {
                    Object value = ended.getValue();
                    if (value != null) {
                        stack.peek().setChildValue(qname, value);
                    }
                }
            }
        }
        reader.close();
    }
}
