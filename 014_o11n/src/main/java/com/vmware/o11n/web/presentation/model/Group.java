package com.vmware.o11n.web.presentation.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * A group of fields inside a presentation step.
 */
@XmlType(name = "group")
@XmlAccessorType(XmlAccessType.FIELD)
public class Group extends PresentationElement {

    /**
     * Holds only PrimaryField, while a PrimaryField may nest any Field.
     */
    @XmlElementWrapper(name = "fields")
    @XmlElement(name = "field")
    private List<PrimaryField> fields = new ArrayList<PrimaryField>();

    public List<PrimaryField> getFields() {
        return fields;
    }

    public void addField(PrimaryField field) {
        fields.add(field);
    }

    /**
     * Visits the group, then each of its fields.
     */
    @Override
    public void accept(PresentationElementVisitor visitor) {
        // Pre-order: the visitor sees the group before its fields, in list order.
        visitor.visit(this);
        for (PrimaryField field : fields) {
            field.accept(visitor);
        }
    }
}
