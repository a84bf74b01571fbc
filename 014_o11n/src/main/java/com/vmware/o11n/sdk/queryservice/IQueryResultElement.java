package com.vmware.o11n.sdk.queryservice;

import java.net.URI;
import java.util.List;
import java.util.Locale;

/**
 * Represents one instance of the type in the result set of an {@code IListQuery}.
 * 
 */
public interface IQueryResultElement {
    /**
     * URI of the element. The URI of the result is able to find the InventoryItem of the same URI and vice versa.
     * 
     * @return URI of the element.
     */
    public URI getUri();

    /**
     * Locale of the element. The locale of the element is the one used to extract the result.
     * If multiple queries are made with different locales the field is used to distinguish between them.
     *
     * @return possible locale of the element.
     */
    public Locale getLocale();

    /**
     * Returns all keys or attribute keys with values set for this result element. An empty list means
     * this instance has no key/attribute.
     *
     * @return list of keys/attributes with values set or empty list if no
     *         key/attribute exist.
     */
    public List<String> getKeys();

    /**
     * Returns all key value pairs for this result element. Empty list if no
     * key/attribute exist for this element.
     * 
     * @return list of key value pairs or empty list.
     */
    public List<IQueryResultEntry> getEntries();

    /**
     * Returns one value or display value for the given attribute key.
     *
     * @param attributeKey
     *            the key of the attribute.
     * @return entry matching the key.
     * @throws NoSuchKeyException if this instance has no entry for the given key.
     */
    public IQueryResultEntry getEntry(String attributeKey) throws NoSuchKeyException;
}
