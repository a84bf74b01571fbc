package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;

import java.util.Collection;
import java.util.Iterator;

import ognl.Ognl;
import ognl.OgnlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Qualifier "abstractObjectFilter": an OGNL expression evaluated on each object offered to choose
 * from; the objects for which it is not true are left out.
 */
public class TQAbstractObjectFilter extends TypeQualifier {

    private static final Logger log = LoggerFactory.getLogger(TQAbstractObjectFilter.class);

    public static final String NAME = "abstractObjectFilter";

    public TQAbstractObjectFilter() {
        // Not a validator, so validate never applies this filter. It only acts through
        // filterCollection.
        super(NAME, "string", false);
    }

    /**
     * Removes from the collection the objects for which the filter expression is not true. An
     * expression that can not be parsed leaves the collection as it is.
     */
    public void filterCollection(TypeQualifierValue value, Collection<?> collection) {
        String expression = value.getContentValue();
        // A blank expression or a null collection leaves everything in place.
        if (expression == null || expression.trim().length() == 0 || collection == null) {
            return;
        }
        Object tree;
        try {
            // The expression is parsed once and reused for every object.
            tree = Ognl.parseExpression(expression);
        } catch (OgnlException e) {
            log.warn("Bad filter expression '" + expression + "' : " + e.getMessage());
            return;
        }
        // Removal goes through the iterator, so the collection must support Iterator.remove.
        // Otherwise UnsupportedOperationException is thrown.
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            boolean keep;
            try {
                Object r = Ognl.getValue(tree, o);
                // A non-Boolean result is kept only if its text is "true", ignoring case. A null
                // result becomes "null" and is removed.
                keep = r instanceof Boolean ? ((Boolean) r).booleanValue() : Boolean.valueOf(String.valueOf(r)).booleanValue();
            } catch (OgnlException e) {
                // An object whose evaluation fails is dropped, while a parse failure keeps every
                // object.
                keep = false;
            }
            if (!keep) {
                it.remove();
            }
        }
    }
}
