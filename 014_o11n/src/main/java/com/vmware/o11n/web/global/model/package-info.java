/**
 * Maps the empty prefix to no namespace, so this package's elements are written unqualified.
 */
@XmlSchema(xmlns = @XmlNs(prefix = "", namespaceURI = ""))
package com.vmware.o11n.web.global.model;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
