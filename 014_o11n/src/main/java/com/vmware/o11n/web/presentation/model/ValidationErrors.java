package com.vmware.o11n.web.presentation.model;

import java.util.HashMap;

import org.springframework.validation.MapBindingResult;

/**
 * The validation errors of a presentation execution, keyed by field name.
 */
public class ValidationErrors extends MapBindingResult {
    private static final long serialVersionUID = 1L;

    public ValidationErrors(String objectName) {
        // Errors are held in a new, empty map under the given object name.
        super(new HashMap<String, Object>(), objectName);
    }
}
