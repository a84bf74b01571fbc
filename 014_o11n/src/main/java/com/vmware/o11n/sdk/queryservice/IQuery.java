package com.vmware.o11n.sdk.queryservice;

import java.util.List;
import java.util.Locale;

/**
 * Immutable object used as parameters for query operations.
 */
public interface IQuery {

    /**
     * Namespace for the target object i.e {@literal "com.example.myplugin"}. If no namespace
     * is set the {@code IQuery} object is addressed to all namespaces
     * supported by this server.
     *
     * All namespaces contain * as the special namespace to
     * indicate the query is addressed to all supported namespaces.
     * @return namespace used in the query.
     */
    public String getNamespace();


    /**
     * Locale of result, i.e. 'de', 'en'. If no locale is set the default locale
     * of the system is used.
     *
     * @return locale of the result or null.
     */
    public List<Locale> getLocale();
}
