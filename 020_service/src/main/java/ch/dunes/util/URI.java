package ch.dunes.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URI of a server object, of the form
 * {@code dunes://service.dunes.ch/<ServiceName>?id='<id>'&dunesName='<type>'} (more
 * {@code key='value'} parts may follow). The values are URL-encoded.
 */
public class URI implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SCHEME = "dunes";
    public static final String HOST = "service.dunes.ch";
    public static final String PREFIX = SCHEME + "://" + HOST + "/";

    public static final String ID_KEY = "id";
    public static final String DUNES_NAME_KEY = "dunesName";

    private static final String ENCODING = "UTF-8";

    private final String uri;
    private final String serviceName;
    private final Map<String, String> query;

    /**
     * Parses an object URI.
     */
    public URI(String uri) throws MalformedURIException {
        // The prefix must match exactly, case included.
        if (uri == null || !uri.startsWith(PREFIX)) {
            throw new MalformedURIException("Not an object URI: " + uri);
        }
        String rest = uri.substring(PREFIX.length());
        int q = rest.indexOf('?');
        // Without '?', everything after the prefix is the service name, slashes included.
        this.serviceName = q < 0 ? rest : rest.substring(0, q);
        if (serviceName.length() == 0) {
            throw new MalformedURIException("Object URI without service name: " + uri);
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (q >= 0) {
            parseQuery(uri, rest.substring(q + 1), values);
        }
        // Read-only, and keeps the key order of the text.
        this.query = Collections.unmodifiableMap(values);
        // The text is kept as given, not rebuilt. Since equals compares it, the same values in
        // another key order or encoding are not equal.
        this.uri = uri;
    }

    /**
     * Builds the URI of an object of the given service (type) name with the given query values.
     */
    public URI(String serviceName, Map<String, String> query) throws UnsupportedEncodingException {
        this.serviceName = serviceName;
        // Entries with null values stay in getQuery but are not written, so parsing the text back
        // loses them.
        this.query = Collections.unmodifiableMap(new LinkedHashMap<String, String>(query));
        StringBuilder sb = new StringBuilder(PREFIX).append(serviceName);
        char sep = '?';
        for (Map.Entry<String, String> entry : this.query.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // URLEncoder turns a quote into %27, so a value cannot end its own quotes. Keys are
            // written as given.
            sb.append(sep).append(entry.getKey()).append("='").append(URLEncoder.encode(entry.getValue(), ENCODING)).append('\'');
            sep = '&';
        }
        this.uri = sb.toString();
    }

    private static void parseQuery(String uri, String text, Map<String, String> values) throws MalformedURIException {
        int pos = 0;
        while (pos < text.length()) {
            // A key ends at the first "='", so a key containing that cannot be read back.
            int eq = text.indexOf("='", pos);
            if (eq < 0) {
                throw new MalformedURIException("Bad query part in object URI: " + uri);
            }
            int end = text.indexOf('\'', eq + 2);
            if (end < 0) {
                throw new MalformedURIException("Unterminated value in object URI: " + uri);
            }
            String key = text.substring(pos, eq);
            try {
                // URLDecoder turns '+' into a space. For a repeated key, the last value wins.
                values.put(key, URLDecoder.decode(text.substring(eq + 2, end), ENCODING));
            } catch (UnsupportedEncodingException e) {
                throw new MalformedURIException(e.getMessage());
            } catch (IllegalArgumentException e) {
                throw new MalformedURIException("Bad value encoding in object URI: " + uri);
            }
            // Only '&' may follow a value. A trailing '&' just ends the loop.
            pos = end + 1;
            if (pos < text.length()) {
                if (text.charAt(pos) != '&') {
                    throw new MalformedURIException("Bad query separator in object URI: " + uri);
                }
                pos++;
            }
        }
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * The object type: the dunesName value, or the service name when there is none.
     */
    public String getDunesObjectName() {
        String name = query.get(DUNES_NAME_KEY);
        return name != null ? name : serviceName;
    }

    public String getId() {
        return query.get(ID_KEY);
    }

    public Map<String, String> getQuery() {
        return query;
    }

    /**
     * This URI as a standard URI.
     */
    public java.net.URI getURI() {
        // The service name and keys are not encoded, so characters such as spaces in them make
        // this throw.
        try {
            return new java.net.URI(uri);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Object URI is not a valid URI: " + uri, e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof URI && uri.equals(((URI) obj).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
