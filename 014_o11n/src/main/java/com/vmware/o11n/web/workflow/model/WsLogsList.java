/*
 * Holds WsLog entries marshalled under a logs root element, each entry written as its own entry
 * element; addLogEntry appends to whichever list is currently held.
 */
package com.vmware.o11n.web.workflow.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "logsList")
@XmlRootElement(name = "logs")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsLogsList {

    /**
     * Starts as an empty list so addLogEntry can append right after the no-arg constructor.
     */
    @XmlElements(@XmlElement(name = "entry", type = WsLog.class))
    private List<WsLog> logs = new ArrayList<>();



    public List<WsLog> getLogs() {
        return logs;
    }

    public void setLogs(List<WsLog> logs) {
        this.logs = logs;
    }

    public void addLogEntry(WsLog log) {
        this.logs.add(log);
    }

}
