package ch.dunes.model.presentation;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IParameter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The presentation of one input parameter: the parameter it shows and its qualifiers.
 */
public class PresentationParameter extends PresentationElement {

    private static final long serialVersionUID = 1L;

    private String parameterName;

    private String presentationType;

    /**
     * Not serialized: after deserialization this is null until setParameter, and
     * getPresentationType falls back to the stored type.
     */
    private transient IParameter parameter;

    public PresentationParameter(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * parameter must not be null. Its name is taken once here and later changes to the name are
     * not picked up.
     */
    public PresentationParameter(IParameter parameter) {
        this.parameterName = parameter.getName();
        this.parameter = parameter;
    }

    public String getParameterName() {
        return parameterName;
    }

    public IParameter getParameter() {
        return parameter;
    }

    /**
     * parameterName is left as it was, so a parameter with another name can be attached.
     */
    public void setParameter(IParameter parameter) {
        this.parameter = parameter;
    }

    /**
     * Type of the presented parameter; the type stored with the presentation when the parameter
     * is not known.
     */
    public String getPresentationType() {
        // A known parameter's type wins over the stored presentationType, even when they differ.
        if (parameter != null) {
            return parameter.getType();
        }
        return presentationType;
    }

    public void setPresentationType(String presentationType) {
        this.presentationType = presentationType;
    }

    /**
     * The title, or the parameter name when there is none.
     */
    @Override
    public String getTitle() {
        String title = super.getTitle();
        // An empty title counts as none.
        if (title == null || title.length() == 0) {
            return parameterName;
        }
        return title;
    }

    /**
     * Checks the value against every validating qualifier; gives the problems found.
     */
    public Collection<ParameterValidationProblem> validate(Object value, IObjectFactory factory, Map<String, ?> ognlMap) {
        List<ParameterValidationProblem> problems = new ArrayList<ParameterValidationProblem>();
        for (TypeQualifierValue tqv : getTypeQualifierValuesAsArray()) {
            TypeQualifier qualifier = tqv.getTypeQualifier();
            // Qualifier values without a TypeQualifier, or whose qualifier is not a validator, are
            // not checked.
            if (qualifier == null || !qualifier.isValidator()) {
                continue;
            }
            // A null result means the value passed this qualifier. The returned list is empty,
            // never null, when nothing fails.
            ParameterValidationProblem problem = qualifier.validate(tqv, parameterName, value, factory, ognlMap);
            if (problem != null) {
                problems.add(problem);
            }
        }
        return problems;
    }
}
