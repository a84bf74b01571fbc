package ch.dunes.model.presentation;

import java.io.Serializable;

/**
 * A problem found when a parameter value is checked against a validating qualifier of its
 * presentation.
 */
public class ParameterValidationProblem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String parameterName;

    private final String qualifierName;

    private final String simpleDescription;

    private final String complexDescription;

    /**
     * All four values are fixed at construction; none is checked, so any may be null.
     */
    public ParameterValidationProblem(String parameterName, String qualifierName, String simpleDescription, String complexDescription) {
        this.parameterName = parameterName;
        this.qualifierName = qualifierName;
        this.simpleDescription = simpleDescription;
        this.complexDescription = complexDescription;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getQualifierName() {
        return qualifierName;
    }

    public String getSimpleDescription() {
        return simpleDescription;
    }

    public String getComplexDescription() {
        return complexDescription;
    }

    /**
     * Gives only the complex description, so logging or concatenating a problem shows that text,
     * or "null" when none was given.
     */
    @Override
    public String toString() {
        return complexDescription;
    }
}
