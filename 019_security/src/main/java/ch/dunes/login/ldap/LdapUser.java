package ch.dunes.login.ldap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A directory user with the groups it belongs to.
 */
public class LdapUser extends LdapElement {

    private static final long serialVersionUID = -1735628440936114529L;

    private final List<LdapGroup> groups = new ArrayList<LdapGroup>();

    public LdapUser(ILdapFactory factory) {
        super(factory);
    }

    public void addGroup(LdapGroup group) {
        if (group != null && !groups.contains(group)) {
            groups.add(group);
            // addUser calls back here; since the group was added first, the contains check stops
            // the loop.
            group.addUser(this);
        }
    }

    /**
     * The groups the user is directly in.
     */
    public Collection<LdapGroup> getGroups() {
        // Returns the live list, so callers see later additions; adding through it sets no back
        // link in the group.
        return groups;
    }

    /**
     * The direct groups and every group they are in.
     */
    public Collection<LdapGroup> getAllGroups() {
        Set<LdapGroup> result = new LinkedHashSet<LdapGroup>();
        // LinkedHashSet keeps first-found order (each direct group, then its ancestors) and drops
        // groups shared through common parents.
        for (LdapGroup group : groups) {
            result.add(group);
            result.addAll(group.getAllParentGroups());
        }
        return result;
    }

    @Override
    public boolean isMemberOf(LdapElement element) {
        if (super.isMemberOf(element)) {
            return true;
        }
        for (LdapGroup group : getAllGroups()) {
            if (group.equals(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the login name is this user's principal name, account name, user id or common
     * name, ignoring case. "DOMAIN\name" and "name@domain" also match on the bare name against the
     * account name and user id.
     */
    public boolean isMatchingLoginName(String loginName) {
        if (loginName == null) {
            return false;
        }
        String userId = getAttribute(getFactory() != null ? getFactory().getUserIdTag() : null, "uid");
        String[] candidates = new String[] {getProperties().getProperty("userPrincipalName"),
                getProperties().getProperty("sAMAccountName"), userId, getCommonName()};
        for (String candidate : candidates) {
            if (candidate != null && candidate.equalsIgnoreCase(loginName)) {
                return true;
            }
        }
        // Strips a domain on either side, e.g. "DOMAIN\name@realm" gives "name".
        String bareName = loginName;
        int backslash = bareName.indexOf('\\');
        if (backslash >= 0) {
            bareName = bareName.substring(backslash + 1);
        }
        int at = bareName.indexOf('@');
        if (at >= 0) {
            bareName = bareName.substring(0, at);
        }
        // Nothing was stripped, so the full name was already compared above.
        if (bareName.equals(loginName)) {
            return false;
        }
        // The bare name is tried only against the account name and user id, not the principal or
        // common name.
        String accountName = getProperties().getProperty("sAMAccountName");
        return (accountName != null && accountName.equalsIgnoreCase(bareName))
                || (userId != null && userId.equalsIgnoreCase(bareName));
    }
}
