package ch.dunes.query;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The property is one of the given values.
 */
public class QueryExpressionIn<T> extends QueryExpression {

    private static final long serialVersionUID = 1L;

    private Collection<T> elements = new ArrayList<T>();

    public QueryExpressionIn() {
    }

    public QueryExpressionIn(String name, Collection<T> elements) {
        // The collection is also stored as the value, so getValue sees the same elements.
        super(name, elements);
        this.elements = elements;
    }

    public Collection<T> getElements() {
        return elements;
    }

    public void setElements(Collection<T> elements) {
        this.elements = elements;
        // Keeps the value in step with the elements.
        setValue(elements);
    }

    @Override
    public String getOperand() {
        return "in";
    }

    @Override
    public String getQueryString() {
        // Each element is formatted like a single value: "s in ('a', 'b')". An empty collection
        // gives "s in ()".
        StringBuilder sb = new StringBuilder(getName()).append(" in (");
        boolean first = true;
        for (T element : elements) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(formatValue(element));
            first = false;
        }
        return sb.append(')').toString();
    }
}
