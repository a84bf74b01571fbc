/*
 * Converts a properties table to and from a delimited string. The private PropertiesWriter writes
 * each Hashtable entry as key, "#=#", type name, "#", then the value text. It joins entries with
 * "#+#" and wraps the whole in "#[#" and "#]#". Reading is delegated to the library's
 * PropertiesReader with a callback that turns each typed value into a REST model value through
 * ParameterValueFactory. An UnsupportedTypeException from either direction is rethrown as
 * ConvertorException naming the type.
 */
package com.vmware.o11n.web.common.model.parameters;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.type.Convertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Displayable;
import ch.dunes.model.type.PropertiesConvertor;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.common.model.Value;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlTransient
public class PropertiesObjectConvertor implements Convertor, Displayable {

    private static final Logger LOG = LoggerFactory.getLogger(PropertiesObjectConvertor.class);

    private static final String START = "#[#";

    private static final String END = "#]#";

    private static final String EQUAL = "#=#";

    private static final String SEP = "#+#";

    private static final String TYPESEP = "#";

    @Override
    public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {

        if (value == null) {
            return null;
        }

        // The callback only builds objects from strings; its write direction throws
        // UnsupportedOperationException if it is ever called.
        PropertiesConvertor.PropertiesReader reader = new PropertiesConvertor.PropertiesReader(factory, new TypeConverter.SharedObjectConvertor() {
            @Override
            public Object toObject(String type, String value, IObjectFactory factory, ConvertorContext cxt) throws ConvertorException, NumberFormatException, UnsupportedTypeException {
                return ParameterValueFactory.create(type, value);
            }

            @Override
            public String toString(String type, Object obj, ConvertorContext cxt) throws UnsupportedTypeException, ConvertorException {
                throw new UnsupportedOperationException();
            }
        });

        try {
            return reader.read(value, context);
        } catch (UnsupportedTypeException e) {
            throw new ConvertorException("Unable to convert Array, unknown type : " + e.getType(), e);
        }
    }

    @Override
    public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
        // Only a Hashtable is written; any other value is logged and replaced by the literal
        // "__NULL__" marker.
        if (value instanceof Hashtable<?, ?>) {
            @SuppressWarnings("unchecked")
            Hashtable<String, Object> table = (Hashtable<String, Object>) value;
            try {
                PropertiesWriter writer = new PropertiesWriter();
                writer.write(table, buffer, context);
            } catch (UnsupportedTypeException e) {
                throw new ConvertorException("Unable to convert Properties, unknown type : " + e.getType(), e);
            }
        } else {
            LOG.warn("Convertion error : " + value + " - " + value.getClass() + " Not a properties");
            buffer.append("__NULL__");
        }
    }

    /**
     * Both display overloads return the fixed word "Properties" whatever the value.
     */
    @Override
    public String toDisplayValue(String value) {
        return "Properties";
    }

    @Override
    public String toDisplayValue(Object value) {
        return "Properties";
    }

    private static class PropertiesWriter {

        /**
         * Example: entries a and b whose values report types T1 and T2 and text s1 and s2 give
         * "#[#a#=#T1#s1#+#b#=#T2#s2#]#", in Hashtable enumeration order rather than insertion
         * order; an empty table gives "#[##]#".
         */
        public void write(Hashtable<String, Object> table, StringBuffer buffer, ConvertorContext context) throws UnsupportedTypeException, ConvertorException {
            buffer.append(START);

            Enumeration<String> keys = table.keys();
            while (keys.hasMoreElements()) {
                String k = keys.nextElement();
                Object object = table.get(k);

                // Records the table as the referrer of each value in the shared context before
                // that value is written.
                context.addReference(object, table);

                // REST model values name their own type and serialize themselves for it; any other
                // object is typed and written by the shared TypeConverter.
                if (object instanceof Value) {
                    Value value = (Value) object;
                    String type = value.getObjectType();
                    buffer.append(k);
                    buffer.append(EQUAL);
                    buffer.append(type + TYPESEP);
                    buffer.append(value.serialize(type));

                    // Appending the separator only while keys remain puts it between entries and
                    // never after the last one.
                    if (keys.hasMoreElements()) {
                        buffer.append(SEP);
                    }

                } else {
                    String type = TypeConverter.getSharedConverter().getBestMatchingTypeForObject(object);
                    if (type == null) {
                        // Objects for which the shared converter finds no matching type are
                        // written under the generic "Any" type.
                        type = "Any";
                    }
                    buffer.append(k);
                    buffer.append(EQUAL);
                    buffer.append(type + TYPESEP);
                    TypeConverter.getSharedConverter().toString(buffer, type, object, context);

                    if (keys.hasMoreElements()) {
                        buffer.append(SEP);
                    }

                }
            }
            buffer.append(END);
        }
    }
}
