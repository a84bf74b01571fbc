// Stand-in for the automation platform's named parameter and the evaluator giving its value.
package com.vmware.vcac.platform.content.params;

import java.io.Serializable;

import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * A parameter name and the evaluator of its value.
 */
public class ParameterMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private Evaluator value;

    protected ParameterMapping() {
    }

    public ParameterMapping(String key, Evaluator value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Evaluator getValue() {
        return value;
    }
}
