/*
 * Converts between the XML-facing WsParameter and the SDK Parameter in both directions and maps
 * the two Scope enums onto each other. Inbound, createParameter picks a value path by the exact
 * type string. Secure and encrypted types, single or as arrays, are run through the shared
 * TypeConverter, while every other type is serialized by its own Value. The array paths rewrite
 * the contained StringObject values in place, so the WsParameter passed in is changed. Checked
 * converter errors surface as RestApiException.
 */
package com.vmware.o11n.web.common.model;

import ch.dunes.model.IArgument;
import ch.dunes.model.dunes.EncryptedString;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.web.common.model.parameters.Array;
import com.vmware.o11n.web.common.model.parameters.EncryptedStringObject;
import com.vmware.o11n.web.common.model.parameters.SecureStringObject;
import com.vmware.o11n.web.common.model.parameters.StringObject;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/**
 * XmlTransient keeps this helper class out of the JAXB type mapping.
 */
@XmlTransient
public class WsParameterUtils {

    /**
     * Keeps input order and size, and a null list yields an empty list. Each element needs a type,
     * since createParameter calls equals on it.
     */
    public static List<Parameter> toParameters(List<WsParameter> wsParams) {
        List<Parameter> result = new ArrayList<Parameter>();
        
        if (wsParams != null) {
            for (WsParameter wsParam : wsParams) {
                result.add(createParameter(wsParam));
            }
        }
        return result;
    }

    /**
     * Collects the names of parameters whose updated flag is true; null and false are skipped.
     * Example: flags true, null and false on a, b and c give [a].
     */
    public static List<String> filterUpdatedParameters(List<WsParameter> parameters) {
        List<String> updatedParameters = new ArrayList<String>();
        if (parameters != null) {
            for (WsParameter parameter : parameters) {
                if (parameter.getUpdated() != null && parameter.getUpdated()) {
                    updatedParameters.add(parameter.getName());
                }
            }
        }
        return updatedParameters;
    }
    
    /**
     * Wraps each Parameter with the converting constructor in order; null input gives an empty
     * list.
     */
    public static List<WsParameter> toWsParameters(List<Parameter> params) {
        List<WsParameter> result = new ArrayList<WsParameter>();

        if (params != null) {
            for (Parameter param : params) {
                WsParameter wsParam = new WsParameter(param);
                result.add(wsParam);
            }
        }
        return result;
    }

    /**
     * The type checks are exact and case-sensitive, so Array/SecureString takes its own path apart
     * from SecureString; the type must be non-null.
     */
    private static Parameter createParameter(WsParameter wsParam) {
        Parameter param = new Parameter();
        param.setType(wsParam.getType());
        param.setName(wsParam.getName());
        param.setScope(computeScope(wsParam.getScope()));
        String value = null;
        String type = wsParam.getType();
        try {
            if (type.equals("SecureString")) {
                value = getSecureValue(wsParam);
            } else if (type.equals("EncryptedString")) {
                value = getEncryptedValue(wsParam);
            } else if (type.equals("Array/SecureString")) {
                value = getSecureArrayValue(wsParam);
            } else if (type.equals("Array/EncryptedString")) {
                value = getEncryptedArrayValue(wsParam);
            } else {
                value = getVCOStringValue(wsParam);             
            }           
        } catch (UnsupportedTypeException e) {
            throw new RestApiException(e.getMessage(), e);
        } catch (ConvertorException e) {
            throw new RestApiException(e.getMessage(), e);
        }           
        param.setValue(value);

        return param;
    }

    private static String getEncryptedArrayValue(WsParameter wsParam)
                  throws UnsupportedTypeException, ConvertorException
    {
        // The value is cast to Array for the Array/EncryptedString type. A null value or null
        // element list gives null.
        Array values = (Array)wsParam.getValue();
        if (values == null || values.getElements() == null) {
            return null;
        }
            
        // Each non-null element that is not already an EncryptedStringObject is treated as a
        // StringObject: its text is wrapped in EncryptedString, converted to its string form and
        // written back into that element. The final serialization then sees the converted strings.
        for (Object obj : values.getElements()) {
            // A fresh buffer for each element keeps one element's converted text out of the next
            // one.
            StringBuffer sb = new StringBuffer();
            if (obj != null && !(obj instanceof EncryptedStringObject)) {
                StringObject valueObj = (StringObject) obj;
                EncryptedString encryptedValue = new EncryptedString(valueObj.getValue());
                TypeConverter.getSharedConverter().toString(sb, "EncryptedString", encryptedValue, null);
                valueObj.setValue(sb.toString());
            }       
        }
        return getVCOStringValue(wsParam); 
    }
    
