package ch.dunes.model.presentation;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * For each parameter of a presentation, the elements whose OGNL qualifiers depend on its value.
 */
public class PresentationDependencies implements Iterable<String> {

    /**
     * LinkedHashMap keeps parameters in the order the presentation yields them, so iteration
     * follows display order.
     */
    private final Map<String, List<PresentationElement>> dependencies = new LinkedHashMap<String, List<PresentationElement>>();

    private PresentationDependencies() {
    }

    /**
     * Validating qualifiers are included (skipValidators is false). A parameter that no element
     * refers to maps to an empty list, so it is still iterated.
     */
    public static PresentationDependencies createValueDependencies(ParameterPresentation presentation) {
        PresentationDependencies result = new PresentationDependencies();
        Iterator<PresentationParameter> it = presentation.getAllPresentationParameter();
        while (it.hasNext()) {
            String name = it.next().getParameterName();
            result.dependencies.put(name,
                    PresentationHelper.findAllPresentationElementsUsingParameter(presentation, name, false));
        }
        return result;
    }

    /**
     * The elements depending on the parameter; an empty list for an unknown name.
     */
    public List<PresentationElement> getDependenciesForParameterName(String parameterName) {
        List<PresentationElement> list = dependencies.get(parameterName);
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * The names of the parameters.
     */
    @Override
    public Iterator<String> iterator() {
        return dependencies.keySet().iterator();
    }
}
