package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.Request;
import com.vmware.vim.vmomi.client.exception.InternalException;
import com.vmware.vim.vmomi.client.security.MessageSigner;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.impl.XMLFactories;
import com.vmware.vim.vmomi.core.security.SignInfo;
import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.soap.impl.SoapHelper;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Base request implementation. This class provides the framework for generating a VMOMI XML envelope.
 * Derived classes should implement {@link BaseRequestImpl#writeRequestBody(Marshaller, XMLStreamWriter)}
 * to generate the VMOMI specific message.
 */
public abstract class BaseRequestImpl implements Request {

    /**
     * System property naming a file to which all sent requests are logged.
     */
    public static final String LOG_PROPERTY = "vlsi.debug.client.requestLog";

    protected final VmodlVersion _version;
    protected final ManagedObjectReference _moRef;
    protected final RequestContext _requestContext;
    private SignInfo _signInfo;

    /**
     * Read once per request at construction. When it is set, every writeBody also copies the
     * outgoing bytes to this file.
     */
    private final String _debugFile;

    /**
     * Creates an instance of a <code>Request</code> object. The request context is optional and can
     * be <code>null</code>.
     *
     * @param moRef The managed object reference
     * @param version The VMOMI version
     * @param requestContext The request context
     */
    public BaseRequestImpl(ManagedObjectReference moRef, VmodlVersion version,
            RequestContext requestContext) {
        this._requestContext = requestContext;
        this._version = version;
        this._moRef = moRef;
        this._debugFile = System.getProperty(LOG_PROPERTY);
    }

    /**
     * @see com.vmware.vim.vmomi.client.common.Request#getVersion()
     */
    @Override
    public VmodlVersion getVersion() {
        return _version;
    }

    /**
     * Template method for writing the request body. This writes the SOAP envelope, header and
     * body start and invokes the actual serialization of derived classes.
     *
     * @see BaseRequestImpl#writeRequestBody(Marshaller, XMLStreamWriter)
     */
    @Override
    public void writeBody(OutputStream outputStream) throws IOException, MarshallException {
        XMLStreamWriter xmlOut = null;
        OutputStream out = outputStream;
        try {
            // The stream is wrapped before the writer is created, so everything written, signed or
            // not, passes through the logging stream.
            if (_debugFile != null) {
                out = new LoggingFilterOutputStream(out, _debugFile);
            }
            // This call also sets _signInfo from the request context, so it must run before
            // completeRequestWriter. When signing, the XML goes into a StringWriter buffer and
            // reaches out only through the signer.
            Writer writer = createRequestWriter(out);
            Marshaller marshaller = VmodlContext.getContext().createMarshaller(_version);
            xmlOut = XMLFactories.getOutputFactory().createXMLStreamWriter(writer);
            SoapHelper.outputEnvelopeStart(xmlOut);
            SoapHelper.outputHeader(marshaller, xmlOut, _requestContext, _version);
            SoapHelper.outputBodyStart(xmlOut);
            writeRequestBody(marshaller, xmlOut);
            // These two end elements close the Body and the Envelope opened by SoapHelper, so
            // writeRequestBody must leave its own elements balanced.
            xmlOut.writeEndElement();
            xmlOut.writeEndElement();
            xmlOut.writeEndDocument();
            // This step does something only when signing: the buffered XML is handed to the
            // signer, which writes it to out.
            completeRequestWriter(writer, out);
        } catch (UnsupportedEncodingException e) {
            throw new InternalException(e);
        } catch (XMLStreamException e) {
            throw new InternalException(e);
        } finally {
            // An XMLStreamException thrown on close is ignored, so it cannot replace an exception
            // already thrown from the try block.
            try {
                if (xmlOut != null) {
                    xmlOut.close();
                }
            } catch (XMLStreamException e) {
                // Purposely ignore.
            }
            // The cast holds because out was wrapped exactly when _debugFile is non-null.
            if (_debugFile != null) {
                ((LoggingFilterOutputStream) out).closeLog();
            }
        }
    }

    private void completeRequestWriter(Writer w, OutputStream out)
            throws UnsupportedEncodingException, IOException {
        if (_signInfo != null) {
            MessageSigner.Factory.getInstance().signMessage(((StringWriter) w).getBuffer(), _signInfo,
                    out);
        }
    }

    // If sign req, create a StringWriter. Else create OutputStreamWriter
    private Writer createRequestWriter(OutputStream out) throws UnsupportedEncodingException {
        // Set sign info since request context exists
        if (_requestContext != null) {
            // With a null request context, _signInfo stays as it was and no sign info is read.
            _signInfo = _requestContext.getSignInfo();
        }
        if (_signInfo != null) {
            // 5180 is only the initial capacity. The buffer grows as the message requires.
            return new StringWriter(5180); // StringBuilder underlying
        } else {
            // Unsigned requests are streamed straight to the output as UTF-8.
            return new OutputStreamWriter(out, "utf-8");
        }
    }

    /**
     * Abstract method for writing the request body. Derived classes should override this method
     * for generating a serialized form of the actual VMOMI request.
     *
     * @param marshaller The VMOMI serializer
     * @param out The output stream writer
     * @throws MarshallException if serialization fails
     * @throws XMLStreamException if writing to the XML stream fails
     */
    protected abstract void writeRequestBody(Marshaller marshaller, XMLStreamWriter out)
            throws XMLStreamException, MarshallException;
}
