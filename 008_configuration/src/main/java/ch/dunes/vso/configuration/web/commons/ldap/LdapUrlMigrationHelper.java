/*
 * Returns the url unchanged unless needsChange finds an encoded separator after position 0, and
 * otherwise replaces every occurrence of one kind.
 */
package ch.dunes.vso.configuration.web.commons.ldap;

/**
 * Restores LDAP urls whose separating space before a following ldap: or ldaps: url
 * was saved as %20.
 */
public class LdapUrlMigrationHelper {

    public static String migrateLdapUrl(String ldapUrl) {
        if (!needsChange(ldapUrl)) {
            return ldapUrl;
        }
        String migratedUrl = ldapUrl;
        if (migratedUrl.indexOf("%20ldap:") > 0) {
            migratedUrl = migratedUrl.replace("%20ldap:", " ldap:");
        } else if (migratedUrl.indexOf("%20ldaps:") > 0) {
            migratedUrl = migratedUrl.replace("%20ldaps:", " ldaps:");
        }
        return migratedUrl;
    }

    private static boolean needsChange(String ldapUrl) {
        // Null gives false, so migrateLdapUrl returns null as is; a match at index 0 is not
        // counted.
        if ((ldapUrl != null)) {
            if (ldapUrl.indexOf("%20ldap:") > 0) {
                return true;
            }
            if (ldapUrl.indexOf("%20ldaps:") > 0) {
                return true;
            }
        }
        return false;
    }

}
