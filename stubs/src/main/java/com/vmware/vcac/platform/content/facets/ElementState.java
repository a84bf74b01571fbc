// Stand-in for the automation platform's element state: facets (constraints and behaviours) and field dependencies.
package com.vmware.vcac.platform.content.facets;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.evaluators.HasFieldDependencies;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;

/**
 * The facets of a form element (at most one per facet class) and the fields it depends on.
 */
public class ElementState implements HasFieldDependencies, Serializable {

    private static final long serialVersionUID = 1L;

    /** No facets, no dependencies. */
    public static final ElementState DEFAULT = new ElementState(
            Collections.<Class<? extends Constraint>, Constraint> emptyMap(), Collections.<String> emptySet());

    private final Map<Class<? extends Constraint>, Constraint> facets;
    private final Set<String> dependencies;

    public ElementState(Map<Class<? extends Constraint>, Constraint> facets, Set<String> dependencies) {
        this.facets = new LinkedHashMap<Class<? extends Constraint>, Constraint>(facets);
        this.dependencies = new TreeSet<String>(dependencies);
    }

    public Collection<Constraint> getFacets() {
        return Collections.unmodifiableCollection(facets.values());
    }

    @SuppressWarnings("unchecked")
    public <T extends Constraint> T getFacet(Class<T> facetClass) {
        return (T) facets.get(facetClass);
    }

    public Set<String> getDependencies() {
        return Collections.unmodifiableSet(dependencies);
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        for (Constraint facet : facets.values()) {
            facet.visitDependencies(visitor);
        }
        for (String dependency : dependencies) {
            visitor.visitDependency(dependency);
        }
    }

    @Override
    public ElementState transform(FieldPathTransformer transformation) {
        Map<Class<? extends Constraint>, Constraint> newFacets = new LinkedHashMap<Class<? extends Constraint>, Constraint>();
        for (Map.Entry<Class<? extends Constraint>, Constraint> entry : facets.entrySet()) {
            newFacets.put(entry.getKey(), entry.getValue().transform(transformation));
        }
        Set<String> newDependencies = new TreeSet<String>();
        for (String dependency : dependencies) {
            newDependencies.add(transformation.transformPath(dependency));
        }
        return new ElementState(newFacets, newDependencies);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ElementState)) {
            return false;
        }
        ElementState other = (ElementState) obj;
        return facets.equals(other.facets) && dependencies.equals(other.dependencies);
    }

    @Override
    public int hashCode() {
        return facets.hashCode() ^ dependencies.hashCode();
    }

    @Override
    public String toString() {
        return "ElementState[facets=" + facets.values() + ", dependencies=" + dependencies + "]";
    }
}
