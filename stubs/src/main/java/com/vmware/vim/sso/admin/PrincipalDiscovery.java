// Stand-in for the sign-on server's admin client API (PrincipalDiscovery).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import java.util.Set;

/**
 * Searches for users, groups and solution users.
 */
public interface PrincipalDiscovery {

    PrincipalId lookup(PrincipalId id, boolean isGroup) throws SystemException, NotAuthenticatedException;

    SearchResult find(SearchCriteria criteria, int limit) throws SystemException, NotAuthenticatedException;

    SearchResult findByName(SearchCriteria criteria, int limit) throws SystemException, NotAuthenticatedException;

    Set<Group> findDirectParentGroups(PrincipalId principalId) throws InvalidPrincipalException, SystemException, NotAuthenticatedException;

    Group findGroup(PrincipalId groupId) throws SystemException, NotAuthenticatedException;

    Set<Group> findGroups(SearchCriteria criteria, int limit) throws SystemException, NotAuthenticatedException;

    Set<Group> findGroupsByName(SearchCriteria criteria, int limit) throws NotAuthenticatedException, NoPermissionException;

    Set<Group> findGroupsInGroup(PrincipalId groupId, String searchString, int limit) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    Set<Group> findGroupsByNameInGroup(PrincipalId groupId, String searchString, int limit) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    Set<PersonUser> findLockedUsers(String searchString, int limit) throws SystemException, NotAuthenticatedException;

    Set<Group> findNestedParentGroups(PrincipalId userId) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    PersonUser findPersonUser(PrincipalId userId) throws SystemException, NotAuthenticatedException;

    Set<PersonUser> findPersonUsers(SearchCriteria criteria, int limit) throws NotAuthenticatedException, SystemException;

    Set<PersonUser> findPersonUsersByName(SearchCriteria criteria, int limit) throws NotAuthenticatedException, SystemException;

    Set<PersonUser> findPersonUsersInGroup(PrincipalId groupId, String searchString, int limit) throws NotAuthenticatedException, InvalidPrincipalException, SystemException;

    Set<PersonUser> findPersonUsersByNameInGroup(PrincipalId groupId, String searchString, int limit) throws NotAuthenticatedException, InvalidPrincipalException, SystemException;

    SolutionUser findSolutionUser(String userName) throws SystemException, NotAuthenticatedException;

    SolutionUser findSolutionUserByCertDN(String certDN) throws NotAuthenticatedException;

    Set<SolutionUser> findSolutionUsers(String searchString, int limit) throws NotAuthenticatedException, SystemException;

    Set<SolutionUser> findSolutionUsersInGroup(String groupName, String searchString, int limit) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    Set<PersonUser> findDisabledPersonUsers(String searchString, int limit) throws NotAuthenticatedException, SystemException;

    Set<SolutionUser> findDisabledSolutionUsers(String searchString) throws SystemException, NotAuthenticatedException;

    SearchResult findUser(String user) throws NotAuthenticatedException, NoPermissionException;

    Group findGroup(String group) throws NotAuthenticatedException, NoPermissionException;

    PersonUser findRegisteredExternalIDPUser(PrincipalId userId) throws NotAuthenticatedException, NoPermissionException;

    Set<String> getImplicitGroupNames();

    /**
     * What to search for: a search string within a domain.
     */
    final class SearchCriteria {

        private final String _searchString;
        private final String _domain;

        public SearchCriteria(String searchString, String domain) {
            _searchString = searchString;
            _domain = domain;
        }

        public String getSearchString() {
            return _searchString;
        }

        public String getDomain() {
            return _domain;
        }
    }

    /**
     * The principals found by a search.
     */
    interface SearchResult {

        Set<Group> getGroups();

        Set<PersonUser> getPersonUsers();

        Set<SolutionUser> getSolutionUsers();
    }
}
