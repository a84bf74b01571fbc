package com.vmware.o11n.web.presentation.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * One step (page) of a presentation: its groups and fields.
 */
@XmlType(name = "step")
@XmlAccessorType(XmlAccessType.FIELD)
public class StepInfo extends PresentationElement {

    /**
     * The XML element name follows each element's runtime class: a Group is written as "group" and
     * a PrimaryField as "field", all inside one "elements" wrapper.
     */
    @XmlElementWrapper(name = "elements")
    @XmlElements({
        @XmlElement(name = "group", type = Group.class),
        @XmlElement(name = "field", type = PrimaryField.class)
    })
    private List<PresentationElement> elements = new ArrayList<PresentationElement>();

    /**
     * This is the live list, not a copy, so changes made through it show up in the serialized
     * step.
     */
    public List<PresentationElement> getElements() {
        return elements;
    }

    public void addElement(PresentationElement element) {
        elements.add(element);
    }

    /**
     * Visits the step, then each of its elements.
     */
    @Override
    public void accept(PresentationElementVisitor visitor) {
        // The step is visited before its elements, and the elements are visited in list order.
        visitor.visit(this);
        for (PresentationElement element : elements) {
            element.accept(visitor);
        }
    }
}
