package ch.dunes.query;

/**
 * A directory search: the text typed by the user and a mask of the element kinds searched
 * (users, groups).
 */
public class QueryExpressionLdap extends QueryExpression {

    private static final long serialVersionUID = 1L;

    private final int mask;
    private final String inputText;

    public QueryExpressionLdap(int mask, String inputText) {
        // The name is always "ldap" and the value is the input text, so the query text reads "ldap
        // ldap 'text'".
        super("ldap", inputText);
        this.mask = mask;
        this.inputText = inputText;
    }

    public int getMask() {
        return mask;
    }

    public String getInputText() {
        return inputText;
    }

    @Override
    public String getOperand() {
        return "ldap";
    }
}
