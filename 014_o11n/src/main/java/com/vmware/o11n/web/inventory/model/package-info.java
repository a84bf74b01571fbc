/**
 * Puts all model elements of this package in one qualified namespace.
 */
@XmlSchema(namespace = "http://www.vmware.com/vco", elementFormDefault = XmlNsForm.QUALIFIED)
package com.vmware.o11n.web.inventory.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
