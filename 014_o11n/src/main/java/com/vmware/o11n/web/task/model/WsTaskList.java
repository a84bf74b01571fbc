/*
 * Empty JAXB root element "tasks"; all of its content comes from what Linkable declares.
 */
package com.vmware.o11n.web.task.model;

import com.vmware.o11n.web.common.model.Linkable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "taskList")
@XmlRootElement(name = "tasks")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsTaskList extends Linkable {

}
