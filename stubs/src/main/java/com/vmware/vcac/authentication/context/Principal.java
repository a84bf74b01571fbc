// Stand-in for the automation platform's security-context principal (local name and domain).
package com.vmware.vcac.authentication.context;

import java.io.Serializable;

/**
 * A user or group: local name and domain.
 */
public class Principal implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String localName;
    private final String domain;

    public Principal(String localName, String domain) {
        this.localName = localName;
        this.domain = domain;
    }

    public String getLocalName() {
        return localName;
    }

    public String getDomain() {
        return domain;
    }

    /** "localName@domain". */
    public String getName() {
        return domain == null ? localName : localName + "@" + domain;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Principal && getName().equalsIgnoreCase(((Principal) obj).getName());
    }

    @Override
    public int hashCode() {
        return getName().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
