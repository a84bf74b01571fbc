package ch.dunes.util.xml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Base of the SAX readers: subclasses get each element's start and end and the document's start
 * and end. Parse errors are kept (see {@link #hasError()}) instead of being thrown.
 */
public abstract class BasicXmlReader extends DefaultHandler {

    /**
     * The stack trace of a failed parse is logged only at debug level; the error level gets the
     * message alone.
     */
    private static final Logger log = LoggerFactory.getLogger(BasicXmlReader.class);

    /** The parser of the current parse. */
    protected XMLReader parser;

    /** The input of the current parse. */
    protected InputSource input;

    /**
     * This is the error of the last parse. It is cleared when a parse starts, so a success never
     * reports an earlier failure.
     */
    private Exception error;

    protected abstract void processStartElement(String elm, Attributes att) throws SAXException;

    protected abstract void processEndElement(String elm) throws SAXException;

    protected abstract void preProcessDocument() throws SAXException;

    protected abstract void postProcessDocument() throws SAXException;

    @Override
    public void startDocument() throws SAXException {
        preProcessDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        postProcessDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        processStartElement(elementName(localName, qName), attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        processEndElement(elementName(localName, qName));
    }

    /**
     * The qualified name is used when the parser reports one. The local name is the fallback when
     * it is null or empty.
     */
    private static String elementName(String localName, String qName) {
        return qName != null && qName.length() > 0 ? qName : localName;
    }

    /**
     * Parses the given XML text.
     *
     * @return 0 on success, -1 on error (see {@link #getError()})
     */
    public int parseWithContent(String content) {
        if (content == null) {
            return fail(new IllegalArgumentException("No XML content"));
        }
        return parse(new InputSource(new StringReader(content)));
    }

    /**
     * Parses an XML resource of the class path.
     *
     * @return 0 on success, -1 when the resource is missing or invalid
     */
    public int parseWithResource(String resource) {
        // Class loaders take names without a leading slash, so "/conf/a.xml" is looked up as
        // "conf/a.xml".
        String name = resource != null && resource.startsWith("/") ? resource.substring(1) : resource;
        // The context loader is tried first. The class's own loader is used when the thread has
        // none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = getClass().getClassLoader();
        }
        InputStream in = name == null ? null : loader.getResourceAsStream(name);
        // As a last try, Class.getResourceAsStream resolves a name without a leading slash against
        // this class's package.
        if (in == null && resource != null) {
            in = getClass().getResourceAsStream(resource);
        }
        if (in == null) {
            return fail(new IllegalArgumentException("XML resource not found: " + resource));
        }
        try {
            return parse(new InputSource(in));
        } finally {
            // The stream opened here is closed here. parseFromInputStream leaves closing to its
            // caller.
            close(in);
        }
    }

    /**
     * Parses XML read from the stream in the given encoding; the stream is not closed.
     *
     * @return 0 on success, -1 on error
     */
    public int parseFromInputStream(InputStream in, String encoding) {
        if (in == null) {
            return fail(new IllegalArgumentException("No XML input stream"));
        }
        try {
            // Without an encoding, the parser works out the encoding from the bytes and the XML
            // declaration.
            InputSource source = encoding == null ? new InputSource(in)
                    : new InputSource(new InputStreamReader(in, encoding));
            return parse(source);
        } catch (UnsupportedEncodingException e) {
            return fail(e);
        }
    }

    private int parse(InputSource source) {
        error = null;
        try {
            // A new parser is made for each parse. Two parses at the same time on one instance
            // would overwrite each other's parser, input and error.
            parser = XMLReaderFactory.createXMLReader();
            // External general and parameter entities are not fetched, so a document cannot pull
            // in outside files or URLs.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setContentHandler(this);
            // DefaultHandler ignores warnings and recoverable errors and throws on fatal ones,
            // which ends in fail().
            parser.setErrorHandler(this);
            input = source;
            parser.parse(input);
            return 0;
        } catch (Exception e) {
            // Any exception, including one thrown by a subclass callback, gives -1 and is kept as
            // the error.
            return fail(e);
        }
    }

    private int fail(Exception e) {
        error = e;
        log.error("Unable to parse XML: " + e.getMessage());
        log.debug(e.getMessage(), e);
        return -1;
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (Exception e) {
            log.debug("Unable to close XML stream", e);
        }
    }

    /**
     * True when the last parse failed.
     */
    public boolean hasError() {
        return error != null;
    }

    /**
     * The error of the last parse, or null.
     */
    public Exception getError() {
        return error;
    }
}
