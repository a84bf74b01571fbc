// Stand-in for the automation platform's "no such field" failure.
package com.vmware.vcac.platform.content.exceptions;

/**
 * A requested field is not known.
 */
public class UnknownFieldException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String fieldId;

    public UnknownFieldException(String fieldId) {
        super("Unknown field: " + fieldId);
        this.fieldId = fieldId;
    }

    public String getFieldId() {
        return fieldId;
    }
}
