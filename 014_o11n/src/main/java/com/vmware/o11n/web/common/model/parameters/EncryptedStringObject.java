/*
 * A StringObject that differs only in its reported type, EncryptedString, which
 * ParameterValueFactory matches to build it.
 */
package com.vmware.o11n.web.common.model.parameters;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "encrypted-string")
@XmlAccessorType(XmlAccessType.FIELD)
public class EncryptedStringObject extends StringObject {

    @Override
    public String getObjectType() {
        return "EncryptedString";
    }

}
