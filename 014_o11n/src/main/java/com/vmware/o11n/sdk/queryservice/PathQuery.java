/*
 * Holds the path of a list query either as one '/'-separated string or as an explicit segment
 * array, and getPathSegments turns whichever one was given into segments. Constructors that take a
 * locale call the matching constructor first and then set the locale.
 */
package com.vmware.o11n.sdk.queryservice;

import java.util.List;
import java.util.Locale;

import org.springframework.util.StringUtils;

/**
 * Query for searching an object by the path.
 * 
 * ex) A/B/C
 * where A,B,C are the inventory id of the node.
 */
public class PathQuery extends ListQuery implements IPathQuery {

    private String path;
    private String[] pathSegments;

    public PathQuery(String namespace, List<Locale> locale) {
        this(namespace);
        setLocale(locale);
    }

    public PathQuery(String namespace) {
        super(namespace);
    }

    public PathQuery(String namespace, String path) {
        super(namespace);
        this.path = path;
    }

    public PathQuery(String namespace, String[] pathSegments) {
        super(namespace);
        // The caller's array is cloned, so later edits to it do not change this query. A null
        // array becomes an empty one, which getPathSegments then returns as is.
        this.pathSegments = pathSegments != null ? pathSegments.clone()
                : new String[0];
    }

    public PathQuery(String namespace, String path, List<Locale> locale) {
        this(namespace, path);
        setLocale(locale);
    }

    public PathQuery(String namespace, String[] pathSegments,
            List<Locale> locale) {
        this(namespace, pathSegments);
        setLocale(locale);
    }

    /**
     * Explicit path segments take precedence over the '/'-separated path.
     */
    @Override
    public String[] getPathSegments() {
        if (pathSegments != null) {
            return pathSegments;
        }
        
        if (path != null) {
            // Splits on each '/', so "A/B/C" gives {"A","B","C"}. Empty pieces are kept, so "/A"
            // gives {"", "A"}.
            return StringUtils.delimitedListToStringArray(path, "/");
        }
        
        // Reached only through the namespace-only constructors, which set neither form.
        return new String[0];
    }
}
