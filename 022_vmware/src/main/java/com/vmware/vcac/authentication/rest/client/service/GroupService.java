package com.vmware.vcac.authentication.rest.client.service;

import com.vmware.vcac.authentication.rest.client.service.support.GroupSearchCriteria;
import com.vmware.vcac.authentication.rest.client.service.support.PermissionFilter;
import com.vmware.vcac.authentication.rest.stubs.Group;
import com.vmware.vcac.authentication.rest.stubs.Type;
import com.vmware.vcac.authentication.rest.stubs.User;
import com.vmware.vcac.authentication.rest.stubs.UserGroupWrapper;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PrincipalId;
import com.vmware.vcac.platform.rest.data.Resources;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.util.Assert;

/**
 * REST client for tenant groups. Every URL template is relative and filled in order from the
 * trailing arguments, so the tenant name always comes first and ids follow in template order.
 */
public class GroupService extends AbstractService {
    private static final String GROUP_URL = "tenants/{tenantName}/groups/";
    private static final String PARENT_GROUP_URL = "tenants/{tenantName}/groups/{parentGroup}";
    private static final String PARENT_GROUP_USER_URL =
        "tenants/{tenantName}/groups/{parentGroupId}/users/{userId}";
    private static final String PARENT_GROUP_GROUP_URL =
        "tenants/{tenantName}/groups/{parentGroupId}/groups/{groupId}";
    private static final String GROUP_PARENTS_URL =
        "tenants/{tenantName}/groups/{groupId}/parents";
    /**
     * Public, unlike the other templates, so callers outside this class can build the same
     * group-users path.
     */
    public static final String GROUP_USERS_URL =
        "tenants/{tenantName}/groups/{groupId}/users";

    private static final String CRITERIA_REQUEST_PARAMETER = "criteria";
    private static final String DOMAIN_REQUEST_PARAMETER = "domain";
    private static final String PARENT_GROUP_REQUEST_PARAMETER = "parentGroup";
    private static final String GROUP_TYPE_PARAMETER = "groupType";

    public GroupService(RestClient restClient) {
        super(restClient);
    }

    /**
     * The shorter getGroups overloads pass null for each omitted filter, and prepareParameterMap
     * drops null filters, so they send no filter at all rather than an empty one.
     */
    public Set<Group> getGroups(String tenantName) {
        return getGroups(tenantName,null);
    }

    public Set<Group> getGroups(String tenantName, String criteria) {
        return getGroups(tenantName, criteria,null);
    }

    public Set<Group> getGroups(String tenantName, String criteria, String domain) {
        return getGroups(tenantName, criteria, domain,null);
    }

    public Set<Group> getGroups(String tenantName, String criteria, String domain, String parentGroup) {
        return getGroups(tenantName, criteria, domain, parentGroup, null) ;
    }

    /**
     * Sends no page request, so the result holds whatever single page the server returns by
     * default. Duplicates collapse in the returned set according to Group equality.
     */
    public Set<Group> getGroups(String tenantName, String criteria, String domain, String parentGroup, Type groupType) {

        final ParameterizedTypeReference<Resources<Group>> responseType = new
            ParameterizedTypeReference<Resources<Group>>() {};

        final Resources<Group> resources = this.get(GROUP_URL,
            (Pageable)null,
            responseType,
            prepareParameterMap(criteria, domain, parentGroup, groupType, null),
            new Object[] { tenantName });

        return new HashSet<Group>(resources.getContent());
    }

    /**
     * A parent group without a principal id is treated as no parent filter instead of failing.
     * This overload is the only one that can send the permission filter.
     */
    public Set<Group> getGroups(GroupSearchCriteria groupSearch) {
        String parentGroupId = null;
        if (groupSearch.getParentGroup() != null && groupSearch.getParentGroup().getPrincipalId() != null) {
            parentGroupId = groupSearch.getParentGroup().getPrincipalId().asString();
        }

        final Map<String, ?> parameterMap = prepareParameterMap(groupSearch.getCriteria(), groupSearch.getDomain(),
                parentGroupId, groupSearch.getGroupType(), groupSearch.getPermissionFilter());

        final ParameterizedTypeReference<Resources<Group>> responseType = new
                ParameterizedTypeReference<Resources<Group>>() {};

        final Resources<Group> resources = this.get(GROUP_URL, (Pageable)null, responseType, parameterMap, new Object[] { groupSearch.getTenantName() });

        return new HashSet<Group>(resources.getContent());
    }

