// Stand-in for the automation platform's resolved facet values of an element (facet class to literal).
package com.vmware.vcac.platform.content.facets;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.vmware.vcac.platform.content.literals.Literal;

/**
 * The current value of each facet of an element.
 */
public class FacetValueMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Class<? extends Constraint>, Literal> values = new LinkedHashMap<Class<? extends Constraint>, Literal>();

    public FacetValueMap() {
    }

    public FacetValueMap(Map<Class<? extends Constraint>, Literal> values) {
        if (values != null) {
            this.values.putAll(values);
        }
    }

    public Literal put(Class<? extends Constraint> facet, Literal value) {
        return values.put(facet, value);
    }

    public Literal get(Class<? extends Constraint> facet) {
        return values.get(facet);
    }

    public Map<Class<? extends Constraint>, Literal> asMap() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FacetValueMap && values.equals(((FacetValueMap) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "FacetValueMap" + values;
    }
}
