package ch.dunes.model.presentation;

import ch.dunes.model.type.TypeQualifierValue;

import java.io.Serializable;
import java.util.Vector;

/**
 * An element of a workflow input presentation (step, group or parameter): a title, a description
 * and the qualifiers put on it.
 */
public abstract class PresentationElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String description;

    /**
     * Only PresentationGroup sets this, through addElement and removeElement, which keeps it in
     * step with the group's list.
     */
    private PresentationGroup parent;

    private final Vector<TypeQualifierValue> typeQualifierValues = new Vector<TypeQualifierValue>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PresentationGroup getParent() {
        return parent;
    }

    void setParent(PresentationGroup parent) {
        this.parent = parent;
    }

    /**
     * The live Vector: changes made through it change the element. Scans use the array copy below
     * instead.
     */
    public Vector<TypeQualifierValue> getTypeQualifierValues() {
        return typeQualifierValues;
    }

    /**
     * Snapshot, so callers can iterate while qualifiers are added or removed.
     */
    public TypeQualifierValue[] getTypeQualifierValuesAsArray() {
        return typeQualifierValues.toArray(new TypeQualifierValue[typeQualifierValues.size()]);
    }

    public void addTypeQualifierValue(TypeQualifierValue value) {
        typeQualifierValues.add(value);
    }

    public void removeTypeQualifierValue(TypeQualifierValue value) {
        typeQualifierValues.remove(value);
    }
}
