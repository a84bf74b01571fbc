package com.vmware.o11n.sdk.queryservice;

import java.util.List;
import java.util.Locale;

import org.springframework.util.StringUtils;

/**
 * Base class for all query classes.
 *
 */
public abstract class Query implements IQuery {

    private String namespace;
    private List<Locale> locales;

    /**
     * Creates a new IQuery instance with the given namespace.
     *
     * @param namespace namespace of the IQuery object (i.e adaptor MoRef prefix)
     */
    public Query(String namespace) {
        this.namespace = namespace;
    }

    public Query(String namespace, List<Locale> locales) {
        this(namespace);
        // The list is stored as given, not copied.
        this.locales = locales;
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    @Override
    public List<Locale> getLocale() {
        return this.locales;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setLocale(List<Locale> locales) {
        this.locales = locales;
    }

    /**
     * Creates and returns a string formatted representation of this {@code IQuery}
     * instance.
     * 
     * @return {@code String} containing an representation of this {@code IQuery} instance in the common format.
     */
    protected String attributeToString() {
        // A null locale list prints as "[]" while a set list prints without brackets of its own
        // inside "[...]".
        return String.format("namespace:%s, locales:[%s]", getNamespace(),
                locales == null ? "[]" : StringUtils.arrayToCommaDelimitedString(getLocale().toArray())); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return String.format("<%s %s>", getClass().getName(), attributeToString()); //$NON-NLS-1$
    }
}
