/*
 * Carries a workflow's identity, text fields, parameter lists and an icon flag for XML binding,
 * with explicit JSON names for the two parameter lists. The converting constructor reads an SDK
 * Workflow, derives the icon flag from whether an icon id is present and wraps each SDK Parameter
 * as a WsParameter. The no-arg constructor lets JAXB instantiate the class and fill its fields
 * directly.
 */
package com.vmware.o11n.web.workflow.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.workflow.model.Workflow;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Linkable;
import com.vmware.o11n.web.common.model.WsParameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.springframework.util.StringUtils;

/**
 * @see Workflow
 */
@XmlType(name = "workflow")
@XmlRootElement(name = "workflow")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsWorkflow extends Linkable {

    @XmlElement(name = "id")
    private String id;

    /**
     * Left null unless the source workflow has input parameters, so in XML the input-parameters
     * wrapper is left out rather than written empty; JSON uses the name inputParameters.
     */
    @XmlElementWrapper(name = "input-parameters")
    @XmlElement(name = "parameter")
    @JsonProperty("inputParameters")
    private List<WsParameter> inputParameters;

    @XmlElementWrapper(name = "output-parameters")
    @XmlElement(name = "parameter")
    @JsonProperty("outputParameters")
    private List<WsParameter> outputParameters;

    /**
     * Written as a customized-icon attribute on the workflow element rather than as a child
     * element; defaults to false.
     */
    @XmlAttribute(name = "customized-icon")
    private boolean customizedIcon;

    /**
     * Name and description pass through UnsafeCharacterTrimmer when converted to or from XML.
     */
    @XmlElement(name = "name")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String name;

    @XmlElement(name = "version")
    private String version;

    @XmlElement(name = "description")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String description;


    public WsWorkflow() {
        super();
    }


    /** Constructor which constructs an object of this class from a workflow. */
    public WsWorkflow(final Workflow aWorkflow) {
        this.setId(aWorkflow.getId());
        this.setName(aWorkflow.getName());
        this.setVersion(aWorkflow.getVersion());
        this.setDescription(aWorkflow.getDescription());
        // hasText is true only for a non-null id containing at least one non-whitespace character:
        // an icon id of null, "" or "   " gives false, while "abc" gives true.
        this.setCustomizedIcon(StringUtils.hasText(aWorkflow.getIconId()));


        // Null and empty source lists are treated alike: the field is assigned only when there is
        // at least one parameter, so an empty source leaves it null.
        if (aWorkflow.getInputParameters() != null && !aWorkflow.getInputParameters().isEmpty()) {
            this.inputParameters = new ArrayList<>();
            for (Parameter param : aWorkflow.getInputParameters()) {
                this.inputParameters.add(new WsParameter(param));
            }
        }
        // Outputs follow the same rule independently, so a workflow with inputs but no outputs
        // keeps outputParameters null.
        if (aWorkflow.getOutputParameters() != null && !aWorkflow.getOutputParameters().isEmpty()) {
            this.outputParameters = new ArrayList<>();
            for (Parameter param : aWorkflow.getOutputParameters()) {
                this.outputParameters.add(new WsParameter(param));
            }
        }
    }


    public List<WsParameter> getInputParameters() {
        return inputParameters;
    }


    /**
     * Stores the given list directly; an empty list produces an empty wrapper element, whereas
     * null leaves the wrapper out.
     */
    public void setInputParameters(List<WsParameter> aParameters) {
        this.inputParameters = aParameters;
    }


    public List<WsParameter> getOutputParameters() {
        return outputParameters;
    }


    public void setOutputParameters(List<WsParameter> outputParameters) {
        this.outputParameters = outputParameters;
    }


    public String getName() {
        return name;
    }


    public void setName(String aName) {
        this.name = aName;
    }


    public String getVersion() {
        return version;
    }


    public void setVersion(String aVersion) {
        this.version = aVersion;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String aDescription) {
        this.description = aDescription;
    }


    public boolean isCustomizedIcon() {
        return customizedIcon;
    }


    public void setCustomizedIcon(boolean customizedIcon) {
        this.customizedIcon = customizedIcon;
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

}