   /**
    * Fails fast on a null id. The String overload below has no such check and sends whatever it is
    * given into the path.
    */
   public Group getGroup(String tenantName, PrincipalId principalId) {
      Assert.notNull(principalId, "Principal id cannot be null");
      return this.get(PARENT_GROUP_URL, Group.class, tenantName, principalId.asString());
   }

   public Group getGroup(String tenantName, String principalId) {
      return this.get(PARENT_GROUP_URL, Group.class, tenantName, principalId);
   }

    /**
     * Assigns a set of Groups and Users to a custom group.
     * @param tenantName - Must not be <code>null</code>.
     * @param parentGroup - Must not be <code>null</code> and its principalId must not be <code>null</code>.
     * @param groups - List of groups to be assigned to the parentGroup. At least a single value is required - groups or users.
     * @param users - List of users to be assigned to the parentGroup. At least a single value is required - groups or users.
     * @return the URL of the newly created resource.
     */
    public URI assignGroupsAndUsersToCustomGroup(String tenantName, Group parentGroup, List<Group> groups, List<User> users) {

        // Validation happens inside prepareWrapper before parentGroup is dereferenced, so a null
        // parent fails the assertion rather than throwing a NullPointerException.
        final UserGroupWrapper userGroupWrapper = prepareWrapper(parentGroup, groups, users);

        return this.post(PARENT_GROUP_URL, userGroupWrapper, tenantName, parentGroup.getPrincipalId().asString());
    }

    /**
     * Replaces the user and group associations in a group.
     * Any old ones will be removed.
     * @param tenantName - Must not be <code>null</code>.
     * @param parentGroup - Must not be <code>null</code> and its principalId must not be <code>null</code>.
     * @param groups - List of groups to be replace old ones. At least a single value required - groups or users.
     * @param users - List of users to be replace old ones. At least a single value required - groups or users.
     */
    public void replaceGroupsAndUsersInCustomGroup(String tenantName, Group parentGroup, List<Group> groups, List<User> users) {

        // PUT to the group resource replaces its membership, while
        // assignGroupsAndUsersToCustomGroup POSTs the same wrapper to add members.
        final UserGroupWrapper userGroupWrapper = prepareWrapper(parentGroup, groups, users);

        this.put(
            PARENT_GROUP_URL,
            userGroupWrapper,
            tenantName,
            parentGroup.getPrincipalId().asString());

    }

    /**
     * Saves a new custom group.
     * @param tenantName - Name of the tenant the group is being saved on
     * @param group - Group being saved. Must not be null.
     * @return The URL of the newly created resource.
     */
    public URI saveCustomGroup(String tenantName, Group group) {
        // Only the group is checked. The tenant name goes into the path unchecked.
        Assert.notNull(group, "Group cannot be null.");
        return this.post(GROUP_URL, group, tenantName);
    }

    /**
     * Assign a user to a group.
     * @param tenantName - Name of the tenant the assignment will be performed on.
     * @param user - User being assigned to the group. Must not be null.
     * @param parentGroup - Group that the user will be assigned to. Must not be null and its principal id must not be <code>null</code>.
     * @return the URL of the newly created resource.
     */
    public URI assignUserToGroup(String tenantName, User user, Group parentGroup) {
        Assert.notNull(user, "User cannot be null.");
        Assert.notNull(parentGroup, "Parent group cannot be null.");
        Assert.notNull(parentGroup.getPrincipalId(), "Group principal id cannot be null.");

        final UserGroupWrapper usersWrapper = new UserGroupWrapper();
        // Only the users list is filled; the wrapper's group list stays as the constructor left
        // it.
        usersWrapper.getUsers().addAll(Collections.singletonList(user));

        return this.post(
            PARENT_GROUP_URL,
            usersWrapper,
            tenantName,
            parentGroup.getPrincipalId().asString());
    }

