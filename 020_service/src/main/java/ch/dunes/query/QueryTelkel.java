package ch.dunes.query;

/**
 * A raw where clause in the persistence query language, used as is.
 */
public class QueryTelkel extends QueryElement {

    private static final long serialVersionUID = 1L;

    private String query;

    public QueryTelkel() {
        this("");
    }

    public QueryTelkel(String query) {
        this.query = query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public String getQueryString() {
        // Returned as set; a null query gives empty text.
        return query != null ? query : "";
    }
}
