package com.vmware.o11n.web.presentation.model.constraint;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The value must match a regular expression (the constraint value).
 */
@XmlType(name = "regExpConstraint")
@XmlAccessorType(XmlAccessType.FIELD)
public class RegExpConstraint extends SimpleValueConstraint implements ClientConstraint {
}
