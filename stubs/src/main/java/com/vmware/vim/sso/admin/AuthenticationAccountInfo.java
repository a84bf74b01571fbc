// Stand-in for the sign-on server's admin client API data type AuthenticationAccountInfo.
package com.vmware.vim.sso.admin;

/**
 * The account the server uses to reach the directory.
 */
public class AuthenticationAccountInfo {

    private final String _userName;
    private final String _spn;
    private final boolean _useMachineAccount;

    public AuthenticationAccountInfo(String userName, String spn, boolean useMachineAccount) {
        _userName = userName;
        _spn = spn;
        _useMachineAccount = useMachineAccount;
    }

    public String getUserName() {
        return _userName;
    }

    public String getSpn() {
        return _spn;
    }

    public boolean isUseMachineAccount() {
        return _useMachineAccount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AuthenticationAccountInfo)) {
            return false;
        }
        AuthenticationAccountInfo other = (AuthenticationAccountInfo) o;
        return java.util.Objects.equals(_userName, other._userName)
            && java.util.Objects.equals(_spn, other._spn)
            && java.util.Objects.equals(_useMachineAccount, other._useMachineAccount);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_userName, _spn, _useMachineAccount);
    }

    @Override
    public String toString() {
        return "AuthenticationAccountInfo [" + "userName=" + _userName + ", " + "spn=" + _spn + ", " + "useMachineAccount=" + _useMachineAccount + "]";
    }
}
