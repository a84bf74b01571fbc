package com.vmware.o11n.web.presentation.model;

import com.vmware.o11n.web.common.model.Linkable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Wrapper list of executions.
 */
@XmlRootElement(name = "executions")
public class PresentationExecutionsList extends Linkable
{

}
