/**
 * Maps this package's JAXB classes to one XML namespace, with local elements qualified.
 */
@XmlSchema(namespace = "http://www.vmware.com/vco", elementFormDefault = XmlNsForm.QUALIFIED)
package com.vmware.o11n.web.configurations.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
