// Stand-in for the automation platform's security-context subtenant (business group).
package com.vmware.vcac.authentication.context;

import java.io.Serializable;

/**
 * A subtenant of the current tenant, identified by its id.
 */
public class Subtenant implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public Subtenant(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Subtenant && (id == null ? ((Subtenant) obj).id == null : id.equals(((Subtenant) obj).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
