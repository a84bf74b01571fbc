// Stand-in for the sign-on server's SOAP binding data type SsoAdminPersonDetails.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Names, mail and description of a person user.
 */
@wsdlName("SsoAdminPersonDetails")
@data
@propertyOrder({"description", "emailAddress", "firstName", "lastName", "userPrincipalName"})
public class PersonDetails extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public String description;
    public String emailAddress;
    public String firstName;
    public String lastName;
    public String userPrincipalName;

    public PersonDetails() {
    }

    public PersonDetails(String description, String emailAddress, String firstName, String lastName, String userPrincipalName) {
        this.description = description;
        this.emailAddress = emailAddress;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userPrincipalName = userPrincipalName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserPrincipalName() {
        return this.userPrincipalName;
    }

    public void setUserPrincipalName(String userPrincipalName) {
        this.userPrincipalName = userPrincipalName;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.PersonDetails:\n" + "description = " + this.description + ",\n" + "emailAddress = " + this.emailAddress + ",\n" + "firstName = " + this.firstName + ",\n" + "lastName = " + this.lastName + ",\n" + "userPrincipalName = " + this.userPrincipalName + "\ninherited from " + super.toString();
    }
}
