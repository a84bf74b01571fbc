// Stand-in for the SOAP core type model: a named, typed field written or read on the wire.
package com.vmware.vim.vmomi.core.types;

/**
 * A field of a SOAP message: element name and its type (null when any type is allowed).
 */
public class VmodlField {

    private final String _name;
    private final VmodlType _type;

    public VmodlField(String name, VmodlType type) {
        _name = name;
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public VmodlType getType() {
        return _type;
    }
}
