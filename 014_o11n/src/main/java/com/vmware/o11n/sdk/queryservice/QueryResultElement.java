package com.vmware.o11n.sdk.queryservice;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryResultElement implements IQueryResultElement {
	private final URI uri;
	private final Locale locale;
    /**
     * Keyed by entry key, so adding a second entry with the same key replaces the first.
     */
    private final Map<String, IQueryResultEntry> entries = new HashMap<>();

    /**
     * Creates new query result for an single element.
     *
     * @param uri represents the element instance in the Inventory.
     * @param locale locale used for retrieving the that may have been selected by the client in the query.
     */
    public QueryResultElement(URI uri, Locale locale) {
        this.uri = uri;
        // if no locale is set default the locale to ROOT
        this.locale = locale == null ? Locale.ROOT : locale;
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
	public List<String> getKeys() {
		// Copied into a new list, so the result is a snapshot in HashMap order, not insertion
		// order.
		List<String> list = new ArrayList<String>(entries.keySet());
		return Collections.unmodifiableList(list);
	}

	@Override
    public List<IQueryResultEntry> getEntries() {
        List<IQueryResultEntry> list = new ArrayList<IQueryResultEntry>(entries.values());
        return Collections.unmodifiableList(list);
    }

	@Override
	public IQueryResultEntry getEntry(String key) throws NoSuchKeyException {
		if(!entries.containsKey(key)) {
			throw new NoSuchKeyException(key);
		}
		return entries.get(key);
	}

    public void addEntry(IQueryResultEntry entry) {
		// A null key is rejected up front because getEntry and removeEntry look entries up by key.
		if(entry.getKey() == null) {
			throw new IllegalArgumentException("Key cannot be null");
		}
        entries.put(entry.getKey(), entry);
    }
    
    /**
     * Removes the key from the property set. The key need to exist to be removed.
     * @param entry result entry to be removed.
     * @throws NoSuchKeyException otherwise
     */
    public void removeEntry(IQueryResultEntry entry) throws NoSuchKeyException {
    	// Matching is by key only, so any entry with the same key removes the stored one.
    	if(!entries.containsKey(entry.getKey())) {
    		throw new NoSuchKeyException(entry.getKey());
    	} else {
    		entries.remove(entry.getKey());
    	}
    }
    
    /**
     * clearKeyProperties method is used to clear the key properties from the property set. 
     * This method is generally used by plug-ins to convert implicit keys to explicit keys.
     */
    public void clearEntries() {
    	entries.clear();
    }
    
    @Override
    public String toString() {
        // Throws NullPointerException when the element was built with a null URI.
        StringBuilder res = new StringBuilder("IQueryResultElement uri: " + uri.toString() + System.getProperty("line.separator")); //$NON-NLS-1$
        // Reads the entry map directly, so a subclass overriding getEntries() does not affect toString().
        for (IQueryResultEntry qre : entries.values()) {
            res.append(qre.toString());
        }
        return res.toString();
    }
}
