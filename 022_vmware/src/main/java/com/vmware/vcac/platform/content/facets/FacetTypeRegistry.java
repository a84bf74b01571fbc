/*
 * Maps facet names to prototype Constraint instances, and constraint classes back to names, both
 * filled once in a static block. getName and getClass fail through Assert for unregistered input.
 * newWithValue calls cloneWithValue on the registered prototype, so callers get a new instance
 * holding the given evaluator while the prototypes keep their null value.
 */
package com.vmware.vcac.platform.content.facets;

import com.vmware.vcac.platform.content.evaluators.Evaluator;
import com.vmware.vcac.platform.util.Assert;

import java.util.HashMap;
import java.util.Map;

public class FacetTypeRegistry {

    private FacetTypeRegistry(){}

    static final Map<String, Constraint> FACET_CLASSES_BY_NAME
        = new HashMap<String, Constraint>();

    static final Map<Class<? extends Constraint>, String> FACET_NAMES_BY_CLASS
            = new HashMap<Class<? extends Constraint>, String>();

    static {
        // Each class gets exactly one name, which keeps the two maps inverse. Registering a second
        // name for a class would overwrite its FACET_NAMES_BY_CLASS entry.
        add("defaultValue", new DefaultValueBehavior());
        add("displayText", new DisplayTextBehavior());
        add("nullDisplayText", new NullDisplayTextBehavior());
        add("fixedValue", new FixedValueConstraint());
        add("mandatory", new MandatoryConstraint());
        add("maxCardinality", new MaxCardinalityConstraint());
        add("minCardinality", new MinCardinalityConstraint());
        add("maxValue", new MaxValueConstraint());
        add("minValue", new MinValueConstraint());
        add("maxLength", new MaxLengthConstraint());
        add("minLength", new MinLengthConstraint());
        add("readOnly", new ReadOnlyConstraint());
        add("visibility", new VisibilityConstraint());
        add("increment", new IncrementBehavior());
        add("resetValue", new ResetValueBehavior());
        add("regex", new RegexpConstraint());

    }

    private static void add(String name, Constraint constraint) {
        FACET_CLASSES_BY_NAME.put(name, constraint);
        FACET_NAMES_BY_CLASS.put(constraint.getClass(), name);
    }

    public static String getName(Class<? extends Constraint> clazz) {
        Assert.notNull(clazz, "Class was unspecified");
        String name = FACET_NAMES_BY_CLASS.get(clazz);
        Assert.notNull(name, "The specified facet class was not rehistered: " + clazz);
        return name;
    }

    public static Class<? extends Constraint> getClass(String name) {
        Assert.hasText(name, "Name was null or empty");
        Constraint constraint = FACET_CLASSES_BY_NAME.get(name);
        Assert.notNull(constraint, "The specified facet name was not registered: " + name);
        return constraint.getClass();
    }

    /**
     * Going through getName makes an unregistered class fail with Assert's message before any
     * cloning. For example, MandatoryConstraint.class resolves to "mandatory" and then to that
     * prototype.
     */
    public static <T extends Constraint> T newWithValue(Class<? extends Constraint> clazz, Evaluator value) {
        String name = getName(clazz);
        return newWithValue(name, value);
    }

    public static <T extends Constraint> T newWithValue(String name, Evaluator value) {
        // Unlike getClass, this overload does not check the name. An unregistered or null name
        // gives a null prototype, and the next line throws NullPointerException. The cast to T is
        // unchecked, so a mismatched T fails with ClassCastException where the result is assigned.
        Constraint constraint = FACET_CLASSES_BY_NAME.get(name);
        return (T) constraint.cloneWithValue(value);
    }

}
