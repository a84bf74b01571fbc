// Stand-in for the automation platform's security-context tenant.
package com.vmware.vcac.authentication.context;

import java.io.Serializable;

/**
 * A tenant, identified by its name.
 */
public class Tenant implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public Tenant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Tenant && (name == null ? ((Tenant) obj).name == null
                : name.equalsIgnoreCase(((Tenant) obj).name));
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
