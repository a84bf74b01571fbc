/*
 * Turns a type name and its text into the matching Value subclass, or null, by testing the type
 * against a fixed chain of names in order. Each chosen object parses the text with its own
 * deserialize. Array calls back into create for every element, so nested arrays recurse.
 */
package com.vmware.o11n.web.common.model.parameters;

import ch.dunes.model.type.Type;

import com.vmware.o11n.web.common.model.Value;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class ParameterValueFactory {

    /**
     * The first matching branch wins, so the null checks run before any type test. Empty text
     * yields null except for the types string and Text, checked case-sensitively: create("number",
     * "") gives null, create("string", "") gives an empty StringObject, create("String", "") gives
     * null. The __NULL__ marker yields null for every type.
     */
    public static Value create(String type, String stringValue) {

        if (stringValue == null) {
            return null;
        } else if ("".equals(stringValue) && !(type.equals("string") || type.equals("Text"))) {
            return null;
        } else if (stringValue.equals("__NULL__")){
            return null;
        } else if (type.startsWith("Array")) {
            Array arr = new Array();
            arr.deserialize(stringValue);
            return arr;
        } else if (type.equalsIgnoreCase("Properties")) {
            PropertiesObject str = new PropertiesObject();
            str.deserialize(stringValue);
            return str;
        } else if (type.equalsIgnoreCase("SecureString")) {
            SecureStringObject str = new SecureStringObject();
            str.setPlainText(false);
            str.deserialize(stringValue);
            return str;
        } else if (type.equalsIgnoreCase("EncryptedString")) {
            EncryptedStringObject str = new EncryptedStringObject();
            str.deserialize(stringValue);
            return str;
        } else if (type.equalsIgnoreCase("string") || type.equalsIgnoreCase("Text")
                || type.equalsIgnoreCase("Credential")) {

            StringObject str = new StringObject();
            str.deserialize(stringValue);
            return str;
        } else if (type.equalsIgnoreCase("number")) {
            NumberObject nbr = new NumberObject();
            nbr.deserialize(stringValue);
            return nbr;
        } else if (type.equalsIgnoreCase("Date")) {
            DateObject date = new DateObject();
            date.deserialize(stringValue);
            return date;            
        } else if (type.equalsIgnoreCase("boolean")) {
            BooleanObject bool = new BooleanObject();
            bool.deserialize(stringValue);
            return bool;            
        } else if (type.equalsIgnoreCase("MimeAttachment")){
            MimeAttachment mimeAttachment = new MimeAttachment();
            mimeAttachment.deserialize(stringValue);
            return mimeAttachment;
        } else if (type.equalsIgnoreCase("path")) {
            StringObject str = new StringObject();
            str.deserialize(stringValue);
            return str;
        } else if (Type.isCompositeType(type)) {
            CompositeObject composite = new CompositeObject(type);
            composite.deserialize(stringValue);
            return composite;
        } else if (type.equalsIgnoreCase("LdapUser") || type.equalsIgnoreCase("LdapGroup")) {
            return null;
        } else if (type.equalsIgnoreCase("Regexp")) {
            RegExObject regex = new RegExObject();
            regex.deserialize(stringValue);
            return regex;
        } else {
            // Any type that no branch above matches falls through to SDKObject.
            SDKObject sdkObj = new SDKObject();
            sdkObj.deserialize(stringValue);
            return sdkObj;
        }
    }
}
