/**
 * Places every JAXB type in this package in one XML namespace, with namespace-qualified elements.
 */
@XmlSchema(namespace = "http://www.vmware.com/vco", elementFormDefault = XmlNsForm.QUALIFIED)
package com.vmware.o11n.web.common.model.parameters;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
