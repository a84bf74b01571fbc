// Stand-in for the automation platform's transformation making an element read-only.
package com.vmware.vcac.platform.content.facets;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets the read-only facet to true, keeping the other facets.
 */
public class ReadOnlyElementStateTransformation extends ElementStateTransformation {

    public static final ReadOnlyElementStateTransformation INSTANCE = new ReadOnlyElementStateTransformation();

    private ReadOnlyElementStateTransformation() {
    }

    @Override
    protected ElementState transform(ElementState state) {
        Map<Class<? extends Constraint>, Constraint> facets = new LinkedHashMap<Class<? extends Constraint>, Constraint>();
        for (Constraint facet : state.getFacets()) {
            facets.put(facet.getClass(), facet);
        }
        facets.put(ReadOnlyConstraint.class, ReadOnlyConstraint.fromBoolean(true));
        return new ElementState(facets, state.getDependencies());
    }
}
