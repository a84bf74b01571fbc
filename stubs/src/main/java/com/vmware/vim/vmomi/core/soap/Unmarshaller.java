// Stand-in for the SOAP core unmarshaller: reads SOAP elements back into binding values by reflection.
package com.vmware.vim.vmomi.core.soap;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.lang.reflect.Field;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the element the reader stands on: an element with xsi:type naming a data class becomes an
 * instance of it (children set on the fields of the same name), one with a type attribute becomes a
 * managed object reference, and any other element gives its text.
 */
public class Unmarshaller {

    private final VmodlTypeMap _typeMap;
    private final VmodlVersion _version;

    public Unmarshaller(VmodlTypeMap typeMap, VmodlVersion version) {
        _typeMap = typeMap;
        _version = version;
    }

    public Object unmarshal(VmodlField field, XMLStreamReader in) throws XMLStreamException, UnmarshallException {
        String xsiType = in.getAttributeValue(Constants.XSI_NS, "type");
        String moType = in.getAttributeValue(null, "type");
        if (xsiType != null) {
            int pos = xsiType.indexOf(':');
            VmodlType type = _typeMap.getEvdatixType(pos >= 0 ? xsiType.substring(pos + 1) : xsiType);
            if (type != null && type.getKind() == VmodlType.Kind.DATA_OBJECT) {
                return readObject(type.getTypeClass(), in);
            }
        }
        String text = in.getElementText();
        if (moType != null) {
            return new ManagedObjectReference(moType, text);
        }
        return text;
    }

    private Object readObject(Class<?> clazz, XMLStreamReader in) throws XMLStreamException, UnmarshallException {
        Object obj;
        try {
            obj = clazz.newInstance();
        } catch (Exception e) {
            throw new UnmarshallException("Cannot create " + clazz.getName(), e);
        }
        while (in.next() != XMLStreamConstants.END_ELEMENT) {
            if (in.getEventType() != XMLStreamConstants.START_ELEMENT) {
                continue;
            }
            String name = in.getLocalName();
            Object value = unmarshal(null, in);
            Field f = findField(clazz, name);
            if (f == null) {
                continue;
            }
            try {
                f.setAccessible(true);
                f.set(obj, convert(value, f.getType()));
            } catch (IllegalAccessException e) {
                throw new UnmarshallException("Cannot set property " + name, e);
            }
        }
        return obj;
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> target) throws UnmarshallException {
        if (value == null || target.isInstance(value)) {
            return value;
        }
        String s = String.valueOf(value);
        if (target == int.class || target == Integer.class) {
            return Integer.valueOf(s);
        } else if (target == long.class || target == Long.class) {
            return Long.valueOf(s);
        } else if (target == boolean.class || target == Boolean.class) {
            return Boolean.valueOf(s);
        } else if (target == String.class) {
            return s;
        }
        throw new UnmarshallException("Cannot convert " + value.getClass().getName() + " to " + target.getName());
    }
}
