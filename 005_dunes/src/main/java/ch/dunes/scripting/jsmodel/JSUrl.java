package ch.dunes.scripting.jsmodel;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A URL as seen by scripts; query parameters can be added to it.
 */
public class JSUrl extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "URL";

    /**
     * Replaced, not changed, by addParameter, since URL objects are immutable.
     */
    private URL source;

    /** Used by Rhino to build the prototype. */
    public JSUrl() {
        super();
    }

    JSUrl(URL source) {
        this.source = source;
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Object unwrap() {
        return source;
    }

    public String jsGet_url() {
        return source != null ? source.toExternalForm() : null;
    }

    public String jsGet_host() {
        return source != null ? source.getHost() : null;
    }

    public int jsGet_port() {
        // -1 both without a source and when the URL names no explicit port.
        return source != null ? source.getPort() : -1;
    }

    public String jsGet_path() {
        return source != null ? source.getPath() : null;
    }

    /**
     * Appends "name=value" (URL encoded) to the query of the URL.
     */
    public void jsFunction_addParameter(String name, String value) {
        // The prototype has no URL; the call does nothing.
        if (source == null) {
            return;
        }
        try {
            String external = source.toExternalForm();
            String separator = source.getQuery() == null ? "?" : "&";
            source = new URL(external + separator + URLEncoder.encode(name, "UTF-8") + "="
                    + URLEncoder.encode(value != null ? value : "", "UTF-8"));
        } catch (MalformedURLException e) {
            throw new EvaluatorException("Bad URL : " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset in Java, so this is not expected.
            throw new EvaluatorException("Bad encoding : " + e.getMessage());
        }
    }

    public String jsFunction_toString() {
        // Makes String(url) in a script give the URL text.
        return jsGet_url();
    }
}
