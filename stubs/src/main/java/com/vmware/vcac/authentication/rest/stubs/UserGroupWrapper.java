// Stand-in for the identity service's users-and-groups request body.
package com.vmware.vcac.authentication.rest.stubs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Users and groups sent together to a custom group.
 */
public class UserGroupWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<User> users = new ArrayList<User>();
    private final List<Group> groups = new ArrayList<Group>();

    public UserGroupWrapper() {
    }

    public List<User> getUsers() {
        return users;
    }

    public List<Group> getGroups() {
        return groups;
    }
}
