package ch.dunes.model.type;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.qualifier.TQAbstractObjectFilter;
import ch.dunes.model.type.qualifier.TQAfterDate;
import ch.dunes.model.type.qualifier.TQAuthorizedOnly;
import ch.dunes.model.type.qualifier.TQAutostart;
import ch.dunes.model.type.qualifier.TQBeforeDate;
import ch.dunes.model.type.qualifier.TQCallerParameter;
import ch.dunes.model.type.qualifier.TQDataBinding;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQLinkedEnumeration;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.type.qualifier.TQMaxNumberValue;
import ch.dunes.model.type.qualifier.TQMinNumberValue;
import ch.dunes.model.type.qualifier.TQNotVisibleEditor;
import ch.dunes.model.type.qualifier.TQNumberFormat;
import ch.dunes.model.type.qualifier.TQOgnlValidator;
import ch.dunes.model.type.qualifier.TQRegexp;
import ch.dunes.model.type.qualifier.TQSDKExpression;
import ch.dunes.model.type.qualifier.TQSDKRootObject;
import ch.dunes.model.type.qualifier.TQSDKSelectAs;
import ch.dunes.model.type.qualifier.TQSameValues;
import ch.dunes.model.type.qualifier.TQStringInetAddress;
import ch.dunes.model.type.qualifier.TQStringMaxLength;
import ch.dunes.model.type.qualifier.TQStringMinLength;
import ch.dunes.model.type.qualifier.TQTextInput;
import ch.dunes.model.type.qualifier.TQVisibleEditor;
import ch.dunes.model.type.qualifier.TQWebRendering;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A kind of qualifier that a presentation puts on a parameter (mandatory, default value, regular
 * expression, ...). Each qualifier kind has a name, the type of its value, and, for validators, a
 * check of the parameter value.
 */
public abstract class TypeQualifier {

    /**
     * Keys are lowercased names, so lookup ignores case. A second kind with the same lowercased
     * name would replace the first. The linked map keeps registration order for iteration.
     */
    private static final Map<String, TypeQualifier> QUALIFIERS = new LinkedHashMap<String, TypeQualifier>();

    static {
        // QUALIFIERS is declared above this block, so it exists before the first register call. A
        // lookup made while this block runs sees only the kinds registered so far.
        register(new TQMandatory());
        register(new TQDefaultValue());
        register(new TQDataBinding());
        register(new TQGenericEnumeration());
        register(new TQLinkedEnumeration());
        register(new TQSDKRootObject());
        register(new TQSDKSelectAs());
        register(new TQSDKExpression());
        register(new TQNotVisibleEditor());
        register(new TQVisibleEditor());
        register(new TQTextInput());
        register(new TQNumberFormat());
        register(new TQRegexp());
        register(new TQMinNumberValue());
        register(new TQMaxNumberValue());
        register(new TQStringMinLength());
        register(new TQStringMaxLength());
        register(new TQAfterDate());
        register(new TQBeforeDate());
        register(new TQOgnlValidator());
        register(new TQSameValues());
        register(new TQStringInetAddress());
        register(new TQCallerParameter());
        register(new TQAutostart());
        register(new TQAuthorizedOnly());
        register(new TQWebRendering());
        register(new TQAbstractObjectFilter());
    }

    /**
     * getName must not be null here, or class initialization fails with a NullPointerException.
     */
    private static void register(TypeQualifier qualifier) {
        QUALIFIERS.put(qualifier.getName().toLowerCase(), qualifier);
    }

    /**
     * The qualifier kind of the given name, or null when the name is unknown.
     */
    public static TypeQualifier getTypeQualifierForName(String name) {
        // A null name gives null instead of throwing. "MANDATORY" and "mandatory" both find
        // TQMandatory.
        return name == null ? null : QUALIFIERS.get(name.toLowerCase());
    }

    private final String name;

    private final String valueType;

    private final boolean validator;

    /**
     * The validator flag alone decides whether validate ever calls check.
     */
    protected TypeQualifier(String name, String valueType, boolean validator) {
        this.name = name;
        this.valueType = valueType;
        this.validator = validator;
    }

    public String getName() {
        return name;
    }

    /**
     * Type of the qualifier value; null means the type of the qualified parameter.
     */
    public String getValueType() {
        return valueType;
    }

    public boolean isValidator() {
        return validator;
    }

    /**
     * A new static value of this qualifier, with no content yet.
     */
    public TypeQualifierValue createDefaultValue() {
        // With a null value type the static content is later returned as its raw string, not
        // converted.
        TypeQualifierValue value = new TypeQualifierValue(name);
        value.setKind(TypeQualifierValue.KIND_STATIC);
        value.setType(valueType);
        return value;
    }

    /**
     * Checks a parameter value against this qualifier; gives the problem found, or null when the
     * value passes or this qualifier is no validator.
     */
    public ParameterValidationProblem validate(TypeQualifierValue qualifierValue, String parameterName, Object value,
            IObjectFactory factory, Map<String, ?> ognlMap) {
        // Non-validators return before their value is evaluated, so a broken expression on them
        // never shows as a problem.
        if (!isValidator()) {
            return null;
        }
        Object constraint;
        try {
            // asString is false so check receives the converted object, for example a Date or a
            // Number, not its text.
            constraint = qualifierValue.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote));
        } catch (ValueConvertionException e) {
            // A qualifier value that cannot be evaluated or converted becomes a problem on this
            // parameter instead of an exception.
            return new ParameterValidationProblem(parameterName, name, "Invalid value for " + name, e.getMessage());
        }
        String message = check(constraint, value);
        if (message == null) {
            return null;
        }
        // The message is given twice, plain and prefixed, for example "Parameter 'port' : A value
        // is required".
        return new ParameterValidationProblem(parameterName, name, message, "Parameter '" + parameterName + "' : " + message);
    }

    /**
     * The message of the problem found in value for the evaluated qualifier value constraint, or
     * null when the value passes. Validators override it.
     */
    protected String check(Object constraint, Object value) {
        // The default passes every value. Validators that do not override it never report a
        // problem.
        return null;
    }

    /**
     * True when the value is missing: null, NULL_OBJECT, an empty string or an empty array.
     */
    protected static boolean isEmpty(Object value) {
        if (value == null || value instanceof TypeConverter.NullObject) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).length() == 0;
        }
        // Only object arrays are checked for length. A primitive array or an empty collection
        // counts as a present value.
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        return false;
    }

    /**
     * A single value is wrapped so checks can loop the same way over one value or many. Callers
     * test isEmpty first, so null is not wrapped there.
     */
    protected static Object[] asArray(Object value) {
        if (value instanceof Object[]) {
            return (Object[]) value;
        }
        return new Object[] { value };
    }

    @Override
    public String toString() {
        return name;
    }
}
