// Stand-in for the automation platform's REST principal id (name@domain).
package com.vmware.vcac.platform.rest.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A user or group identity: name and domain.
 */
@XmlType(name = "principalId")
@XmlAccessorType(XmlAccessType.FIELD)
public class PrincipalId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String domain;

    public PrincipalId() {
    }

    public PrincipalId(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /** "name@domain", or just the name when there is no domain. */
    public String asString() {
        return domain == null || domain.isEmpty() ? name : name + "@" + domain;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PrincipalId)) {
            return false;
        }
        PrincipalId other = (PrincipalId) obj;
        return asString() == null ? other.asString() == null : asString().equalsIgnoreCase(other.asString());
    }

    @Override
    public int hashCode() {
        String s = asString();
        return s == null ? 0 : s.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
