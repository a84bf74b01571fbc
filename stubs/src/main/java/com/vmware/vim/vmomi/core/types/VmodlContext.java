// Stand-in for the SOAP core type model: the process-wide binding context (registered packages).
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;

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

    /**
     * Registers binding packages. Throws IllegalArgumentException when all of them are already
     * registered, so a second identical initialisation is reported to the caller.
     */
    public static void initContext(String[] packages) {
        synchronized (CONTEXT._packages) {
            boolean added = false;
            for (String p : packages) {
                added |= CONTEXT._packages.add(p);
            }
            if (!added) {
                throw new IllegalArgumentException("Context already initialized for " + java.util.Arrays.toString(packages));
            }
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

    public Unmarshaller createUnmarshaller(VmodlVersion version) {
        return new Unmarshaller(VmodlTypeMap.Factory.getTypeMap(), version);
    }
}
