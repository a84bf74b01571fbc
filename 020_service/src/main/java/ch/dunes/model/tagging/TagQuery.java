package ch.dunes.model.tagging;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import ch.dunes.model.IVSOFactory;

/**
 * Finds the objects that have all the given tags, optionally only of one type. The factory set
 * with {@link #using(IVSOFactory)} is used to load the objects found.
 */
public class TagQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion-ordered, so conditions are handed on in the order they were added.
     */
    private final Set<HasTagCondition> conditions = new LinkedHashSet<HasTagCondition>();
    private String type;
    /**
     * Transient: it is not serialized, so a deserialized query has a null client until using() is
     * called again.
     */
    private transient IVSOFactory client;

    public TagQuery() {
    }

    public TagQuery has(HasTagCondition condition) {
        conditions.add(condition);
        return this;
    }

    public TagQuery has(String tag, String value, boolean global) {
        return has(new HasTagCondition(tag, value, global));
    }

    /**
     * Restricts the query to one object type; null searches all types.
     */
    public TagQuery ofType(String type) {
        this.type = type;
        return this;
    }

    public TagQuery using(IVSOFactory client) {
        this.client = client;
        return this;
    }

    public Set<HasTagCondition> getConditions() {
        // This is the live set: adding to it changes the query.
        return conditions;
    }

    public String getType() {
        return type;
    }

    public IVSOFactory getClient() {
        return client;
    }
}
