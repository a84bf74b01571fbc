// Stand-in for the SOAP core type model: a property of a managed-object type.
package com.vmware.vim.vmomi.core.types;

/**
 * A named property of a managed object, read with a Fetch request.
 */
public class ManagedProperty {

    private final String _name;
    private final VmodlType _type;

    public ManagedProperty(String name, VmodlType type) {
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
