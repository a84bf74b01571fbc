// Stand-in for the SOAP core type model: a managed-object (service interface) type.
package com.vmware.vim.vmomi.core.types;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The wire type of a managed-object interface; lists its methods.
 */
public class ManagedObjectType extends VmodlType {

    private final List<ManagedMethod> _methods;

    public ManagedObjectType(String wsdlName, Class<?> typeClass) {
        super(wsdlName, Kind.MANAGED_OBJECT, typeClass);
        List<ManagedMethod> methods = new ArrayList<ManagedMethod>();
        for (Method m : typeClass.getMethods()) {
            methods.add(new ManagedMethod(this, m));
        }
        _methods = Collections.unmodifiableList(methods);
    }

    /**
     * The managed method backing the given Java method, or null.
     */
    public ManagedMethod getManagedMethod(Method method) {
        for (ManagedMethod m : _methods) {
            if (m.getMethod().equals(method)) {
                return m;
            }
        }
        return null;
    }
}
