/*
 * Holds a presentation's input and output parameter lists alongside the steps inherited from
 * AbstractPresentationContent, and binds them to the XML root element "presentation" and to JSON.
 * Visitor traversal is delegated to the steps.
 */
package com.vmware.o11n.web.presentation.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.o11n.web.common.model.WsParameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "presentation")
@XmlAccessorType(XmlAccessType.FIELD)
public class Presentation extends AbstractPresentationContent
{
	/**
	 * Input and output lists both use the element name "parameter"; only the wrapper name tells
	 * them apart in XML.
	 */
	@XmlElementWrapper(name = "input-parameters")
	@XmlElement(name = "parameter")
	@JsonProperty("inputParameters")
	private List<WsParameter> inputParameters = new ArrayList<WsParameter>();

	@XmlElementWrapper(name = "output-parameters")
	@XmlElement(name = "parameter")
	@JsonProperty("outputParameters")
	private List<WsParameter> outputParameters = new ArrayList<WsParameter>();

	public void addInputParameter(WsParameter param)
	{
		this.inputParameters.add(param);
	}

	public void addOutputParameter(WsParameter param)
	{
		this.outputParameters.add(param);
	}

	public List<WsParameter> getInputParameters()
	{
		return inputParameters;
	}

	public List<WsParameter> getOutputParameters()
	{
		return outputParameters;
	}

	/**
	 * The presentation itself is never passed to visit; only its steps receive the visitor, in the
	 * order getSteps returns them.
	 */
	public void accept(PresentationElementVisitor visitor)
	{
		for (StepInfo step : getSteps())
		{
			step.accept(visitor);
		}
	}
}
