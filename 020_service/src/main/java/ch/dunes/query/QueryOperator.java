package ch.dunes.query;

/**
 * A node that combines other query nodes.
 */
public abstract class QueryOperator extends QueryElement {

    /**
     * Query nodes are serialized; keep this value while the serialized form stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The operator text, for example "and".
     */
    public abstract String getOperator();
}
