// Stand-in for the SOAP core type model: a method of a managed-object type.
package com.vmware.vim.vmomi.core.types;

import java.lang.reflect.Method;

/**
 * One method of a managed-object type: its name, owner and Java method.
 */
public class ManagedMethod {

    private final ManagedObjectType _owner;
    private final Method _method;

    public ManagedMethod(ManagedObjectType owner, Method method) {
        _owner = owner;
        _method = method;
    }

    public String getName() {
        return _method.getName();
    }

    public ManagedObjectType getOwner() {
        return _owner;
    }

    public Method getMethod() {
        return _method;
    }

    @Override
    public String toString() {
        return _owner.getWsdlName() + "." + _method.getName();
    }
}
