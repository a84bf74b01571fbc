package com.vmware.o11n.web.presentation.model;

import com.vmware.o11n.web.common.model.WsParameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request body for starting a workflow or updating a presentation: the parameter values.
 */
@XmlRootElement(name = "execution-context")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExecutionContext {

    /**
     * Starts empty, but setParameters accepts null, so getParameters may return null.
     */
    @XmlElementWrapper(name = "parameters")
    @XmlElement(name = "parameter")
    private List<WsParameter> parameters = new ArrayList<WsParameter>();

    public List<WsParameter> getParameters() {
        return parameters;
    }

    /**
     * Keeps the given list itself; later changes to it show here.
     */
    public void setParameters(List<WsParameter> parameters) {
        this.parameters = parameters;
    }
}