    /**
     * Delete a previously created custom group.
     * @param tenantName - Name of the tenant the group is being deleted from.
     * @param customGroup - Custom group being deleted. Must not be null and its principal id must not be <code>null</code>.
     */
    public void deleteCustomGroup(String tenantName, Group customGroup) {
        Assert.notNull(customGroup, "Group cannot be null.");
        Assert.notNull(customGroup.getPrincipalId(), "Group princiapal id cannot be null.");
        // Deletes the whole group resource, not a membership. Use deleteUserFromGroup or
        // deleteSsoGroupFromGroup to remove a single member.
        this.delete(
            PARENT_GROUP_URL,
            tenantName,
            customGroup.getPrincipalId().asString());
    }

    /**
     * Remove the association between a user and a previously assigned group.
     * @param tenantName - Name of the tenant the group/user association is being removed
     * @param customGroup - Group being removed from user. Must not be null and its principal id must not be <code>null</code>.
     * @param user - User being deleted from custom group. Must not be null and its principal id must not be <code>null</code>.
     */
    public void deleteUserFromGroup(String tenantName, Group customGroup, User user) {

        Assert.notNull(customGroup, "Group cannot be null.");
        Assert.notNull(user, "User cannot be null.");
        Assert.notNull(customGroup.getPrincipalId(), "Group principal id cannot be null.");
        Assert.notNull(user.getPrincipalId(), "User principal id cannot be null.");

        this.delete(
            PARENT_GROUP_USER_URL,
            tenantName,
            customGroup.getPrincipalId().asString(),
            user.getPrincipalId().asString());

    }

    /**
     * Remove an SSO group from a custom group.
     * @param tenantName - Name of the tenant the custom group/SSO group assocoation is being removed.
     * @param customGroup - Custom group which the SSO group will be removed from.
     * @param ssoGroup - SSO group being removed from the custom group.
     *  Note: see PARENT_GROUP_GROUP_URL for the URL of the resource that is deleted.
     */
    public void deleteSsoGroupFromGroup(String tenantName, Group customGroup, Group ssoGroup) {
        Assert.notNull(customGroup, "Custom group cannot be null.");
        Assert.notNull(customGroup.getPrincipalId(), "Custom group's principal id cannot be null.");

        Assert.notNull(ssoGroup, "Sso group cannot be null.");
        Assert.notNull(ssoGroup.getPrincipalId(), "Sso group's principal id cannot be null.");

        this.delete(
            PARENT_GROUP_GROUP_URL,
            tenantName,
            customGroup.getPrincipalId().asString(),
            ssoGroup.getPrincipalId().asString());
    }

    /**
     * Update a custom group.
     * @param tenantName - Name of the tenant the custom group is being update on.
     * @param group - Custom group in its updated state. Must not be null and its principal id must not be <code>null</code>.
     */
    public void updateCustomGroup(String tenantName, Group group) {
        Assert.notNull(group, "Group cannot be null.");
        Assert.notNull(group.getPrincipalId(), "Group principal id cannot be null.");

        // adds the "simple" query parameter without a value
        final Map<String, Object> parameterMap = new HashMap<String, Object>(1);
        parameterMap.put("simple", null);

        // The query string is attached to the template before the path variables are filled;
        // tenant and id still bind to the template placeholders.
        final String uri = appendQueryParameters(PARENT_GROUP_URL, parameterMap);

        this.put(uri, group, tenantName, group.getPrincipalId().asString());
    }

    /**
     * Get a set of groups given a group type.
     * @param tenantName - Name of the tenant the group is being retrieved from.
     * @param groupType - The type of group being retrieved.
     * @param pageable - The paged request objects.
     * @return Groups of the given type.
     */
    public Set<Group> getGroupsByType(String tenantName, Type groupType, Pageable pageable) {
        final ParameterizedTypeReference<Resources<Group>> responseType = new
            ParameterizedTypeReference<Resources<Group>>() {};

        // Only the type filter is set. Criteria, domain, parent and permission filter are all null
        // and so are left out of the query.
        final Resources<Group> resources = this.get(
            GROUP_URL,
            pageable,
            responseType,
            prepareParameterMap(null, null, null, groupType, null),
            new Object[] { tenantName });

        return new HashSet<Group>(resources.getContent());
    }

