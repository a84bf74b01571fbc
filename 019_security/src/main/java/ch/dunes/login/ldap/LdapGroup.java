package ch.dunes.login.ldap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A directory group with its member users, its subgroups and the groups it belongs to.
 */
public class LdapGroup extends LdapElement {

    /**
     * Membership is kept in both directions: addUser and addSubgroup also update the other side.
     */
    private static final long serialVersionUID = 6042873615624478532L;

    private final List<LdapUser> users = new ArrayList<LdapUser>();
    private final List<LdapGroup> subgroups = new ArrayList<LdapGroup>();
    private final List<LdapGroup> parentGroups = new ArrayList<LdapGroup>();

    public LdapGroup(ILdapFactory factory) {
        super(factory);
    }

    @Override
    public String getName() {
        String name = getAttribute(getFactory() != null ? getFactory().getGroupNameTag() : null, "name");
        return name != null ? name : getCommonName();
    }

    public void addUser(LdapUser user) {
        if (user != null && !users.contains(user)) {
            users.add(user);
            // LdapUser.addGroup calls back into addUser; the user is already in the list by then,
            // so the contains check ends the loop.
            user.addGroup(this);
        }
    }

    public void addSubgroup(LdapGroup group) {
        if (group != null && !subgroups.contains(group)) {
            subgroups.add(group);
            if (!group.parentGroups.contains(this)) {
                // The parent link is set directly rather than through a method, so there is no
                // mutual call here.
                group.parentGroups.add(this);
            }
        }
    }

    /**
     * The groups this group is in, directly or through other groups.
     */
    public Collection<LdapGroup> getAllParentGroups() {
        Set<LdapGroup> result = new LinkedHashSet<LdapGroup>();
        collectParents(this, result);
        return result;
    }

    private static void collectParents(LdapGroup group, Set<LdapGroup> result) {
        for (LdapGroup parent : group.parentGroups) {
            // add is false for a group already collected, which stops the recursion on cycles and
            // on groups reached by two paths.
            if (result.add(parent)) {
                collectParents(parent, result);
            }
        }
    }

    @Override
    public boolean isMemberOf(LdapElement element) {
        if (super.isMemberOf(element)) {
            return true;
        }
        for (LdapGroup parent : getAllParentGroups()) {
            if (parent.equals(element)) {
                return true;
            }
        }
        return false;
    }
}
