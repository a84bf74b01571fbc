package ch.dunes.model.presentation;

import ch.dunes.model.IParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The input presentation of a workflow or action: the steps, groups and parameters of its input
 * form.
 */
public class ParameterPresentation extends PresentationGroup {

    private static final long serialVersionUID = 1L;

    public ParameterPresentation() {
    }

    /**
     * Makes the presentation match the parameter list: presentation parameters of parameters that
     * no longer exist are removed, the others get their parameter, and parameters without
     * presentation are added at the end of the last step (or of the presentation when it has no
     * step).
     */
    public void synchronizeWithParameterList(Collection<? extends IParameter> parameters) {
        Map<String, IParameter> byName = new HashMap<String, IParameter>();
        if (parameters != null) {
            for (IParameter p : parameters) {
                // When two parameters share a name, the last one wins.
                byName.put(p.getName(), p);
            }
        }
        List<PresentationParameter> present = new ArrayList<PresentationParameter>();
        collectParameters(present);
        Map<String, PresentationParameter> presentByName = new HashMap<String, PresentationParameter>();
        for (PresentationParameter pp : present) {
            IParameter p = byName.get(pp.getParameterName());
            // Removes presentation parameters whose parameter no longer exists. For a repeated
            // name only the first is kept.
            if (p == null || presentByName.containsKey(pp.getParameterName())) {
                if (pp.getParent() != null) {
                    pp.getParent().removeElement(pp);
                }
            } else {
                pp.setParameter(p);
                presentByName.put(pp.getParameterName(), pp);
            }
        }
        // With a null list every presentation parameter has been removed above and none are added.
        if (parameters == null) {
            return;
        }
        PresentationGroup target = this;
        // Only top-level elements are scanned; new parameters go to the last step, or to the
        // presentation itself when it has no step.
        for (PresentationElement element : getElements()) {
            if (element instanceof PresentationStep) {
                target = (PresentationGroup) element;
            }
        }
        for (IParameter p : parameters) {
            if (!presentByName.containsKey(p.getName())) {
                PresentationParameter pp = new PresentationParameter(p);
                target.addElement(pp);
                // Recorded so that a name repeated in the list is added only once.
                presentByName.put(p.getName(), pp);
            }
        }
    }

    /**
     * The presentation parameter of the given parameter name, or null.
     */
    public PresentationParameter getPresentationParameter(String parameterName) {
        Iterator<PresentationParameter> it = getAllPresentationParameter();
        while (it.hasNext()) {
            PresentationParameter pp = it.next();
            if (pp.getParameterName().equals(parameterName)) {
                return pp;
            }
        }
        return null;
    }
}
