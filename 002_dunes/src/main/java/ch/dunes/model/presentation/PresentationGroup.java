package ch.dunes.model.presentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group of presentation elements shown together.
 */
public class PresentationGroup extends PresentationElement {

    private static final long serialVersionUID = 1L;

    private final List<PresentationElement> elements = new ArrayList<PresentationElement>();

    public PresentationGroup() {
    }

    public PresentationGroup(String title, String description) {
        setTitle(title);
        setDescription(description);
    }

    public List<PresentationElement> getElements() {
        return elements;
    }

    /**
     * The element is not taken out of a former group; adding it to a second group leaves it in
     * both lists, with its parent pointing to the last one.
     */
    public void addElement(PresentationElement element) {
        elements.add(element);
        element.setParent(this);
    }

    /**
     * The parent is cleared only when the element was really in this group.
     */
    public void removeElement(PresentationElement element) {
        if (elements.remove(element)) {
            element.setParent(null);
        }
    }

    /**
     * Adds to list every parameter element of this group and of its sub-groups, in display order.
     */
    void collectParameters(List<PresentationParameter> list) {
        // Depth-first: a sub-group's parameters appear where the sub-group stands. Elements that
        // are neither parameters nor groups are skipped.
        for (PresentationElement element : elements) {
            if (element instanceof PresentationParameter) {
                list.add((PresentationParameter) element);
            } else if (element instanceof PresentationGroup) {
                ((PresentationGroup) element).collectParameters(list);
            }
        }
    }

    /**
     * Every parameter element of this group and of its sub-groups.
     */
    public Iterator<PresentationParameter> getAllPresentationParameter() {
        // Fresh list on each call, so later changes to the tree do not affect the returned
        // iterator.
        List<PresentationParameter> list = new ArrayList<PresentationParameter>();
        collectParameters(list);
        return list.iterator();
    }
}
