// Stand-in for the SOAP binding reference to a server-side managed object.
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

/**
 * Names a managed object on a server: its type, its value (id) and optionally the server.
 */
public class ManagedObjectReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String value;
    private String serverGuid;

    public ManagedObjectReference() {
    }

    public ManagedObjectReference(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getServerGuid() {
        return serverGuid;
    }

    public void setServerGuid(String serverGuid) {
        this.serverGuid = serverGuid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ManagedObjectReference)) {
            return false;
        }
        ManagedObjectReference other = (ManagedObjectReference) o;
        return eq(type, other.type) && eq(value, other.value) && eq(serverGuid, other.serverGuid);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return "ManagedObjectReference: type = " + type + ", value = " + value + ", serverGuid = " + serverGuid;
    }
}
