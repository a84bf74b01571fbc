/*
 * A result element that exposes only its URI and locale. Each entry accessor is overridden to
 * throw RestApiException instead of returning keys or entries.
 */
package com.vmware.o11n.sdk.queryservice;

import com.vmware.o11n.sdk.exception.RestApiException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

public class QueryResultElementPointer extends QueryResultElement implements IQueryResultElementPointer {

    public QueryResultElementPointer(URI uri, Locale locale) throws URISyntaxException {
        super(uri, locale);
    }

    @Override
    public List<String> getKeys() {
        // The inherited toString reads the entry map directly, so printing a pointer does not
        // reach these throws.
        throw new RestApiException("IQueryResultElementPointer have no entries");
    }

    @Override
    public List<IQueryResultEntry> getEntries() {
        throw new RestApiException("IQueryResultElementPointer have no entries");
    }

    @Override
    public IQueryResultEntry getEntry(String key) throws NoSuchKeyException {
        throw new RestApiException("IQueryResultElementPointer have no entries");
    }
}
