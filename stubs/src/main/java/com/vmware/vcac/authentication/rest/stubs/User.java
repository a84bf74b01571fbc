// Stand-in for the identity service's user data class.
package com.vmware.vcac.authentication.rest.stubs;

import java.io.Serializable;

import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * A user of the identity service.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private PrincipalId principalId;
    private String firstName;
    private String lastName;
    private String emailAddress;

    public PrincipalId getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(PrincipalId principalId) {
        this.principalId = principalId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof User && principalId != null && principalId.equals(((User) obj).principalId);
    }

    @Override
    public int hashCode() {
        return principalId == null ? 0 : principalId.hashCode();
    }
}
