// Stand-in for the sign-on server's admin client API data type ExternalDomain.
package com.vmware.vim.sso.admin;

/**
 * An external (directory) domain: name, alias, server type, details and how the server binds to it.
 */
public class ExternalDomain {

    private final String _name;
    private final String _alias;
    private final Type _type;
    private final ExternalDomainDetails _details;
    private final AuthenticationDetails _authenticationDetails;

    public ExternalDomain(String name, String alias, Type type, ExternalDomainDetails details, AuthenticationDetails authenticationDetails) {
        _name = name;
        _alias = alias;
        _type = type;
        _details = details;
        _authenticationDetails = authenticationDetails;
    }

    public String getName() {
        return _name;
    }

    public String getAlias() {
        return _alias;
    }

    public Type getType() {
        return _type;
    }

    public ExternalDomainDetails getDetails() {
        return _details;
    }

    public AuthenticationDetails getAuthenticationDetails() {
        return _authenticationDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExternalDomain)) {
            return false;
        }
        ExternalDomain other = (ExternalDomain) o;
        return java.util.Objects.equals(_name, other._name)
            && java.util.Objects.equals(_alias, other._alias)
            && java.util.Objects.equals(_type, other._type)
            && java.util.Objects.equals(_details, other._details)
            && java.util.Objects.equals(_authenticationDetails, other._authenticationDetails);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_name, _alias, _type, _details, _authenticationDetails);
    }

    @Override
    public String toString() {
        return "ExternalDomain [" + "name=" + _name + ", " + "alias=" + _alias + ", " + "type=" + _type + ", " + "details=" + _details + ", " + "authenticationDetails=" + _authenticationDetails + "]";
    }

    /**
     * Kinds of directory servers.
     */
    public enum Type {
        ActiveDirectory, OpenLdap, NIS
    }

    /**
     * How the server binds to the directory.
     */
    public enum AuthenticationType {
        anonymous, password, reuseSession
    }

    /**
     * Bind type and user name.
     */
    public static final class AuthenticationDetails {

        private final AuthenticationType _authenticationType;
        private final String _username;

        public AuthenticationDetails(AuthenticationType authenticationType, String username) {
            _authenticationType = authenticationType;
            _username = username;
        }

        public AuthenticationType getAuthenticationType() {
            return _authenticationType;
        }

        public String getUsername() {
            return _username;
        }
    }
}
