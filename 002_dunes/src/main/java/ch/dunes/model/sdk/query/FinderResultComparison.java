package ch.dunes.model.sdk.query;

import ch.dunes.model.Attribute;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;

import java.util.HashMap;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates a filter expression (OGNL) on plug-in objects. In the expression "#this" is the
 * current object's properties, "#thisObject" the object itself, and "#name" the value of each
 * input parameter.
 */
public class FinderResultComparison {

    private static final Logger log = LoggerFactory.getLogger(FinderResultComparison.class);

    private final Map<String, Object> variables = new HashMap<String, Object>();

    private FinderResult current;

    /**
     * Parameters are resolved once, here, and are not re-read for each object tested.
     */
    public FinderResultComparison(Map<String, Object> ognlMap, IObjectFactory factory) {
        if (ognlMap != null) {
            for (Map.Entry<String, Object> entry : ognlMap.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Attribute) {
                    try {
                        // A parameter that fails to convert is kept as null, so the filter still
                        // runs.
                        value = ((Attribute) value).getValue(factory);
                    } catch (ConvertorException e) {
                        log.warn("Unable to convert parameter '" + entry.getKey() + "' : " + e.getMessage());
                        value = null;
                    }
                }
                // The shared null marker becomes a real null, so that expressions can compare with
                // null.
                if (value instanceof TypeConverter.NullObject) {
                    value = null;
                }
                variables.put(entry.getKey(), value);
            }
        }
    }

    public void setThis(FinderResult result) {
        this.current = result;
    }

    /**
     * True when the expression is true for the current object; an expression that fails is false.
     */
    @SuppressWarnings("unchecked")
    public boolean computeResult(String expression) {
        // A blank expression means no filter, so every object passes.
        if (expression == null || expression.trim().length() == 0) {
            return true;
        }
        try {
            Map<String, Object> context = Ognl.createDefaultContext(null);
            // The parameters go in first, so a parameter named "thisObject" is replaced by the
            // current object.
            context.putAll(variables);
            // A copy of the properties, so an assignment in the expression cannot change the
            // object. Without a current object the map is empty.
            Map<Object, Object> properties = current == null ? new HashMap<Object, Object>() : new HashMap<Object, Object>(
                    current.getProperties());
            context.put("thisObject", current);
            Object result = Ognl.getValue(Ognl.parseExpression(expression), context, (Object) properties);
            if (result instanceof Boolean) {
                return ((Boolean) result).booleanValue();
            }
            // Any non-Boolean result counts only if its text is "true" in any case. For example
            // "TRUE" passes and 1 does not.
            return result != null && Boolean.valueOf(result.toString()).booleanValue();
        } catch (OgnlException e) {
            log.debug("Filter expression '" + expression + "' failed : " + e.getMessage());
            return false;
        } catch (RuntimeException e) {
            log.debug("Filter expression '" + expression + "' failed : " + e.getMessage());
            return false;
        }
    }
}