    private static String getEncryptedValue(WsParameter wsParam) 
                            throws UnsupportedTypeException, ConvertorException
    {
        // Serializes first; if that gives null there is nothing to encrypt.
        String value = getVCOStringValue(wsParam);
        if (value == null) {
            return null;
        }       
        
        Value wsValue = wsParam.getValue();
        
        StringBuffer sb = new StringBuffer();
        // Only a value that is not already an EncryptedStringObject is converted, so an already
        // encrypted value is returned as serialized rather than encrypted twice.
        if (wsValue != null && !(wsValue instanceof EncryptedStringObject)) {
            EncryptedString encryptedString = new EncryptedString(value);
            TypeConverter.getSharedConverter().toString(sb, "EncryptedString", encryptedString, null);
            return sb.toString();
        }
        
        return value;       
    }
    
    private static String getSecureArrayValue(WsParameter wsParam)
                  throws UnsupportedTypeException, ConvertorException
    {
        Array values = (Array)wsParam.getValue();
        if (values == null || values.getElements() == null) {
            return null;
        }
        for (Object obj : values.getElements()) {
            StringBuffer sb = new StringBuffer();
            // Elements judged plain text are converted through the SecureString type and written
            // back into the same StringObject before the whole array is serialized.
            if (isPlainText((Value)obj)) {
                StringObject valueObj = (StringObject) obj;
                TypeConverter.getSharedConverter().toString(sb, "SecureString", valueObj.getValue(), null);
                valueObj.setValue(sb.toString());
            }
        }
        return getVCOStringValue(wsParam);  
    }

    private static String getSecureValue(WsParameter wsParam) 
                            throws UnsupportedTypeException, ConvertorException
    {
        String value = getVCOStringValue(wsParam);
        if (value == null) {
            return null;
        }
        
        StringBuffer sb = new StringBuffer();
        Value wsValue = wsParam.getValue();
        // A value that is already secure is returned as serialized; only plain text is converted
        // through the SecureString type.
        if (isPlainText(wsValue)) { 
            TypeConverter.getSharedConverter().toString(sb, "SecureString", value, null);
            return sb.toString();
        }
        
        return value;       
    }
    
    /**
     * True for anything that is not a SecureStringObject, including null, since instanceof is
     * false for null. A SecureStringObject answers through its own isPlainText. Example: a
     * StringObject gives true.
     */
    private static boolean isPlainText(Value value) {
        return !(value instanceof SecureStringObject) || ((SecureStringObject)(value)).isPlainText();
    }

    private static String getVCOStringValue(WsParameter param) {
        return getVCOStringValue(param, param.getType());
    }

    /**
     * Delegates to Value.serialize(type). The base Value ignores type and calls serialize(), but
     * subclasses may override it.
     */
    private static String getVCOStringValue(WsParameter param, String type) {
        Value val = param.getValue();
        if (val == null) {
            return null;
        }
        
        return val.serialize(type);
    }
    
    /**
     * Maps the SDK scope to WsParameter.Scope one for one. Null stays null, and any other
     * IArgument.Scope constant raises IllegalArgumentException.
     */
    public static WsParameter.Scope computeScope(IArgument.Scope scope) {
        if (scope == null) {
            return null;
        }
        if (scope.equals(IArgument.Scope.LOCAL)) {
            return WsParameter.Scope.LOCAL;
        } else if (scope.equals(IArgument.Scope.TOKEN)) {
            return WsParameter.Scope.TOKEN;
        }
        throw new IllegalArgumentException("Unexpected scope: " + scope);
    }
    
    /**
     * The inverse of the other overload, with the same null and unmapped handling, so a round trip
     * through both returns the original scope.
     */
    public static IArgument.Scope computeScope(WsParameter.Scope scope) {
        if (scope == null) {
            return null;
        }
        if (scope.equals(WsParameter.Scope.LOCAL)) {
            return IArgument.Scope.LOCAL;
        } else if (scope.equals(WsParameter.Scope.TOKEN)) {
            return IArgument.Scope.TOKEN;
        }
        throw new IllegalArgumentException("Unexpected scope: " + scope);
    }    
}
