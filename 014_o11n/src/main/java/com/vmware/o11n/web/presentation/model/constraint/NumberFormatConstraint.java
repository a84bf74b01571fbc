package com.vmware.o11n.web.presentation.model.constraint;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The number must follow a format pattern (the constraint value).
 */
@XmlType(name = "numberFormatConstraint")
@XmlAccessorType(XmlAccessType.FIELD)
public class NumberFormatConstraint extends SimpleValueConstraint implements ClientConstraint {
}
