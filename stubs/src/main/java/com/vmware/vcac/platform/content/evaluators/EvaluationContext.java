// Stand-in for the automation platform's evaluation input: the current field values.
package com.vmware.vcac.platform.content.evaluators;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.vmware.vcac.platform.content.literals.Literal;

/**
 * Field values (by path) that evaluators read.
 */
public class EvaluationContext {

    private final Map<String, Literal> values;

    public EvaluationContext(Map<String, Literal> values) {
        this.values = values == null ? new HashMap<String, Literal>() : new HashMap<String, Literal>(values);
    }

    public boolean hasValue(String path) {
        return values.containsKey(path);
    }

    public Literal getValue(String path) {
        return values.get(path);
    }

    public Map<String, Literal> getValues() {
        return Collections.unmodifiableMap(values);
    }
}
