package com.vmware.o11n.web.presentation.model;

import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Linkable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Common part of a presentation and of a presentation execution: identity, name, description and steps.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractPresentationContent extends Linkable {

    /**
     * XmlTransient on the class puts these fields into each subclass's XML type; id is protected
     * so subclasses set it directly.
     */
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Name and description go through the UnsafeCharacterTrimmer adapter both when written and
     * when read.
     */
    @XmlElement(name = "name")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String name;

    @XmlElement(name = "description")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String description;

    /**
     * Starts empty and has no setter, so it is never null; getSteps returns the live list.
     */
    @XmlElementWrapper(name = "steps")
    @XmlElement(name = "step")
    private List<StepInfo> steps = new ArrayList<StepInfo>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<StepInfo> getSteps() {
        return steps;
    }

    public void addStep(StepInfo step) {
        steps.add(step);
    }

    public abstract void accept(PresentationElementVisitor visitor);
}
