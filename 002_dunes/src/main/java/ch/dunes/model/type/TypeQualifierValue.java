package ch.dunes.model.type;

import ch.dunes.model.Attribute;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.presentation.ValueConvertionException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

/**
 * A qualifier put on a presentation element: its name, its kind (a "static" value written as a
 * string of the value type, or an "ognl" expression evaluated against the current parameter
 * values) and its content.
 */
public class TypeQualifierValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KIND_STATIC = "static";

    public static final String KIND_OGNL = "ognl";

    private String name;

    /**
     * A new value is static until setKind says otherwise.
     */
    private String kind = KIND_STATIC;

    private String type;

    private String contentValue;

    public TypeQualifierValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentValue() {
        return contentValue;
    }

    public void setContentValue(String contentValue) {
        this.contentValue = contentValue;
    }

    /**
     * The qualifier kind of this value, found by its name.
     */
    public TypeQualifier getTypeQualifier() {
        return TypeQualifier.getTypeQualifierForName(name);
    }

    public boolean isOgnl() {
        // The kind is compared ignoring case. Any other kind, null included, is handled as static.
        return KIND_OGNL.equalsIgnoreCase(kind);
    }

    /**
     * The value of the qualifier. A static value is converted from its string with its type; an
     * OGNL value is the result of the expression, where "#name" stands for the value of each entry
     * of ognlMap (attributes are converted with the factory first). With asString the result is
     * given in its string form.
     */
    public Object getValue(IObjectFactory factory, Map<String, ?> ognlMap, boolean asString, ConvertorContext context)
            throws ValueConvertionException {
        Object result;
        if (isOgnl()) {
            result = evaluate(factory, ognlMap);
        } else {
            // An explicit type wins. Otherwise the type comes from the qualifier kind found by
            // name.
            String valueType = type;
            if (valueType == null && getTypeQualifier() != null) {
                valueType = getTypeQualifier().getValueType();
            }
            // With no known type, or when the string form is asked for, the static content is
            // returned unconverted, even when it is null.
            if (valueType == null || asString) {
                return contentValue;
            }
            try {
                result = TypeConverter.getSharedConverter().toObject(valueType, contentValue, factory, context);
            } catch (ConvertorException e) {
                throw new ValueConvertionException("Unable to convert value of qualifier '" + name + "' : " + e.getMessage(), e);
            } catch (UnsupportedTypeException e) {
                throw new ValueConvertionException("Unsupported type '" + e.getType() + "' for qualifier '" + name + "'", e);
            }
        }
        // Static values with asString returned earlier, so only OGNL results are turned into
        // display strings here.
        if (asString && result != null) {
            return TypeConverter.getSharedConverter().toDisplayValue(result);
        }
        return result;
    }

    /**
     * The value as a boolean; a missing value is false.
     */
    public boolean getBooleanValue(IObjectFactory factory, Map<String, ?> ognlMap) throws ValueConvertionException {
        Object value = getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote));
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value == null || value instanceof TypeConverter.NullObject) {
            return false;
        }
        // Non-Boolean values are parsed from their trimmed text: "TRUE" gives true, while "yes" or
        // "1" gives false.
        return Boolean.valueOf(value.toString().trim()).booleanValue();
    }

    @SuppressWarnings("unchecked")
    private Object evaluate(IObjectFactory factory, Map<String, ?> ognlMap) throws ValueConvertionException {
        // A blank expression gives null without being parsed.
        if (contentValue == null || contentValue.trim().length() == 0) {
            return null;
        }
        // The variables are a copy, so the caller's ognlMap is not modified. Attributes are
        // resolved and NullObject becomes null so expressions can test against null.
        Map<String, Object> variables = new HashMap<String, Object>();
        if (ognlMap != null) {
            for (Map.Entry<String, ?> entry : ognlMap.entrySet()) {
                Object v = entry.getValue();
                if (v instanceof Attribute) {
                    try {
                        v = ((Attribute) v).getValue(factory);
                    } catch (ConvertorException e) {
                        throw new ValueConvertionException("Unable to convert attribute '" + entry.getKey() + "' : " + e.getMessage(), e);
                    }
                }
                if (v instanceof TypeConverter.NullObject) {
                    v = null;
                }
                variables.put(entry.getKey(), v);
            }
        }
        try {
            Map<String, Object> context = Ognl.createDefaultContext(null);
            // The variables are put both in the context, reachable as #name, and in the root map.
            context.putAll(variables);
            return Ognl.getValue(Ognl.parseExpression(contentValue), context, (Object) variables);
        } catch (OgnlException e) {
            throw new ValueConvertionException("Unable to evaluate OGNL expression '" + contentValue + "' : " + e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new ValueConvertionException("Error in OGNL expression '" + contentValue + "' : " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return name + "[" + kind + "]=" + contentValue;
    }
}
