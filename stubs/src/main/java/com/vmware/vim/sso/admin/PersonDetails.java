// Stand-in for the sign-on server's admin client API data type PersonDetails.
package com.vmware.vim.sso.admin;

/**
 * Names, mail and description of a person user.
 */
public class PersonDetails {

    private final String _firstName;
    private final String _lastName;
    private final String _emailAddress;
    private final String _description;
    private final String _userPrincipalName;

    private PersonDetails(Builder builder) {
        _firstName = builder._firstName;
        _lastName = builder._lastName;
        _emailAddress = builder._emailAddress;
        _description = builder._description;
        _userPrincipalName = builder._userPrincipalName;
    }

    public String getFirstName() {
        return _firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public String getDescription() {
        return _description;
    }

    public String getUserPrincipalName() {
        return _userPrincipalName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PersonDetails)) {
            return false;
        }
        PersonDetails other = (PersonDetails) o;
        return java.util.Objects.equals(_firstName, other._firstName)
            && java.util.Objects.equals(_lastName, other._lastName)
            && java.util.Objects.equals(_emailAddress, other._emailAddress)
            && java.util.Objects.equals(_description, other._description)
            && java.util.Objects.equals(_userPrincipalName, other._userPrincipalName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_firstName, _lastName, _emailAddress, _description, _userPrincipalName);
    }

    @Override
    public String toString() {
        return "PersonDetails [" + "firstName=" + _firstName + ", " + "lastName=" + _lastName + ", " + "emailAddress=" + _emailAddress + ", " + "description=" + _description + ", " + "userPrincipalName=" + _userPrincipalName + "]";
    }

    /**
     * Builds person details field by field.
     */
    public static final class Builder {

        private String _firstName;
        private String _lastName;
        private String _emailAddress;
        private String _description;
        private String _userPrincipalName;

        public Builder() {
        }

        public Builder setFirstName(String firstName) {
            _firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            _lastName = lastName;
            return this;
        }

        public Builder setEmailAddress(String emailAddress) {
            _emailAddress = emailAddress;
            return this;
        }

        public Builder setDescription(String description) {
            _description = description;
            return this;
        }

        public Builder setUserPrincipalName(String userPrincipalName) {
            _userPrincipalName = userPrincipalName;
            return this;
        }

        public PersonDetails createPersonDetails() {
            return new PersonDetails(this);
        }
    }
}
