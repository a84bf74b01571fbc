// Stand-in for the SOAP core type model: the registry of wire types by class and by wire name.
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Finds the wire type of a binding class, or of a wire name among the classes seen so far and the
 * packages registered with {@link VmodlContext#initContext(String[])}.
 */
public class VmodlTypeMap {

    private final ConcurrentMap<Class<?>, VmodlType> _byClass = new ConcurrentHashMap<Class<?>, VmodlType>();
    private final ConcurrentMap<String, VmodlType> _byName = new ConcurrentHashMap<String, VmodlType>();

    public VmodlType getEvdatixType(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        VmodlType type = _byClass.get(clazz);
        if (type == null) {
            type = createType(clazz);
            _byClass.putIfAbsent(clazz, type);
            _byName.putIfAbsent(type.getWsdlName(), type);
        }
        return type;
    }

    public VmodlType getEvdatixType(String wsdlName) {
        if (wsdlName == null) {
            return null;
        }
        VmodlType type = _byName.get(wsdlName);
        if (type != null) {
            return type;
        }
        if ("string".equals(wsdlName) || "xsd:string".equals(wsdlName)) {
            return getEvdatixType(String.class);
        }
        // Look for a class of that simple name, whose wire name is the one asked for, in the
        // registered binding packages.
        for (String pkg : VmodlContext.getContext().getPackages()) {
            try {
                Class<?> c = Class.forName(pkg + "." + wsdlName, false, VmodlTypeMap.class.getClassLoader());
                VmodlType found = getEvdatixType(c);
                if (wsdlName.equals(found.getWsdlName())) {
                    return found;
                }
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return null;
    }

    private static VmodlType createType(Class<?> clazz) {
        wsdlName name = clazz.getAnnotation(wsdlName.class);
        String wsdl = name != null ? name.value() : clazz.getSimpleName();
        if (clazz.isInterface() && ManagedObject.class.isAssignableFrom(clazz)) {
            return new ManagedObjectType(wsdl, clazz);
        }
        if (clazz == String.class) {
            return new VmodlType("string", VmodlType.Kind.STRING, clazz);
        }
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class) {
            return new VmodlType(clazz.getSimpleName().toLowerCase(), VmodlType.Kind.PRIMITIVE, clazz);
        }
        if (clazz.isArray()) {
            return new VmodlType("ArrayOf" + createType(clazz.getComponentType()).getWsdlName(), VmodlType.Kind.ARRAY, clazz);
        }
        if (clazz == ManagedObjectReference.class) {
            return new VmodlType("ManagedObjectReference", VmodlType.Kind.MOREF, clazz);
        }
        if (MethodFault.class.isAssignableFrom(clazz)) {
            return new VmodlType(wsdl, VmodlType.Kind.FAULT, clazz);
        }
        if (clazz.isEnum()) {
            return new VmodlType(wsdl, VmodlType.Kind.ENUM, clazz);
        }
        if (clazz == Object.class) {
            return new VmodlType("anyType", VmodlType.Kind.ANY, clazz);
        }
        return new VmodlType(wsdl, VmodlType.Kind.DATA_OBJECT, clazz);
    }

    /**
     * Access to the shared type map.
     */
    public static class Factory {

        private static final VmodlTypeMap INSTANCE = new VmodlTypeMap();

        public static VmodlTypeMap getTypeMap() {
            return INSTANCE;
        }
    }
}
