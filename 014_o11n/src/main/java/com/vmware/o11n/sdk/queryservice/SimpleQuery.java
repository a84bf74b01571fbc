/*
 * Base for queries that carry an ordered list of result column keys on top of Query's namespace
 * and locales. getKeys returns the live synchronized list itself, so changes made through it are
 * seen by the query and by attributeToString.
 */
package com.vmware.o11n.sdk.queryservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.springframework.util.StringUtils;

public abstract class SimpleQuery extends Query implements ISimpleQuery {

    public SimpleQuery(String namespace) {
        // The locale list is passed to Query as null.
        this(namespace, null);
    }

    public SimpleQuery(String namespace, List<Locale> locale) {
        super(namespace, locale);
    }

    private final List<String> keys = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public List<String> getKeys() {
        return this.keys;
    }

    public void addKey(String key) {
        this.keys.add(key);
    }

    public void addKeys(List<String> keys) {
        this.keys.addAll(keys);
    }

    public boolean removeKey(String key) {
        return this.keys.remove(key);
    }

    public void removeKeys(List<String> keys) {
        this.keys.removeAll(keys);
    }

    @Override
    protected String attributeToString() {
        // toArray copies the keys under the list's lock, so a concurrent addKey cannot break the
        // comma-joined text.
        return String.format("%s, keys:[%s]", super.attributeToString(),
                StringUtils.arrayToCommaDelimitedString(getKeys().toArray()));
    }

}
