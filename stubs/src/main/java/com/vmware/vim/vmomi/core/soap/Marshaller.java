// Stand-in for the SOAP core marshaller: writes binding values as SOAP elements by reflection.
package com.vmware.vim.vmomi.core.soap;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a value as an element named after the field: strings and primitives as text, managed
 * object references with their type attribute, arrays as repeated elements and data objects as
 * an element with xsi:type and one child per property (in the declared property order).
 */
public class Marshaller {

    private final VmodlTypeMap _typeMap;
    private final VmodlVersion _version;

    public Marshaller(VmodlTypeMap typeMap, VmodlVersion version) {
        _typeMap = typeMap;
        _version = version;
    }

    public void marshal(VmodlField field, Object value, XMLStreamWriter out)
            throws XMLStreamException, MarshallException {
        if (value == null) {
            return;
        }
        String name = field.getName();
        if (value.getClass().isArray()) {
            int len = Array.getLength(value);
            for (int i = 0; i < len; i++) {
                marshal(new VmodlField(name, null), Array.get(value, i), out);
            }
            return;
        }
        out.writeStartElement(name);
        if (value instanceof ManagedObjectReference) {
            ManagedObjectReference ref = (ManagedObjectReference) value;
            out.writeAttribute("type", ref.getType());
            if (ref.getServerGuid() != null) {
                out.writeAttribute("serverGuid", ref.getServerGuid());
            }
            out.writeCharacters(ref.getValue());
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character) {
            out.writeCharacters(String.valueOf(value));
        } else if (value instanceof Enum) {
            out.writeCharacters(((Enum<?>) value).name());
        } else if (value instanceof Calendar) {
            out.writeCharacters(com.vmware.vim.vmomi.core.soap.impl.CalendarHelper.formatXsdDateTime((Calendar) value));
        } else {
            VmodlType type = _typeMap.getEvdatixType(value.getClass());
            out.writeAttribute("xsi", Constants.XSI_NS, "type", type.getWsdlName());
            for (Field f : propertiesOf(value.getClass())) {
                try {
                    f.setAccessible(true);
                    marshal(new VmodlField(f.getName(), null), f.get(value), out);
                } catch (IllegalAccessException e) {
                    throw new MarshallException("Cannot read property " + f.getName(), e);
                }
            }
        }
        out.writeEndElement();
    }

    /**
     * The instance fields of a data class, superclass fields first, ordered as @propertyOrder says.
     */
    static List<Field> propertiesOf(Class<?> clazz) {
        List<Field> result = new ArrayList<Field>();
        if (clazz == null || clazz == Object.class) {
            return result;
        }
        result.addAll(propertiesOf(clazz.getSuperclass()));
        propertyOrder order = clazz.getAnnotation(propertyOrder.class);
        List<Field> own = new ArrayList<Field>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                own.add(f);
            }
        }
        if (order != null) {
            for (String p : order.value()) {
                for (Field f : own) {
                    if (f.getName().equals(p)) {
                        result.add(f);
                    }
                }
            }
            for (Field f : own) {
                if (!result.contains(f)) {
                    result.add(f);
                }
            }
        } else {
            result.addAll(own);
        }
        return result;
    }
}
