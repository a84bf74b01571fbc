/*
 * Holds a list of parameter values and converts it to and from the text form that ArrayConvertor
 * reads and writes. serialize hands each element back to its own serialize through an anonymous
 * converter, so nested arrays and composites recurse. deserialize has ParameterValueFactory.create
 * build every element from its type and text. JAXB fills elements from child tags whose names pick
 * the concrete Value subclass. toObject returns the elements as an Object array and falls back to
 * the raw array kept by deserialize.
 */
package com.vmware.o11n.web.common.model.parameters;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.type.ArrayConvertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.web.common.model.Value;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "array")
@XmlAccessorType(XmlAccessType.FIELD)
public class Array<E extends Value> extends Value {
    
    /**
     * Each child tag name selects the Value subclass JAXB creates, so a number tag becomes a
     * NumberObject; nillable lets a nil child stand as a null entry.
     */
    @XmlElements(value = { 
            @XmlElement(name = "sdk-object", type = SDKObject.class, nillable = true), 
            @XmlElement(name = "string", type = StringObject.class, nillable = true), 
            @XmlElement(name = "secure-string", type = SecureStringObject.class, nillable = true),
            @XmlElement(name = "properties", type = PropertiesObject.class, nillable = true),
            @XmlElement(name = "number", type = NumberObject.class, nillable = true), 
            @XmlElement(name = "array", type = Array.class, nillable = true), 
            @XmlElement(name = "mime-attachment", type = MimeAttachment.class, nillable = true), 
            @XmlElement(name = "date", type = DateObject.class, nillable = true),
            @XmlElement(name = "boolean", type = BooleanObject.class, nillable = true),
            @XmlElement(name = "composite", type = CompositeObject.class, nillable = true),
            @XmlElement(name = "encrypted-string", type = EncryptedStringObject.class, nillable = true),
            })
    private List<E> elements;

    /**
     * Set only by deserialize, as the raw array the reader returned; it stays null on objects
     * built through JAXB or setElements, so toObject reads the elements list when one is set.
     */
    @XmlTransient
    private Object[] arrayValues;
    
    public List<E> getElements() {
        return elements;
    }

    public void setElements(List<E> elements) {
        this.elements = elements;
    }
        
    /**
     * Returns the element type after the Array/ prefix, matched without regard to case:
     * "Array/string" gives "string" and "array/Date" gives "Date". A type that is not an array, or
     * that lacks the slash prefix, gives null, and serialize passes that null to the writer as the
     * element type.
     */
    private String getElementsType(String type) {
        if (Type.isArray(type) && type.toLowerCase().startsWith("Array/".toLowerCase())) {
            return type.substring("Array/".length());
        }
        
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String serialize(String arrayType) {
        
        String elementType = getElementsType(arrayType);
        
        // The anonymous converter is only used for writing, so its toObject refuses work; toString
        // delegates to the element's own serialize with the type the writer supplies.
        ArrayConvertor.ArrayWriter writer = new ArrayConvertor.ArrayWriter(new TypeConverter.SharedObjectConvertor() {
            
            @Override
            public String toString(String type, Object obj, ConvertorContext cxt) throws ConvertorException,
                    UnsupportedTypeException {
                Value paramValue = (Value) obj;
                return paramValue.serialize(type);
            }

            // Prefers the element's own reported type and falls back to the shared converter's
            // best match when the element is not a Value or reports null, as a CompositeObject
            // built without a type does.
            public String toTypedString(Object obj, ConvertorContext cxt) throws ConvertorException, UnsupportedTypeException {
                String type = null; 
                
                if (obj instanceof Value) {
                     type = ((Value)obj).getObjectType();
                }
                
                if ( type == null ) {
                    TypeConverter converter = TypeConverter.getSharedConverter();
                    type = converter.getBestMatchingTypeForObjectSafe(obj);                    
                }
                
                return Type.toTypedStringRepresentation(type, toString(type, obj, cxt));
            }

            public Object toObject(String type, String value, IObjectFactory factory, ConvertorContext cxt)
                    throws ConvertorException, NumberFormatException, UnsupportedTypeException {
                throw new UnsupportedOperationException("Not implemented!");
            }
        }, elementType);
        
        StringBuffer buffer = new StringBuffer();
        ConvertorContext ctx = new ConvertorContext();
         
        try { 
            // A null list is written as an empty array, so an array that XML left without children
            // still serializes.
            if ( elements == null ) {
                writer.write(new Object[0], buffer, ctx, this);            
            } else {
                writer.write(elements.toArray(), buffer, ctx, this);
            }            
        } catch ( Exception e ) { 
            // IllegalArgumentException, such as a composite element missing a property id, passes
            // through unchanged; every other failure is wrapped in RestApiException.
            if ( e instanceof IllegalArgumentException ) {
                throw (IllegalArgumentException)e; 
            } else {
                throw new RestApiException(e);
            }
        }
        
        return buffer.toString();
    }
    
    @Override
    public String serialize() {
        // Array/Any makes getElementsType hand the element type Any to the writer.
        return serialize("Array/Any");
    }

    @Override
    public void deserialize(String value) {
        // An empty string leaves elements and arrayValues as they were, so empty input does not
        // clear an existing list.
        if (value.equals("")) {
            return;
        }
                 
        // The reader's first argument is null and toString refuses work, since this converter is
        // only used for reading; each element comes from ParameterValueFactory.create, which
        // returns null for blanks, the __NULL__ marker or Ldap types.
        ArrayConvertor.ArrayReader reader = new ArrayConvertor.ArrayReader(null, new TypeConverter.SharedObjectConvertor() {
            
            @Override
            public Object toObject(String type, String value, IObjectFactory factory, ConvertorContext cxt)
                    throws ConvertorException, NumberFormatException, UnsupportedTypeException {
                return ParameterValueFactory.create(type, value);
            }

            @Override
            public String toString(String type, Object obj, ConvertorContext cxt) {
                throw new UnsupportedOperationException("Not implemented");
            }
        });
        
        try {
            // The raw array is stored before it is copied into a new list; a failure in either
            // step surfaces as RestApiException.
            arrayValues = (Object[]) reader.read(value, null);
            setElements(convertToParameterValues(arrayValues));
        } catch (Exception e) {
            throw new RestApiException(e);
        }
    }
    
    private List<E> convertToParameterValues(Object[] values) {
        // The list is sized to the input, and entries keep their order, with null entries left in
        // place.
        ArrayList<E> retValue = new ArrayList<E>(values.length);
        
        for ( Object obj : values ) {
            retValue.add((E)obj);
        }
            
        return retValue;
    } 

    @Override
    public String getObjectType() {
        return "Array";
    }
    
    @Override
    public Object toObject() {
        // After deserialize both fields are set and the list wins, so the raw array is returned
        // only while elements is null; with neither set the result is null.
        return elements == null ? arrayValues : elements.toArray();
    }
}