    /**
     * Get the parents of a group.
     * @param tenantName - Name of the target tenant.
     * @param group - Group whose parents will be retrieved. Must not be null and its principal id must not be null.
     * @param pageable - The paged request objects.
     * @return Returns the parents of the group.
     */
    public Set<Group> getGroupParents(String tenantName, Group group, Pageable pageable) {
        Assert.notNull(group, "Group cannot be null.");
        Assert.notNull(group.getPrincipalId(), "Group principal id cannot be null.");

        final ParameterizedTypeReference<Resources<Group>> responseType = new
            ParameterizedTypeReference<Resources<Group>>() {};

        // No query map is given here, so this uses the path-variable-only form of get.
        final Resources<Group> resources = this.get(
            GROUP_PARENTS_URL,
            pageable,
            responseType,
            tenantName,
            group.getPrincipalId().asString());

        return new HashSet<Group>(resources.getContent());
    }

    /**
     * Get the users residing on a group.
     * @param tenantName - Name of the target tenant.
     * @param group - Group whose users will be retrieved. Must not be null and its principal id must not be null.
     * @param criteria - The search criteria for the users. Can be null.
     * @param pageable - The paged request objects.
     * @return Returns the users on the given group.
     */
    public Set<User> getUsersInGroup(String tenantName, Group group, String criteria, Pageable pageable) {

        Assert.notNull(group, "Group cannot be null.");
        Assert.notNull(group.getPrincipalId(), "Principal id cannot be null.");

        final ParameterizedTypeReference<Resources<User>> responseType = new
            ParameterizedTypeReference<Resources<User>>() {};

        // A null criteria becomes a null map rather than an empty one, so no criteria parameter is
        // sent.
        final Map<String, String> criteriaMap = criteria == null ? null :Collections.singletonMap(CRITERIA_REQUEST_PARAMETER, criteria);

        // The path variables go as an explicit Object array so they stay separate from the query
        // map argument.
        final Resources<User> resources = this.get(
            GROUP_USERS_URL,
            pageable,
            responseType,
            criteriaMap,
            new Object[] { tenantName, group.getPrincipalId().asString() });

        return new HashSet<User>(resources.getContent());
    }

    /**
     * Prepare a user/group wrapper for groups and users.
     */
    private UserGroupWrapper prepareWrapper(Group parentGroup, List<Group> groups, List<User> users) {

        // Null and empty lists count the same: neither is added. At least one of the two must be
        // non-empty, or the assertion fails before any request is made.
        boolean areGroupsProvided = groups != null && !groups.isEmpty();
        boolean areUsersProvided = users != null && !users.isEmpty();

        Assert.isTrue(areGroupsProvided || areUsersProvided, "Either groups or users must be provided.");
        // Parent checks come after the content check, so a call with no members and a null parent
        // reports the missing members first.
        Assert.notNull(parentGroup, "ParentGroup cannot be null.");
        Assert.notNull(parentGroup.getPrincipalId(), "Group principal id cannot be null.");

        final UserGroupWrapper userGroupWrapper = new UserGroupWrapper();

        if(areGroupsProvided) {
            userGroupWrapper.getGroups().addAll(groups);
        }
        if(areUsersProvided) {
            userGroupWrapper.getUsers().addAll(users);
        }

        return userGroupWrapper;
    }

    private Map<String, ?> prepareParameterMap(String criteria,
        String domain,
        String parentGroup,
        Type groupType,
        PermissionFilter permissionFilter) {

        // The sizing is only a hint; the map grows if more than three filters are set.
        final Map<String, Object> parameterMap = new HashMap<>(3);

        putParameterIfProvided(parameterMap, CRITERIA_REQUEST_PARAMETER, criteria);
        putParameterIfProvided(parameterMap, DOMAIN_REQUEST_PARAMETER, domain);
        putParameterIfProvided(parameterMap, PARENT_GROUP_REQUEST_PARAMETER, parentGroup);
        putParameterIfProvided(parameterMap, GROUP_TYPE_PARAMETER, groupType);
        // Unlike the other filters, this parameter name is written inline rather than held in a
        // constant.
        putParameterIfProvided(parameterMap, "permissionFiltered", permissionFilter);

        return parameterMap;
    }

}
