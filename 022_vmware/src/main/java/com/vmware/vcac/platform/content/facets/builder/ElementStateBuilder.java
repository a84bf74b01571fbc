/*
 * Collects the constraints and behaviors that describe one form element's state, plus the field
 * paths it depends on, and turns them into an ElementState. Each where/with setter wraps its
 * argument in a facet object and passes it to withFacet, which keeps at most one facet per
 * concrete class. Where a setter takes a literal, string or number, it usually turns that value
 * into a constant evaluator first. copyFrom replaces the builder's contents with those of an
 * existing state. build creates the state from the current map and set, and copyTo builds it and
 * installs it on a target. Setters return the builder so calls can be chained.
 */
package com.vmware.vcac.platform.content.facets.builder;

import com.vmware.vcac.platform.content.common.builders.AbstractBuilder;
import com.vmware.vcac.platform.content.evaluators.ConstantValue;
import com.vmware.vcac.platform.content.evaluators.Evaluator;
import com.vmware.vcac.platform.content.facets.Constraint;
import com.vmware.vcac.platform.content.facets.DefaultValueBehavior;
import com.vmware.vcac.platform.content.facets.DisplayTextBehavior;
import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.facets.FixedValueConstraint;
import com.vmware.vcac.platform.content.facets.HasElementState;
import com.vmware.vcac.platform.content.facets.IncrementBehavior;
import com.vmware.vcac.platform.content.facets.MandatoryConstraint;
import com.vmware.vcac.platform.content.facets.MaxCardinalityConstraint;
import com.vmware.vcac.platform.content.facets.MaxLengthConstraint;
import com.vmware.vcac.platform.content.facets.MaxValueConstraint;
import com.vmware.vcac.platform.content.facets.MinCardinalityConstraint;
import com.vmware.vcac.platform.content.facets.MinLengthConstraint;
import com.vmware.vcac.platform.content.facets.MinValueConstraint;
import com.vmware.vcac.platform.content.facets.NullDisplayTextBehavior;
import com.vmware.vcac.platform.content.facets.ReadOnlyConstraint;
import com.vmware.vcac.platform.content.facets.RegexpConstraint;
import com.vmware.vcac.platform.content.facets.ResetValueBehavior;
import com.vmware.vcac.platform.content.facets.VisibilityConstraint;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ElementStateBuilder<Parent> extends AbstractBuilder<ElementState, Parent> {
    
    /**
     * Keyed by each facet's runtime class, so a second facet of the same class replaces the first:
     * whereMaxLength(10) followed by whereMaxLength(20) leaves only the limit of 20.
     */
    private final Map<Class<? extends Constraint>, Constraint> facets = new HashMap<Class<? extends Constraint>, Constraint>();
    /**
     * A sorted set, so dependency paths are kept in natural string order and a path added twice is
     * stored once.
     */
    private final Set<String> dependencies = new TreeSet<String>();
    
    public ElementStateBuilder() {
        super();
    }
    
    public ElementStateBuilder(Parent parent) {
        super(parent);
    }
    
    /**
     * Starts from an existing state with no parent; a null state leaves the builder empty because
     * copyFrom ignores null.
     */
    public ElementStateBuilder(ElementState state) {
        copyFrom(state);
    }
    
    /**
     * Rejects null. The key comes from getClass(), so an instance of a subclass sits under its own
     * key and does not replace a facet of the parent class.
     */
    public ElementStateBuilder<Parent> withFacet(Constraint facet) {
        Assert.notNull(facet, "Facet was null");
        facets.put(facet.getClass(), facet);
        return this;
    }
    
    /**
     * Removes only the facet stored under exactly this class; a class with nothing stored leaves
     * the map unchanged.
     */
    public ElementStateBuilder<Parent> withoutFacet(Class<? extends Constraint> facetClass) {
        Assert.notNull(facetClass, "Facet class was null");
        facets.remove(facetClass);
        return this;
    }
    
    /**
     * The boolean form goes through the constraint's fromBoolean factory, while the Evaluator form
     * lets the flag be computed; both end up under the same MandatoryConstraint key.
     */
    public ElementStateBuilder<Parent> whereMandatory(boolean value) {
        return withFacet(MandatoryConstraint.fromBoolean(value));
    }
    
    public ElementStateBuilder<Parent> whereMandatory(Evaluator value) {
        return withFacet(new MandatoryConstraint(value));
    }
    
    public ElementStateBuilder<Parent> whereReadOnly(boolean value) {
        return withFacet(ReadOnlyConstraint.fromBoolean(value));
    }
    
    public ElementStateBuilder<Parent> whereReadOnly(Evaluator value) {
        return withFacet(new ReadOnlyConstraint(value));
    }
    
    public ElementStateBuilder<Parent> whereVisible(boolean value) {
        return withFacet(VisibilityConstraint.fromBoolean(value));
    }
    
    public ElementStateBuilder<Parent> whereVisible(Evaluator value) {
        return withFacet(new VisibilityConstraint(value));
    }
    
    public ElementStateBuilder<Parent> whereMaxLength(int value) {
        return withFacet(new MaxLengthConstraint(value));
    }
    
    public ElementStateBuilder<Parent> whereMaxLength(Evaluator value) {
        return withFacet(new MaxLengthConstraint(value));
    }
    
    public ElementStateBuilder<Parent> whereMinLength(int value) {
        return withFacet(new MinLengthConstraint(value));
    }
    
    public ElementStateBuilder<Parent> whereMinLength(Evaluator value) {
        return withFacet(new MinLengthConstraint(value));
    }
    
    /**
     * The literal bound is wrapped as a constant evaluator, so both overloads store the same kind
     * of constraint and overwrite each other.
     */
    public ElementStateBuilder<Parent> whereMaxValue(Literal value) {
        return withFacet(new MaxValueConstraint(ConstantValue.from(value)));
    }
    
    public ElementStateBuilder<Parent> whereMaxValue(Evaluator value) {
        return withFacet(new MaxValueConstraint(value));
    }
    
    public ElementStateBuilder<Parent> whereMinValue(Literal value) {
        return withFacet(new MinValueConstraint(ConstantValue.from(value)));
    }
    
    public ElementStateBuilder<Parent> whereMinValue(Evaluator value) {
        return withFacet(new MinValueConstraint(value));
    }
    
    /**
     * Unlike whereMaxLength, which hands the int straight to its constraint, the cardinality
     * setters wrap the int with ConstantValue.from first.
     */
    public ElementStateBuilder<Parent> whereMaxCardinality(int value) {
        return withFacet(new MaxCardinalityConstraint(ConstantValue.from(value)));
    }
    
    public ElementStateBuilder<Parent> whereMaxCardinality(Evaluator value) {
        return withFacet(new MaxCardinalityConstraint(value));
    }
    
    public ElementStateBuilder<Parent> whereMinCardinality(int value) {
        return withFacet(new MinCardinalityConstraint(ConstantValue.from(value)));
    }
    
    public ElementStateBuilder<Parent> whereMinCardinality(Evaluator value) {
        return withFacet(new MinCardinalityConstraint(value));
    }
    
    public ElementStateBuilder<Parent> whereValueFixed(Literal value) {
        return withFacet(new FixedValueConstraint(ConstantValue.from(value)));
    }
    
    public ElementStateBuilder<Parent> whereValueFixed(Evaluator value) {
        return withFacet(new FixedValueConstraint(value));
    }
    
    public ElementStateBuilder<Parent> withDefaultValue(Literal value) {
        return withFacet(new DefaultValueBehavior(ConstantValue.from(value)));
    }
    
    public ElementStateBuilder<Parent> withDefaultValue(Evaluator value) {
        return withFacet(new DefaultValueBehavior(value));
    }
    
    public ElementStateBuilder<Parent> withResetValue(Literal value) {
        return withFacet(new ResetValueBehavior(ConstantValue.from(value)));
    }
    
    public ElementStateBuilder<Parent> withResetValue(Evaluator value) {
        return withFacet(new ResetValueBehavior(value));
    }
    
    /**
     * The plain string is wrapped with ConstantValue.from, giving the same facet type as the
     * Evaluator overload.
     */
    public ElementStateBuilder<Parent> withDisplayText(String text) {
        return withFacet(new DisplayTextBehavior(ConstantValue.from(text)));
    }
    
    public ElementStateBuilder<Parent> withDisplayText(Evaluator value) {
        return withFacet(new DisplayTextBehavior(value));
    }
    
    public ElementStateBuilder<Parent> withNullDisplayText(String text) {
        return withFacet(new NullDisplayTextBehavior(ConstantValue.from(text)));
    }
    
    public ElementStateBuilder<Parent> withNullDisplayText(Evaluator value) {
        return withFacet(new NullDisplayTextBehavior(value));
    }
    
    public ElementStateBuilder<Parent> withIncrement(Evaluator value) {
        return withFacet(new IncrementBehavior(value));
    }
    
    /**
     * The literal goes to IncrementBehavior as is, not wrapped with ConstantValue.from as in the
     * other literal setters.
     */
    public ElementStateBuilder<Parent> withIncrement(Literal value) {
        return withFacet(new IncrementBehavior(value));
    }
    
    /**
     * The pattern becomes a constant evaluator and the message is passed unchanged. A later regex
     * call replaces this one, since both share the RegexpConstraint key.
     */
    public ElementStateBuilder<Parent> whereMatchesRegex(String pattern, String message) {
        return withFacet(new RegexpConstraint(ConstantValue.from(pattern), message));
    }
    
    public ElementStateBuilder<Parent> whereMatchesRegex(Evaluator pattern, String message) {
        return withFacet(new RegexpConstraint(pattern, message));
    }
    
    public ElementStateBuilder<Parent> withDependency(String fieldPath) {
        // Assert.hasText rejects a null or empty path before it reaches the set.
        Assert.hasText(fieldPath, "Field path was null or empty");
        dependencies.add(fieldPath);
        return this;
    }
    
    /**
     * Builds a state from the current facets and dependencies and hands it to the target's
     * setState.
     */
    public void copyTo(HasElementState target) {
        final ElementState builtState = build();
        target.setState(builtState);
    }
    
    public ElementStateBuilder<Parent> copyFrom(ElementState source) {
        // A null source returns early, so the builder keeps whatever it already held.
        if (source == null) {
            return this;
        }
        // Clearing first makes this a replace, not a merge: facets and dependencies set earlier
        // are dropped.
        facets.clear();
        dependencies.clear();
        final Collection<Constraint> sourceFacets = source.getFacets();
        if (sourceFacets != null) {
            for (Constraint sourceFacet : sourceFacets) {
                // Going through withFacet reapplies the null check and the one-per-class rule. If
                // the source holds two facets of one class, the later one in iteration order wins.
                withFacet(sourceFacet);
            }
        }
        final Set<String> sourceDependencies = source.getDependencies();
        // Null facet or dependency collections from the source are treated as empty.
        if (sourceDependencies != null) {
            dependencies.addAll(sourceDependencies);
        }
        return this;
    }
    
    @Override
    public ElementState build() {
        // Passes the builder's own map and set to the ElementState constructor.
        return new ElementState(facets, dependencies);
    }
}
