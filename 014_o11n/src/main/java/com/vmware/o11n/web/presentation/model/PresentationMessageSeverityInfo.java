package com.vmware.o11n.web.presentation.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The severity of a presentation message as written in XML and JSON.
 */
@XmlType(name = "severity")
@XmlEnum
public enum PresentationMessageSeverityInfo {
    /**
     * The XML and JSON names are these lowercase values, not the Java constant names.
     */
    @XmlEnumValue("info")
    INFO(IPresentationMessage.Severity.INFO),
    @XmlEnumValue("warning")
    WARNING(IPresentationMessage.Severity.WARNING),
    @XmlEnumValue("error")
    ERROR(IPresentationMessage.Severity.ERROR);

    private final IPresentationMessage.Severity severity;

    PresentationMessageSeverityInfo(IPresentationMessage.Severity severity) {
        this.severity = severity;
    }

    public IPresentationMessage.Severity toPresentationMessageSeverity() {
        return severity;
    }

    /**
     * Every Severity needs a matching constant here; null or an unmatched value throws
     * IllegalArgumentException.
     */
    public static PresentationMessageSeverityInfo parseSeverity(IPresentationMessage.Severity severity) {
        for (PresentationMessageSeverityInfo info : values()) {
            if (info.severity == severity) {
                return info;
            }
        }
        throw new IllegalArgumentException("Unknown presentation message severity: " + severity);
    }
}
