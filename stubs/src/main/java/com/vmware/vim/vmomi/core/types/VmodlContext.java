// Stand-in for the SOAP core type model: the process-wide binding context (registered packages).
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.vmomi.core.soap.Marshaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the binding packages registered by the process and creates marshallers.
 */
public final class VmodlContext {

    private static final VmodlContext CONTEXT = new VmodlContext();

    private final Set<String> _packages = new LinkedHashSet<String>();

    private VmodlContext() {
    }

    private boolean _initialized;

    /**
     * Registers binding packages. A later call that registers nothing new throws
     * IllegalArgumentException: the context is already set up.
     */
    public static void initContext(String[] packages) {
        synchronized (CONTEXT._packages) {
            boolean added = false;
            for (String p : packages) {
                added |= CONTEXT._packages.add(p);
            }
            if (!added && CONTEXT._initialized) {
                throw new IllegalArgumentException("Context already initialized for " + java.util.Arrays.toString(packages));
            }
            CONTEXT._initialized = true;
        }
    }

    public static VmodlContext getContext() {
        return CONTEXT;
    }

    public List<String> getPackages() {
        synchronized (_packages) {
            return Collections.unmodifiableList(new ArrayList<String>(_packages));
        }
    }

    public Marshaller createMarshaller(VmodlVersion version) {
        return new Marshaller(VmodlTypeMap.Factory.getTypeMap(), version);
    }
}
