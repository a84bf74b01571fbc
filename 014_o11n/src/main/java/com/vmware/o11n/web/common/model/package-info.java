/**
 * Places this package's JAXB elements in one shared, qualified namespace.
 */
@XmlSchema(namespace = "http://www.vmware.com/vco", elementFormDefault = XmlNsForm.QUALIFIED)
package com.vmware.o11n.web.common.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
