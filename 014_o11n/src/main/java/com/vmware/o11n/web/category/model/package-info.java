/**
 * Puts this package's XML elements in the vco namespace, qualified.
 */
@XmlSchema(namespace = "http://www.vmware.com/vco", elementFormDefault = XmlNsForm.QUALIFIED)
package com.vmware.o11n.web.category.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
