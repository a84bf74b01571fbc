// Stand-in for the SOAP core type model: a wire type and its kind.
package com.vmware.vim.vmomi.core.types;

/**
 * A type known to the binding: its wire name, its kind and the Java class behind it.
 */
public class VmodlType {

    /**
     * Kinds of wire types.
     */
    public enum Kind {
        STRING, PRIMITIVE, DATA_OBJECT, MANAGED_OBJECT, FAULT, ENUM, MOREF, ARRAY, ANY
    }

    private final String _wsdlName;
    private final Kind _kind;
    private final Class<?> _typeClass;

    public VmodlType(String wsdlName, Kind kind, Class<?> typeClass) {
        _wsdlName = wsdlName;
        _kind = kind;
        _typeClass = typeClass;
    }

    public String getWsdlName() {
        return _wsdlName;
    }

    public Kind getKind() {
        return _kind;
    }

    public Class<?> getTypeClass() {
        return _typeClass;
    }

    @Override
    public String toString() {
        return _kind + ":" + _wsdlName;
    }
}
