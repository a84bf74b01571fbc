package ch.dunes.query;

import java.io.Serializable;

/**
 * A node of a query tree: an operator or an expression on a property.
 */
public abstract class QueryElement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The query text of this node, for example {@code name == 'x'}.
     */
    public abstract String getQueryString();

    @Override
    public String toString() {
        // Operators build their text by concatenating child nodes, which calls this.
        return getQueryString();
    }
}
