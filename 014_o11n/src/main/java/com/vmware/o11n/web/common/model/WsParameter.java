/*
 * Carries one named, typed parameter across the XML boundary: a type string, a description, an
 * optional scope, an updated flag and a typed Value whose XML element name selects its concrete
 * class. The converting constructor fills every field from a Parameter, handing the value to
 * ParameterValueFactory and the scope mapping to WsParameterUtils. WsParameterUtils does the
 * reverse conversion and reads the updated flag. JAXB binds the fields directly, so the getters
 * and setters serve Java callers only.
 */
package com.vmware.o11n.web.common.model;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.parameters.Array;
import com.vmware.o11n.web.common.model.parameters.BooleanObject;
import com.vmware.o11n.web.common.model.parameters.CompositeObject;
import com.vmware.o11n.web.common.model.parameters.DateObject;
import com.vmware.o11n.web.common.model.parameters.EncryptedStringObject;
import com.vmware.o11n.web.common.model.parameters.MimeAttachment;
import com.vmware.o11n.web.common.model.parameters.NumberObject;
import com.vmware.o11n.web.common.model.parameters.ParameterValueFactory;
import com.vmware.o11n.web.common.model.parameters.PropertiesObject;
import com.vmware.o11n.web.common.model.parameters.RegExObject;
import com.vmware.o11n.web.common.model.parameters.SDKObject;
import com.vmware.o11n.web.common.model.parameters.SecureStringObject;
import com.vmware.o11n.web.common.model.parameters.StringObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(name = "parameter", propOrder = { "description", "value", "type", "name" })
@XmlRootElement(name = "parameter")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    // On write, JAXB picks the element name from the runtime class of value. On read, the element
    // name decides which class is created; for example, a number element yields a NumberObject.
    @XmlElements({
        @XmlElement(name = "sdk-object", type = SDKObject.class),
        @XmlElement(name = "string", type = StringObject.class),
        @XmlElement(name = "secure-string", type = SecureStringObject.class),
        @XmlElement(name = "properties", type = PropertiesObject.class),
        @XmlElement(name = "number", type = NumberObject.class),
        @XmlElement(name = "array", type = Array.class),
        @XmlElement(name = "mime-attachment", type = MimeAttachment.class),
        @XmlElement(name = "date", type = DateObject.class),
        @XmlElement(name = "boolean", type = BooleanObject.class),
        @XmlElement(name = "regex", type = RegExObject.class),
        @XmlElement(name = "composite", type = CompositeObject.class),
        @XmlElement(name = "encrypted-string", type = EncryptedStringObject.class)
    })
    private Value value;

    @XmlAttribute(name = "name")
    private String name;

    @XmlAttribute(name = "type")
    private String type;

    // The description goes through the UnsafeCharacterTrimmer adapter both when marshalling and
    // when unmarshalling XML, but not when set from Java.
    @XmlAttribute(name = "description")
    @XmlJavaTypeAdapter(value = UnsafeCharacterTrimmer.class)
    private String description;

    @XmlAttribute(name = "scope")
    private Scope scope;
    
    // Boolean wrapper, so an absent attribute reads as null; filterUpdatedParameters counts only
    // an explicit true.
    @XmlAttribute(name = "updated", required = false)
    private Boolean updated;

    @XmlEnum
    public static enum Scope {
        @XmlEnumValue("local")
        LOCAL("local"),
        
        @XmlEnumValue("token")
        TOKEN("token");

        /**
         * The same text appears in XML through XmlEnumValue and is used by fromString and
         * toString.
         */
        final public String xmlEnumValue;

        Scope(String value) {
            this.xmlEnumValue = value;
        }

        /**
         * Matches ignoring case, so "TOKEN" and "Token" both give TOKEN. A null or any other
         * string throws a RuntimeException instead of returning null.
         */
        static public Scope fromString(String type) {
            if (type != null) {
                for (Scope b : Scope.values()) {
                    if (type.equalsIgnoreCase(b.xmlEnumValue)) { return b; }
                }
            }
            throw new RuntimeException("Unsupported category type: " + type);
        }

        @Override
        public String toString() {
            return this.xmlEnumValue;
        }
    }

    public WsParameter() {
    }

    // The value is built from param.getType(), so ParameterValueFactory chooses the Value class
    // from the type string. The scope goes through computeScope, which keeps null as null.
    public WsParameter(Parameter param) {
        setType(param.getType());
        setName(param.getName());
        setDescription(param.getDescription());
        setValue(ParameterValueFactory.create(param.getType(),
                                              param.getValue()));
        setScope(WsParameterUtils.computeScope(param.getScope()));
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getUpdated() {
        return updated;
    }
    
    public void setUpdated(Boolean updated) {
        this.updated = updated;
    }
}
