package ch.dunes.web.webview;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LDAP user of a web view page, as seen by the page templates: display name and group
 * membership checks.
 */
public class User {

    private static final Logger log = LoggerFactory.getLogger(User.class);

    private final LdapUser ldapUser;

    private final WebviewPage page;

    public User(LdapUser ldapUser, WebviewPage page) {
        this.ldapUser = ldapUser;
        this.page = page;
    }

    public LdapUser getLdapUser() {
        return ldapUser;
    }

    /**
     * The display name of the user; the visitor user name when the LDAP user is unknown.
     */
    public String getDisplayName() {
        if (ldapUser != null && ldapUser.getDisplayName() != null) {
            return ldapUser.getDisplayName();
        }
        // Falls back to the page's user name; null when there is no page.
        return page == null ? null : page.getUsername();
    }

    /**
     * True when the user is a member (directly or through other groups) of the given LDAP group.
     */
    public boolean isMemberOfGroup(Object group) {
        // False when there is no LDAP user or the group is not an LdapElement.
        if (ldapUser == null || !(group instanceof LdapElement)) {
            // Only a non-null group of another type is logged; null is refused silently.
            if (!(group instanceof LdapElement) && group != null) {
                log.warn("Not an LDAP group : " + group);
            }
            return false;
        }
        return ldapUser.isMemberOf((LdapElement) group);
    }

    /**
     * True when the user is a member of at least one of the groups.
     */
    public boolean isMemberOfGroups(Object[] groups) {
        if (groups == null) {
            return false;
        }
        // Stops at the first group the user belongs to; an empty array gives false.
        for (Object group : groups) {
            if (isMemberOfGroup(group)) {
                return true;
            }
        }
        return false;
    }
}
