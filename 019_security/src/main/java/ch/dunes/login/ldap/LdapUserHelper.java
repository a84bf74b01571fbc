package ch.dunes.login.ldap;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

/**
 * Compares directory names the way a directory does.
 */
public final class LdapUserHelper {

    private LdapUserHelper() {
    }

    /**
     * Two names are the same when they parse to equal LDAP names (attribute types and values
     * compared without case or extra spaces). Names that are not LDAP names, such as
     * "domain\\user", are compared ignoring case.
     */
    public static boolean areTwoLdapElementsSame(String firstDn, String secondDn) {
        if (firstDn == null || secondDn == null) {
            // Two nulls are the same; a null never matches a name.
            return firstDn == secondDn;
        }
        if (firstDn.equalsIgnoreCase(secondDn)) {
            return true;
        }
        try {
            return new LdapName(firstDn).equals(new LdapName(secondDn));
        } catch (InvalidNameException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
