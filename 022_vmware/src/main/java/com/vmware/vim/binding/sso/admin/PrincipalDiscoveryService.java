/*
 * Declares a remote query contract for finding person users, solution users and groups, along with
 * the two data types it passes around. Every operation is declared as a pair that shares one
 * wsdlName. The asynchronous form returns void and delivers its value through a trailing Future
 * parameter. The blocking form returns the value directly and declares checked exceptions that
 * match the fault names listed on the asynchronous form. Only the asynchronous forms carry the
 * version, privilege and parameter-name annotations, so metadata edits belong there. Most list
 * queries take a SearchCriteria and an int limit, and the combined queries return one SearchResult
 * with a separate array per principal kind.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.sso.fault.InvalidPrincipalFault;
import com.vmware.vim.binding.sso.fault.NoPermission;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.sso.version.version1_5;
import com.vmware.vim.binding.sso.version.version2;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.map;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/*
 *
 * Find people user, solution user and group
 *
 */
@managed
@versionClass(version1.class)
@wsdlName("SsoAdminPrincipalDiscoveryService")
public interface PrincipalDiscoveryService extends ManagedObject {

/**
 * Asynchronous lookup, added at version1_5 rather than version1. It sends a PrincipalId together
 * with a separate boolean isGroup parameter and completes _result with a PrincipalId.
 */
@versionClass(version1_5.class)
@wsdlName("Lookup")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void lookup(
        @name("id")
        @versionClass(version1_5.class)
        PrincipalId id,
        @name("isGroup")
        @versionClass(version1_5.class)
        boolean isGroup,
        @optional
        Future<PrincipalId> _result);

/**
 * Blocking twin of the lookup above, with the same wire name and no Future. Its three declared
 * exceptions mirror the asynchronous fault list, and the result is marked optional, so a caller
 * should be ready for an absent value.
 */
@wsdlName("Lookup")
@optional
PrincipalId lookup(
        PrincipalId id,
        boolean isGroup)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

//--- Search person user apis -------
@versionClass(version1.class)
@wsdlName("FindPersonUser")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findPersonUser(
        @name("userId")
        @versionClass(version1.class)
        PrincipalId userId,
        @optional
        Future<PersonUser> _result);

/**
 * Blocking form of FindPersonUser: it takes the same PrincipalId and returns a single PersonUser
 * marked optional, so no match may come back as an absent result.
 */
@wsdlName("FindPersonUser")
@optional
PersonUser findPersonUser(
        PrincipalId userId)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * Self query with no argument besides the Future. It needs Sso.Self.Administer instead of
 * System.Read, lists InvalidPrincipalFault but not NoPermission among its faults, and its Future
 * is not marked optional.
 */
@versionClass(version1_5.class)
@wsdlName("FindSelfPersonUser")
@privilege("Sso.Self.Administer")
@faults({
    "SsoFaultInvalidPrincipalFault",
    "SsoFaultNotAuthenticated",
    "SsoFaultInvalidCredentials",
})
void findSelfPersonUser(
        Future<PersonUser> _result);

/**
 * Blocking self query whose PersonUser return, unlike most single lookups here, is not marked
 * optional. Its exceptions match the three faults above, with NoPermission absent.
 */
@wsdlName("FindSelfPersonUser")
PersonUser findSelfPersonUser()
        throws
            InvalidPrincipalFault,
            NotAuthenticated,
            InvalidCredentials;

//--- Search solution user apis -------
@versionClass(version1.class)
@wsdlName("FindSolutionUser")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findSolutionUser(
        @name("userName")
        @versionClass(version1.class)
        String userName,
        @optional
        Future<SolutionUser> _result);

/**
 * Blocking solution-user lookup that takes a plain String name rather than a PrincipalId. The
 * optional marker lets a missing user surface as an absent result.
 */
@wsdlName("FindSolutionUser")
@optional
SolutionUser findSolutionUser(
        String userName)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * Certificate-DN lookup tagged with the Sso.AdminServer.Administer privilege, which differs from
 * the System.Read used by the neighbouring lookups.
 */
@versionClass(version1.class)
@wsdlName("FindSolutionUserByCertDN")
@privilege("Sso.AdminServer.Administer")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findSolutionUserByCertDN(
        @name("certDN")
        @versionClass(version1.class)
        String certDN,
        @optional
        Future<SolutionUser> _result);

/**
 * Blocking counterpart of FindSolutionUserByCertDN that declares the same three exceptions as the
 * fault list above.
 */
@wsdlName("FindSolutionUserByCertDN")
@optional
SolutionUser findSolutionUserByCertDN(
        String certDN)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

//--- Search user apis -------
@versionClass(version1.class)
@wsdlName("FindUser")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findUser(
        @name("userId")
        @versionClass(version1.class)
        PrincipalId userId,
        @optional
        Future<User> _result);

/**
 * Blocking findUser returns the User type rather than PersonUser or SolutionUser, and the result
 * is optional.
 */
@wsdlName("FindUser")
@optional
User findUser(
        PrincipalId userId)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

//------- Search Group apis ---
@versionClass(version1.class)
@wsdlName("FindGroup")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findGroup(
        @name("groupId")
        @versionClass(version1.class)
        PrincipalId groupId,
        @optional
        Future<Group> _result);

/**
 * Blocking group lookup by PrincipalId that returns one optional Group.
 */
@wsdlName("FindGroup")
@optional
Group findGroup(
        PrincipalId groupId)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;


//-------- List API ----------------

@versionClass(version1.class)
@wsdlName("FindPersonUsers")
@privilege("System.Read")
@list
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findPersonUsers(
        @name("criteria")
        @versionClass(version1.class)
        SearchCriteria criteria,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<PersonUser[]> _result);

/**
 * Blocking list search: criteria carries a searchString and a domain (see SearchCriteria), and
 * limit is a plain int on which this declaration puts no range. The array result is optional.
 */
@wsdlName("FindPersonUsers")
@optional
PersonUser[] findPersonUsers(
        SearchCriteria criteria,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindPersonUsersByName has exactly the same parameters and result type as FindPersonUsers. The
 * two differ only in the wire operation they name, so each wsdlName must stay matched to its own
 * method.
 */
@versionClass(version1.class)
@wsdlName("FindPersonUsersByName")
@privilege("System.Read")
@list
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findPersonUsersByName(
        @name("criteria")
        @versionClass(version1.class)
        SearchCriteria criteria,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<PersonUser[]> _result);

/**
 * Blocking form of FindPersonUsersByName, with the same three exceptions as FindPersonUsers.
 */
@wsdlName("FindPersonUsersByName")
@optional
PersonUser[] findPersonUsersByName(
        SearchCriteria criteria,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * Solution-user list search that takes a bare searchString instead of a SearchCriteria, so no
 * domain can be passed to it.
 */
@versionClass(version1.class)
@wsdlName("FindSolutionUsers")
@privilege("System.Read")
@list
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findSolutionUsers(
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<SolutionUser[]> _result);

/**
 * Blocking form of FindSolutionUsers, which returns an optional SolutionUser array.
 */
@wsdlName("FindSolutionUsers")
@optional
SolutionUser[] findSolutionUsers(
        String searchString,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindUsers takes the same criteria and limit pair as FindPersonUsers but returns the broader User
 * array.
 */
@versionClass(version1.class)
@wsdlName("FindUsers")
@privilege("System.Read")
@list
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findUsers(
        @name("criteria")
        @versionClass(version1.class)
        SearchCriteria criteria,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<User[]> _result);

/**
 * Blocking form of FindUsers, which declares the usual three exceptions.
 */
@wsdlName("FindUsers")
@optional
User[] findUsers(
        SearchCriteria criteria,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

//-------- User / group account apis --------------
@versionClass(version2.class)
@wsdlName("FindUserAccount")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findUserAccount(
        @name("userName")
        @versionClass(version2.class)
        String userName,
        Future<SearchResult> _result);

/**
 * Blocking FindUserAccount, a version2 operation, returns a whole SearchResult rather than a
 * single user. Neither its Future nor this return is marked optional.
 */
@wsdlName("FindUserAccount")
SearchResult findUserAccount(
        String userName)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindGroupAccount, also version2, takes a group name but returns a single optional Group rather
 * than a SearchResult.
 */
@versionClass(version2.class)
@wsdlName("FindGroupAccount")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findGroupAccount(
        @name("groupName")
        @versionClass(version2.class)
        String groupName,
        @optional
        Future<Group> _result);

/**
 * Blocking form of FindGroupAccount.
 */
@wsdlName("FindGroupAccount")
@optional
Group findGroupAccount(
        String groupName)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

//-------- Groups search apis ---------------
@versionClass(version1.class)
@wsdlName("FindGroups")
@privilege("System.Read")
@list
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findGroups(
        @name("criteria")
        @versionClass(version1.class)
        SearchCriteria criteria,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<Group[]> _result);

/**
 * Blocking group list search with the same criteria and limit pair as the user searches.
 */
@wsdlName("FindGroups")
@optional
Group[] findGroups(
        SearchCriteria criteria,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindGroupsByName shares FindGroups' parameters and result type, so only the wire name tells the
 * two apart.
 */
@versionClass(version1.class)
@wsdlName("FindGroupsByName")
@privilege("System.Read")
@list
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findGroupsByName(
        @name("criteria")
        @versionClass(version1.class)
        SearchCriteria criteria,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<Group[]> _result);

/**
 * Blocking form of FindGroupsByName.
 */
@wsdlName("FindGroupsByName")
@optional
Group[] findGroupsByName(
        SearchCriteria criteria,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

//-------- Find all
@versionClass(version1.class)
@wsdlName("Find")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void find(
        @name("criteria")
        @versionClass(version1.class)
        SearchCriteria criteria,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        Future<SearchResult> _result);

/**
 * Blocking Find returns one SearchResult covering all three principal kinds. Unlike the
 * single-kind list searches, the result is not marked optional.
 */
@wsdlName("Find")
SearchResult find(
        SearchCriteria criteria,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindByName has the same signature as Find and differs only in its wire name.
 */
@versionClass(version1.class)
@wsdlName("FindByName")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findByName(
        @name("criteria")
        @versionClass(version1.class)
        SearchCriteria criteria,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        Future<SearchResult> _result);

/**
 * Blocking form of FindByName, which returns a SearchResult that is not marked optional.
 */
@wsdlName("FindByName")
SearchResult findByName(
        SearchCriteria criteria,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;


//--------- Members search APIs --------------

@versionClass(version1.class)
@wsdlName("FindUsersInGroup")
@privilege("System.Read")
@list
@faults({
    "SsoFaultInvalidPrincipalFault",
    "SsoFaultNotAuthenticated",
    "SsoFaultInvalidCredentials",
})
void findUsersInGroup(
        @name("groupId")
        @versionClass(version1.class)
        PrincipalId groupId,
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<User[]> _result);

/**
 * Blocking FindUsersInGroup, whose exceptions mirror its asynchronous fault list:
 * InvalidPrincipalFault is added and NoPermission is absent, unlike the member searches that
 * follow.
 */
@wsdlName("FindUsersInGroup")
@optional
User[] findUsersInGroup(
        PrincipalId groupId,
        String searchString,
        int limit)
        throws
            InvalidPrincipalFault,
            NotAuthenticated,
            InvalidCredentials;

/**
 * Each member search from here through FindGroupsByNameInGroup takes a group identifier, a
 * searchString and a limit, and lists all four faults, including NoPermission.
 */
@versionClass(version1.class)
@wsdlName("FindPersonUsersByNameInGroup")
@privilege("System.Read")
@list
@faults({
    "SsoFaultInvalidPrincipalFault",
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findPersonUsersByNameInGroup(
        @name("groupId")
        @versionClass(version1.class)
        PrincipalId groupId,
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<PersonUser[]> _result);

/**
 * Blocking form that declares four exceptions, in the same order as its fault list.
 */
@wsdlName("FindPersonUsersByNameInGroup")
@optional
PersonUser[] findPersonUsersByNameInGroup(
        PrincipalId groupId,
        String searchString,
        int limit)
        throws
            InvalidPrincipalFault,
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindPersonUsersInGroup has the same signature as FindPersonUsersByNameInGroup; only the wire
 * name differs.
 */
@versionClass(version1.class)
@wsdlName("FindPersonUsersInGroup")
@privilege("System.Read")
@list
@faults({
    "SsoFaultInvalidPrincipalFault",
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findPersonUsersInGroup(
        @name("groupId")
        @versionClass(version1.class)
        PrincipalId groupId,
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<PersonUser[]> _result);

/**
 * Blocking form of FindPersonUsersInGroup.
 */
@wsdlName("FindPersonUsersInGroup")
@optional
PersonUser[] findPersonUsersInGroup(
        PrincipalId groupId,
        String searchString,
        int limit)
        throws
            InvalidPrincipalFault,
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindSolutionUsersInGroup identifies the group by a String groupName instead of the PrincipalId
 * used by the other member searches, so callers must pass the name form.
 */
@versionClass(version1.class)
@wsdlName("FindSolutionUsersInGroup")
@privilege("System.Read")
@list
@faults({
    "SsoFaultInvalidPrincipalFault",
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findSolutionUsersInGroup(
        @name("groupName")
        @versionClass(version1.class)
        String groupName,
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<SolutionUser[]> _result);

/**
 * Blocking form, which takes the String groupName first.
 */
@wsdlName("FindSolutionUsersInGroup")
@optional
SolutionUser[] findSolutionUsersInGroup(
        String groupName,
        String searchString,
        int limit)
        throws
            InvalidPrincipalFault,
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * Group-in-group search that takes a PrincipalId, a searchString and a limit, and returns an
 * optional Group array.
 */
@versionClass(version1.class)
@wsdlName("FindGroupsInGroup")
@privilege("System.Read")
@list
@faults({
    "SsoFaultInvalidPrincipalFault",
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findGroupsInGroup(
        @name("groupId")
        @versionClass(version1.class)
        PrincipalId groupId,
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<Group[]> _result);

/**
 * Blocking form of FindGroupsInGroup.
 */
@wsdlName("FindGroupsInGroup")
@optional
Group[] findGroupsInGroup(
        PrincipalId groupId,
        String searchString,
        int limit)
        throws
            InvalidPrincipalFault,
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindGroupsByNameInGroup has the same signature as FindGroupsInGroup; the wire name alone tells
 * them apart.
 */
@versionClass(version1.class)
@wsdlName("FindGroupsByNameInGroup")
@privilege("System.Read")
@list
@faults({
    "SsoFaultInvalidPrincipalFault",
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findGroupsByNameInGroup(
        @name("groupId")
        @versionClass(version1.class)
        PrincipalId groupId,
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<Group[]> _result);

/**
 * Blocking form of FindGroupsByNameInGroup.
 */
@wsdlName("FindGroupsByNameInGroup")
@optional
Group[] findGroupsByNameInGroup(
        PrincipalId groupId,
        String searchString,
        int limit)
        throws
            InvalidPrincipalFault,
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

//------- Direct Parent groups search
@versionClass(version1.class)
@wsdlName("FindDirectParentGroups")
@privilege("System.Read")
@list
@faults({
    "SsoFaultInvalidPrincipalFault",
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findDirectParentGroups(
        @name("principalId")
        @versionClass(version1.class)
        PrincipalId principalId,
        @optional
        @list
        Future<Group[]> _result);

/**
 * Blocking parent-group query: it takes a PrincipalId without any search string or limit and
 * returns an optional Group array.
 */
@wsdlName("FindDirectParentGroups")
@optional
Group[] findDirectParentGroups(
        PrincipalId principalId)
        throws
            InvalidPrincipalFault,
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindNestedParentGroups names its parameter userId, whereas FindDirectParentGroups uses
 * principalId. Both pass a PrincipalId and share the same fault list.
 */
@versionClass(version1.class)
@wsdlName("FindNestedParentGroups")
@privilege("System.Read")
@list
@faults({
    "SsoFaultInvalidPrincipalFault",
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findNestedParentGroups(
        @name("userId")
        @versionClass(version1.class)
        PrincipalId userId,
        @optional
        @list
        Future<Group[]> _result);

/**
 * Blocking form of FindNestedParentGroups, which declares four exceptions.
 */
@wsdlName("FindNestedParentGroups")
@optional
Group[] findNestedParentGroups(
        PrincipalId userId)
        throws
            InvalidPrincipalFault,
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

//------- lockout users
@versionClass(version1.class)
@wsdlName("FindLockedUsers")
@privilege("System.Read")
@list
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findLockedUsers(
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<PersonUser[]> _result);

/**
 * Blocking form of FindLockedUsers, which takes a searchString and a limit but no domain.
 */
@wsdlName("FindLockedUsers")
@optional
PersonUser[] findLockedUsers(
        String searchString,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

//------- Disabled users
@versionClass(version1.class)
@wsdlName("FindDisabledPersonUsers")
@privilege("System.Read")
@list
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findDisabledPersonUsers(
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @name("limit")
        @versionClass(version1.class)
        int limit,
        @optional
        @list
        Future<PersonUser[]> _result);

/**
 * Blocking form of FindDisabledPersonUsers, with the same parameters as FindLockedUsers.
 */
@wsdlName("FindDisabledPersonUsers")
@optional
PersonUser[] findDisabledPersonUsers(
        String searchString,
        int limit)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindDisabledSolutionUsers is the only search here that takes a searchString but no limit
 * parameter.
 */
@versionClass(version1.class)
@wsdlName("FindDisabledSolutionUsers")
@privilege("System.Read")
@list
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findDisabledSolutionUsers(
        @name("searchString")
        @versionClass(version1.class)
        String searchString,
        @optional
        @list
        Future<SolutionUser[]> _result);

/**
 * Blocking form that takes only the searchString.
 */
@wsdlName("FindDisabledSolutionUsers")
@optional
SolutionUser[] findDisabledSolutionUsers(
        String searchString)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

/**
 * FindRegisteredExternalIDPUser, added at version2, resolves a PrincipalId to a single optional
 * PersonUser under System.Read.
 */
@versionClass(version2.class)
@wsdlName("FindRegisteredExternalIDPUser")
@privilege("System.Read")
@faults({
    "SsoFaultNotAuthenticated",
    "SsoFaultNoPermission",
    "SsoFaultInvalidCredentials",
})
void findRegisteredExternalIDPUser(
        @name("userId")
        @versionClass(version2.class)
        PrincipalId userId,
        @optional
        Future<PersonUser> _result);


/**
 * Blocking form of FindRegisteredExternalIDPUser.
 */
@wsdlName("FindRegisteredExternalIDPUser")
@optional
PersonUser findRegisteredExternalIDPUser(
        PrincipalId userId)
        throws
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

@versionClass(version2.class)
@wsdlName("GetImplicitGroupNames")
@privilege("System.Anonymous")
@map
@faults({
    "SsoFaultInvalidCredentials",
})
void getImplicitGroupNames(
        @map
        Future<String[]> _result);

/**
 * The blocking form declares only InvalidCredentials, matching the single fault above, and its
 * array result is not marked optional.
 */
@wsdlName("GetImplicitGroupNames")
String[] getImplicitGroupNames()
        throws
            InvalidCredentials;

/**
 * Search result.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminPrincipalDiscoveryServiceSearchResult")
@data
@propertyOrder({"personUsers", "solutionUsers", "groups", })
public static class SearchResult extends DynamicDataImpl {
   // SearchResult is the combined answer returned by Find, FindByName and FindUserAccount.
   // @propertyOrder lists its three fields in declaration order, and the fixed serialVersionUID
   // keeps serialized forms compatible only while it stays unchanged.
   private static final long serialVersionUID = 1L;

   // Matching person user objects
   public PersonUser[] personUsers;

   // Matching solution user objects
   public SolutionUser[] solutionUsers;

   // Matching group objects
   public Group[] groups;

   // The no-arg constructor leaves all three arrays null. Any of them may also be absent after a
   // query, since each getter is marked optional.
   @SuppressWarnings("unused")
   public SearchResult() {
   }

   // Stores the given array references as they are, without copying, so later changes to a
   // caller's array show through this object.
   public SearchResult(PersonUser[] personUsers, SolutionUser[] solutionUsers,
         Group[] groups) {
      // Runs the DynamicDataImpl no-arg constructor before any field is assigned.
      super();
      this.personUsers = personUsers;
      this.solutionUsers = solutionUsers;
      this.groups = groups;
   }

   /**
    * Get the Matching person user objects.
    */
   @list
   @optional
   @versionClass(version1.class)
   public PersonUser[] getPersonUsers() {
      // Returns the stored array itself, not a copy. The field is also public, so code can read or
      // replace it without going through this getter or its setter.
      return this.personUsers;
   }
   /**
    * Set the Matching person user objects.
    */
   @list
   @optional
   @versionClass(version1.class)
   public void setPersonUsers(PersonUser[] personUsers) {
      // Replaces the reference as given; a null argument is stored as is.
      this.personUsers = personUsers;
   }

   /**
    * Get the Matching solution user objects.
    */
   @list
   @optional
   @versionClass(version1.class)
   public SolutionUser[] getSolutionUsers() {
      // Returns the shared solution-user array reference, which may be null.
      return this.solutionUsers;
   }
   /**
    * Set the Matching solution user objects.
    */
   @list
   @optional
   @versionClass(version1.class)
   public void setSolutionUsers(SolutionUser[] solutionUsers) {
      // Stores the reference without copying; null is accepted.
      this.solutionUsers = solutionUsers;
   }

   /**
    * Get the Matching group objects.
    */
   @list
   @optional
   @versionClass(version1.class)
   public Group[] getGroups() {
      // Returns the shared group array reference, which may be null.
      return this.groups;
   }
   /**
    * Set the Matching group objects.
    */
   @list
   @optional
   @versionClass(version1.class)
   public void setGroups(Group[] groups) {
      // Stores the reference without copying; null is accepted.
      this.groups = groups;
   }

   /**
    * Return the contents of this object in a human-readable form.
    * @return the contents of this object in a human-readable form.
    */
   public String toString() {
      // The capacity of 120 is only an initial size; the builder grows if the text runs longer.
      StringBuilder objString = new StringBuilder(120);
      objString.append("com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService.SearchResult");
      objString.append(":\n");
      objString.append("personUsers = ");
      // Appending an array uses Object.toString, so the output shows the array's type and identity
      // hash rather than its elements, and a null field prints as null. The same holds for the two
      // arrays below.
      objString.append(this.personUsers);
      objString.append(",\n");
      objString.append("solutionUsers = ");
      objString.append(this.solutionUsers);
      objString.append(",\n");
      objString.append("groups = ");
      objString.append(this.groups);
      // The superclass text comes last, after a line break, so this class's own fields are listed
      // first.
      objString.append("\ninherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}

/**
 * SearchCriteria
 */
@versionClass(version1.class)
@wsdlName("SsoAdminPrincipalDiscoveryServiceSearchCriteria")
@data
@propertyOrder({"searchString", "domain", })
public static class SearchCriteria extends DynamicDataImpl {
   // SearchCriteria bundles the search text and domain sent by every criteria-based query. As with
   // SearchResult, the fixed serialVersionUID governs serialized compatibility.
   private static final long serialVersionUID = 1L;

   // String to search
   public String searchString;

   // Domain to restrict search to
   public String domain;

   // The no-arg constructor leaves both searchString and domain null until setters or direct field
   // writes fill them.
   @SuppressWarnings("unused")
   public SearchCriteria() {
   }

   // Takes the search text first and the domain second, matching the @propertyOrder listed on the
   // class.
   public SearchCriteria(String searchString, String domain) {
      // Runs the DynamicDataImpl no-arg constructor before either field is set.
      super();
      this.searchString = searchString;
      this.domain = domain;
   }

   /**
    * Get the String to search.
    */
   @versionClass(version1.class)
   public String getSearchString() {
      // Returns the public field directly, which may be null.
      return this.searchString;
   }
   /**
    * Set the String to search.
    */
   @versionClass(version1.class)
   public void setSearchString(String searchString) {
      // Overwrites the search text; null is stored as is.
      this.searchString = searchString;
   }

   /**
    * Get the Domain to restrict search to.
    */
   @versionClass(version1.class)
   public String getDomain() {
      // Returns the domain field directly, which may be null.
      return this.domain;
   }
   /**
    * Set the Domain to restrict search to.
    */
   @versionClass(version1.class)
   public void setDomain(String domain) {
      // Overwrites the domain; null is stored as is.
      this.domain = domain;
   }

   /**
    * Return the contents of this object in a human-readable form.
    * @return the contents of this object in a human-readable form.
    */
   public String toString() {
      // The capacity of 80 is only an initial size hint for the builder.
      StringBuilder objString = new StringBuilder(80);
      objString.append("com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService.SearchCriteria");
      objString.append(":\n");
      objString.append("searchString = ");
      // Strings are appended as they are, and a null value prints as null.
      objString.append(this.searchString);
      objString.append(",\n");
      objString.append("domain = ");
      objString.append(this.domain);
      // The superclass text is appended after both fields, following a line break.
      objString.append("\ninherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}

}
