package com.vmware.vcac.platform.content.evaluators;

import com.vmware.vcac.platform.content.criteria.AndClause;
import com.vmware.vcac.platform.content.criteria.ConstantClause;
import com.vmware.vcac.platform.content.criteria.Expression;
import com.vmware.vcac.platform.content.criteria.NotClause;
import com.vmware.vcac.platform.content.criteria.OrClause;
import com.vmware.vcac.platform.content.criteria.WrapperClause;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.Literal;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * Base class for all evaluation logic that can be performed when
 * resolving criteria or constraints while performing operations.
 *
 */
@XmlType(name = "evaluator")
@XmlSeeAlso({
    // XmlSeeAlso, both JsonSubTypes lists and EvaluatorVisitor must name the same subclasses; a
    // subclass missing from one of them cannot be read back in that format or visited.
    ConditionalEvaluator.class,
    AndClause.class,
    OrClause.class,
    NotClause.class,
    ConstantClause.class,
    WrapperClause.class,
    Expression.class,
    ConstantValue.class,
    CallbackEvaluator.class,
    FieldReference.class,
    CoalesceEvaluator.class,
    MaximumValueEvaluator.class,
    MinimumValueEvaluator.class,
    UnspecifiedEvaluator.class
})
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(
        use=JsonTypeInfo.Id.NAME,
        include=JsonTypeInfo.As.PROPERTY,
        property="type")
@com.fasterxml.jackson.annotation.JsonTypeInfo(
        use=com.fasterxml.jackson.annotation.JsonTypeInfo.Id.NAME,
        include=com.fasterxml.jackson.annotation.JsonTypeInfo.As.PROPERTY,
        property="type")
@JsonSubTypes({
    // These names are the values of the "type" property in JSON. Renaming one breaks reading JSON
    // written earlier.
    @JsonSubTypes.Type(value=ConditionalEvaluator.class, name="conditional"),
    @JsonSubTypes.Type(value=AndClause.class, name="and"),
    @JsonSubTypes.Type(value=OrClause.class, name="or"),
    @JsonSubTypes.Type(value=NotClause.class, name="not"),
    @JsonSubTypes.Type(value=ConstantClause.class, name="constantClause"),
    @JsonSubTypes.Type(value=WrapperClause.class, name="wrapper"),
    @JsonSubTypes.Type(value=Expression.class, name="expression"),
    @JsonSubTypes.Type(value=ConstantValue.class, name="constant"),
    @JsonSubTypes.Type(value=CallbackEvaluator.class, name="callback"),
    @JsonSubTypes.Type(value=FieldReference.class, name="path"),
    @JsonSubTypes.Type(value=CoalesceEvaluator.class, name="coalesce"),
    @JsonSubTypes.Type(value=MaximumValueEvaluator.class, name="maxValue"),
    @JsonSubTypes.Type(value=MinimumValueEvaluator.class, name="minValue"),
    @JsonSubTypes.Type(value=UnspecifiedEvaluator.class, name="unspecified")
    })
@com.fasterxml.jackson.annotation.JsonSubTypes({
    // Repeats the codehaus list for the fasterxml Jackson annotations, so either Jackson version
    // reads and writes the same "type" names; keep both lists identical.
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=ConditionalEvaluator.class, name="conditional"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=AndClause.class, name="and"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=OrClause.class, name="or"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=NotClause.class, name="not"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=ConstantClause.class, name="constantClause"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=WrapperClause.class, name="wrapper"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=Expression.class, name="expression"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=ConstantValue.class, name="constant"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=CallbackEvaluator.class, name="callback"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=FieldReference.class, name="path"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=CoalesceEvaluator.class, name="coalesce"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=MaximumValueEvaluator.class, name="maxValue"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=MinimumValueEvaluator.class, name="minValue"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=UnspecifiedEvaluator.class, name="unspecified")
    })
@JsonIgnoreProperties({"constant", "constantValue"})
@com.fasterxml.jackson.annotation.JsonIgnoreProperties({"constant", "constantValue"})
public abstract class Evaluator implements HasFieldDependencies, Serializable {

    // Subclasses are serialized through this base, so changing the class shape without bumping
    // this breaks reading older serialized forms.
    private static final long serialVersionUID = 1L;

    /**
     * Resolves the current value from the current {@link EvaluationContext}.
     *
     * Evaluators must obey the no side effects principle. This means as much as
     * possible conditional evaluation should have no side effects.
     *
     * @param context
     *            the context
     * @return the value
     */
    public abstract EvaluationResult resolveValue(EvaluationContext context);

    /**
    * Partially evaluates the specified evaluator.
    *
    * This method performs as much as possible of the values resolution up to the
    * point that it is impossible to tell the outcome, for example when a needed
    * part of the evaluation tree is missing. It registers dependencies, making
    * sure there is an entry for each field path that was missing in the given
    * context.
    *
    * Implementations are not required to obey the following constraint, but they
    * should: when a value can be resolved also at the time of this invocation
    * (i.e. all needed arguments are present in the given context), this method
    * should return an instance of {@link ConstantValue} with the resolved value.
    *
    * @param context
    *            the evaluation context
    * @param dependencyRegistry
    *            the set where to register needed field dependencies
    * @return this or a simplified or partially resolved version of this
    */
    public abstract Evaluator partiallyResolveValue(EvaluationContext context,
        EvaluationDependencyList dependencyRegistry);

    /**
     * Returns {@code true} if running the Evaluator does not require the
     * evaluation context.
     *
     * @return {@code true} if this Evaluator is a constant
     */
    public abstract boolean isConstant();

    /**
     * Returns the constant value if {@link #isConstant()}.
     *
     */
    public abstract Literal getConstantValue();

    /**
     * Returns a copy of this evaluator with all field references transformed according to 'transformation'.
     *
     * @param transformation the transformation to apply to field references
     * @return the transformed evaluator
     */
    @Override
    public abstract Evaluator transform(FieldPathTransformer transformation);

    /**
     * Calls the most specific method of the visitor.
     *
     * @param visitor the visitor that visits the evaluator
     * @return the return value of the most specific visitor method
     */
    public abstract <T> T accept(EvaluatorVisitor<T> visitor);

}
