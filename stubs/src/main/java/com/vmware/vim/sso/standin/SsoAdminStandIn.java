// Stand-in for the sign-on server (not rebuilt): the admin, group-check and session services answered in process.
package com.vmware.vim.sso.standin;

import com.vmware.vim.binding.sso.AboutInfo;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.SessionManager;
import com.vmware.vim.binding.sso.admin.CertificateManager;
import com.vmware.vim.binding.sso.admin.ConfigurationManagementService;
import com.vmware.vim.binding.sso.admin.DeploymentInformationService;
import com.vmware.vim.binding.sso.admin.DomainManagementService;
import com.vmware.vim.binding.sso.admin.Domains;
import com.vmware.vim.binding.sso.admin.ExternalDomain;
import com.vmware.vim.binding.sso.admin.GroupDetails;
import com.vmware.vim.binding.sso.admin.IdentitySource;
import com.vmware.vim.binding.sso.admin.IdentitySourceManagementService;
import com.vmware.vim.binding.sso.admin.IdentitySources;
import com.vmware.vim.binding.sso.admin.LdapIdentitySource;
import com.vmware.vim.binding.sso.admin.LockoutPolicyService;
import com.vmware.vim.binding.sso.admin.PasswordPolicyService;
import com.vmware.vim.binding.sso.admin.PersonDetails;
import com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService;
import com.vmware.vim.binding.sso.admin.PrincipalManagementService;
import com.vmware.vim.binding.sso.admin.ReplicationService;
import com.vmware.vim.binding.sso.admin.RoleManagementService;
import com.vmware.vim.binding.sso.admin.ServiceContent;
import com.vmware.vim.binding.sso.admin.SmtpManagementService;
import com.vmware.vim.binding.sso.admin.SolutionDetails;
import com.vmware.vim.binding.sso.admin.SystemManagementService;
import com.vmware.vim.binding.sso.groupcheck.GroupCheckService;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.NotSupported;
import com.vmware.vim.vmomi.client.inprocess.InProcessServer;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers the calls of the sign-on bindings against {@link SsoStandInServer}. A call is routed to
 * the method of the same name and parameter types below; binding methods with no counterpart here
 * answer with a NotSupported fault. Everything but the service content, the login and the
 * certificate and domain lookups a client makes before logging in needs a logged-in session;
 * changes need the administrator role.
 */
public final class SsoAdminStandIn implements InProcessServer {

    /** Calls answered without a logged-in session: what a client needs before it can log in. */
    private static final Set<String> ANONYMOUS = new HashSet<String>(java.util.Arrays.asList(
            "getSslCertificateManager", "getTrustedCertificates", "getIssuersCertificates", "getSystemDomainName"));

    private final SsoStandInServer _server = SsoStandInServer.getInstance();
    private final ThreadLocal<Object> _session = new ThreadLocal<Object>();

    @Override
    public boolean answers(URI endpoint) {
        return SsoStandInSettings.answers(endpoint);
    }

    @Override
    public Object invoke(Object sessionKey, ManagedObjectReference moRef, Method method, Object[] args,
            RequestContext requestContext) throws Exception {
        String name = method.getName();
        if ("retrieveServiceContent".equals(name)) {
            return method.getDeclaringClass() == com.vmware.vim.binding.sso.groupcheck.ServiceInstance.class
                    ? groupCheckContent() : adminContent();
        }
        if (method.getDeclaringClass() == SessionManager.class) {
            if ("login".equals(name)) {
                if (requestContext == null || requestContext.getSignInfo() == null
                        || requestContext.getSignInfo().getSamlToken() == null) {
                    throw new com.vmware.vim.binding.sso.fault.InvalidCredentials("Login needs a token");
                }
                _server.login(sessionKey, requestContext.getSignInfo().getSamlToken());
                return null;
            } else if ("logout".equals(name)) {
                _server.logout(sessionKey);
                return null;
            }
        }
        Method target;
        try {
            target = getClass().getMethod(name, method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            // Binding methods with no counterpart here fault with NotSupported, even on services
            // the content below lists, such as the password and lockout policy services; a real
            // sign-on server serves them.
            throw new NotSupported(method.getDeclaringClass().getSimpleName() + "." + name
                    + " is not served by the sign-on stand-in");
        }
        if (!Modifier.isPublic(target.getModifiers()) || target.getDeclaringClass() != SsoAdminStandIn.class
                || "invoke".equals(name) || "answers".equals(name)) {
            throw new NotSupported(name + " is not served by the sign-on stand-in");
        }
        if (!ANONYMOUS.contains(name)) {
            _server.sessionPrincipal(sessionKey);
        }
        _session.set(sessionKey);
        try {
            return target.invoke(this, args);
        } finally {
            _session.remove();
        }
    }

    private void admin() {
        _server.requireAdministrator(_session.get());
    }

    private PrincipalId self() {
        return _server.sessionPrincipal(_session.get());
    }

    private static ManagedObjectReference ref(Class<?> type, String value) {
        return new ManagedObjectReference(VmodlTypeMap.Factory.getTypeMap().getEvdatixType(type).getWsdlName(), value);
    }

    private static AboutInfo about() {
        // Fixed values on every call, unlike a real sign-on server, which reports its own product
        // and version.
        return new AboutInfo("stand-in", "0", "1", "in-process", "in-process");
    }

    private ServiceContent adminContent() {
        ServiceContent c = new ServiceContent();
        c.setAboutInfo(about());
        c.setSessionManager(ref(SessionManager.class, "ssoSessionManager"));
        c.setConfigurationManagementService(ref(ConfigurationManagementService.class, "configurationManagementService"));
        c.setSmtpManagementService(ref(SmtpManagementService.class, "smtpManagementService"));
        c.setPrincipalDiscoveryService(ref(PrincipalDiscoveryService.class, "principalDiscoveryService"));
        c.setPrincipalManagementService(ref(PrincipalManagementService.class, "principalManagementService"));
        c.setRoleManagementService(ref(RoleManagementService.class, "roleManagementService"));
        c.setPasswordPolicyService(ref(PasswordPolicyService.class, "passwordPolicyService"));
        c.setLockoutPolicyService(ref(LockoutPolicyService.class, "lockoutPolicyService"));
        c.setDomainManagementService(ref(DomainManagementService.class, "domainManagementService"));
        c.setIdentitySourceManagementService(ref(IdentitySourceManagementService.class, "identitySourceManagementService"));
        c.setSystemManagementService(ref(SystemManagementService.class, "systemManagementService"));
        c.setDeploymentInformationService(ref(DeploymentInformationService.class, "deploymentInformationService"));
        c.setReplicationService(ref(ReplicationService.class, "replicationService"));
        return c;
    }

    private com.vmware.vim.binding.sso.groupcheck.ServiceContent groupCheckContent() {
        return new com.vmware.vim.binding.sso.groupcheck.ServiceContent(about(),
                ref(SessionManager.class, "ssoSessionManager"), ref(GroupCheckService.class, "groupCheckService"));
    }

    // ------------------------------------------------------------ configuration

    public String[] getTrustedCertificates() {
        Collection<String> certs = _server.trustedCertificates();
        return certs.toArray(new String[certs.size()]);
    }

    public String[] getIssuersCertificates() {
        return getTrustedCertificates();
    }

    // ------------------------------------------------------------ certificates

    public String[] getAllCertificates() {
        return getTrustedCertificates();
    }

    public boolean addCertificate(String certificate) {
        admin();
        return _server.addTrustedCertificate(certificate);
    }

    public String findCertificate(String fingerprint) {
        return _server.findTrustedCertificate(fingerprint);
    }

    public boolean deleteCertificate(String fingerprint) {
        admin();
        return _server.deleteTrustedCertificate(fingerprint);
    }

    // ------------------------------------------------------------ domains and identity sources

    public String getSystemDomainName() {
        return _server.getSystemDomain();
    }

    public String getLocalOSDomainName() {
        return null;
    }

    public String[] getDefaultDomains() {
        return new String[] { _server.getSystemDomain() };
    }

    public ManagedObjectReference getSslCertificateManager() {
        return ref(CertificateManager.class, "certificateManager");
    }

    public Domains getDomains() {
        return new Domains(new ExternalDomain[0], _server.getSystemDomain(), new String[0], null);
    }

    public IdentitySources get() {
        IdentitySource system = new IdentitySource(_server.getSystemDomain(),
                new com.vmware.vim.binding.sso.admin.Domain[] {
                    new com.vmware.vim.binding.sso.admin.Domain(_server.getSystemDomain(), null) });
        return new IdentitySources(new IdentitySource[] { system }, system, null, new LdapIdentitySource[0], null);
    }

    // ------------------------------------------------------------ discovery

    public PrincipalId lookup(PrincipalId id, boolean isGroup) {
        return _server.exists(id, isGroup) ? id : null;
    }

    public com.vmware.vim.binding.sso.admin.PersonUser findPersonUser(PrincipalId userId) {
        return _server.personUser(userId);
    }

    public com.vmware.vim.binding.sso.admin.PersonUser findSelfPersonUser() {
        return _server.personUser(self());
    }

    public com.vmware.vim.binding.sso.admin.SolutionUser findSolutionUser(String userName) {
        return _server.solutionUser(userName);
    }

    public com.vmware.vim.binding.sso.admin.SolutionUser findSolutionUserByCertDN(String certDN) {
        return _server.solutionUserByCertDN(certDN);
    }

    public com.vmware.vim.binding.sso.admin.Group findGroup(PrincipalId groupId) {
        return _server.group(groupId);
    }

    public com.vmware.vim.binding.sso.admin.Group[] findGroups(PrincipalDiscoveryService.SearchCriteria criteria, int limit) {
        return groups(_server.groups(criteria.getSearchString(), criteria.getDomain(), limit));
    }

    public com.vmware.vim.binding.sso.admin.Group[] findGroupsByName(PrincipalDiscoveryService.SearchCriteria criteria,
            int limit) {
        return findGroups(criteria, limit);
    }

    public com.vmware.vim.binding.sso.admin.PersonUser[] findPersonUsers(PrincipalDiscoveryService.SearchCriteria criteria,
            int limit) {
        return persons(_server.persons(criteria.getSearchString(), criteria.getDomain(), limit, false));
    }

    public com.vmware.vim.binding.sso.admin.PersonUser[] findPersonUsersByName(
            PrincipalDiscoveryService.SearchCriteria criteria, int limit) {
        return persons(_server.persons(criteria.getSearchString(), criteria.getDomain(), limit, true));
    }

    public com.vmware.vim.binding.sso.admin.SolutionUser[] findSolutionUsers(String searchString, int limit) {
        return solutions(_server.solutions(searchString, limit, false));
    }

    public com.vmware.vim.binding.sso.admin.SolutionUser[] findDisabledSolutionUsers(String searchString) {
        return solutions(_server.solutions(searchString, 0, true));
    }

    public com.vmware.vim.binding.sso.admin.PersonUser[] findDisabledPersonUsers(String searchString, int limit) {
        return persons(_server.personsWhere(false, searchString, limit));
    }

    public com.vmware.vim.binding.sso.admin.PersonUser[] findLockedUsers(String searchString, int limit) {
        return persons(_server.personsWhere(true, searchString, limit));
    }

    public PrincipalDiscoveryService.SearchResult find(PrincipalDiscoveryService.SearchCriteria criteria, int limit) {
        String domain = criteria.getDomain();
        boolean system = domain == null || domain.isEmpty() || domain.equalsIgnoreCase(_server.getSystemDomain());
        return new PrincipalDiscoveryService.SearchResult(findPersonUsers(criteria, limit),
                system ? findSolutionUsers(criteria.getSearchString(), limit)
                        : new com.vmware.vim.binding.sso.admin.SolutionUser[0],
                findGroups(criteria, limit));
    }

    public PrincipalDiscoveryService.SearchResult findByName(PrincipalDiscoveryService.SearchCriteria criteria, int limit) {
        return find(criteria, limit);
    }

    public com.vmware.vim.binding.sso.admin.Group[] findGroupsInGroup(PrincipalId groupId, String searchString, int limit) {
        List<com.vmware.vim.binding.sso.admin.Group> result = new ArrayList<com.vmware.vim.binding.sso.admin.Group>();
        for (String m : _server.membersOf(groupId, searchString)) {
            Object p = _server.principalByKey(m);
            if (p instanceof com.vmware.vim.binding.sso.admin.Group && (limit <= 0 || result.size() < limit)) {
                result.add((com.vmware.vim.binding.sso.admin.Group) p);
            }
        }
        return groups(result);
    }

    public com.vmware.vim.binding.sso.admin.Group[] findGroupsByNameInGroup(PrincipalId groupId, String searchString,
            int limit) {
        return findGroupsInGroup(groupId, searchString, limit);
    }

    public com.vmware.vim.binding.sso.admin.PersonUser[] findPersonUsersInGroup(PrincipalId groupId, String searchString,
            int limit) {
        List<com.vmware.vim.binding.sso.admin.PersonUser> result = new ArrayList<com.vmware.vim.binding.sso.admin.PersonUser>();
        for (String m : _server.membersOf(groupId, searchString)) {
            Object p = _server.principalByKey(m);
            if (p instanceof com.vmware.vim.binding.sso.admin.PersonUser && (limit <= 0 || result.size() < limit)) {
                result.add((com.vmware.vim.binding.sso.admin.PersonUser) p);
            }
        }
        return persons(result);
    }

    public com.vmware.vim.binding.sso.admin.PersonUser[] findPersonUsersByNameInGroup(PrincipalId groupId,
            String searchString, int limit) {
        return findPersonUsersInGroup(groupId, searchString, limit);
    }

    public com.vmware.vim.binding.sso.admin.SolutionUser[] findSolutionUsersInGroup(String groupName, String searchString,
            int limit) {
        List<com.vmware.vim.binding.sso.admin.SolutionUser> result = new ArrayList<com.vmware.vim.binding.sso.admin.SolutionUser>();
        for (String m : _server.membersOf(_server.parseName(groupName), searchString)) {
            Object p = _server.principalByKey(m);
            if (p instanceof com.vmware.vim.binding.sso.admin.SolutionUser && (limit <= 0 || result.size() < limit)) {
                result.add((com.vmware.vim.binding.sso.admin.SolutionUser) p);
            }
        }
        return solutions(result);
    }

    public com.vmware.vim.binding.sso.admin.Group[] findDirectParentGroups(PrincipalId principalId) {
        return groups(_server.directParentGroups(principalId));
    }

    public com.vmware.vim.binding.sso.admin.Group[] findNestedParentGroups(PrincipalId userId) {
        return groups(_server.nestedParentGroups(userId));
    }

    public String[] getImplicitGroupNames() {
        return new String[0];
    }

    // ------------------------------------------------------------ group check

    public boolean isMemberOfGroup(PrincipalId userId, PrincipalId groupId) {
        return _server.isMemberOf(userId, groupId);
    }

    public PrincipalId[] findParentGroups(PrincipalId userId, PrincipalId[] groupList) {
        Set<PrincipalId> result = new HashSet<PrincipalId>();
        for (PrincipalId g : groupList) {
            if (_server.isMemberOf(userId, g)) {
                result.add(g);
            }
        }
        return result.toArray(new PrincipalId[result.size()]);
    }

    public PrincipalId[] findAllParentGroups(PrincipalId userId) {
        List<com.vmware.vim.binding.sso.admin.Group> groups = _server.nestedParentGroups(userId);
        PrincipalId[] result = new PrincipalId[groups.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = groups.get(i).getId();
        }
        return result;
    }

    // ------------------------------------------------------------ principal management

    public PrincipalId createLocalGroup(String groupName, GroupDetails groupDetails) {
        admin();
        return _server.createGroup(groupName, groupDetails);
    }

    public PrincipalId createLocalPersonUser(String userName, PersonDetails userDetails, String password) {
        admin();
        return _server.createPerson(userName, userDetails, password);
    }

    public PrincipalId createLocalSolutionUser(String userName, SolutionDetails userDetails, boolean external) {
        admin();
        return _server.createSolution(userName, userDetails, external);
    }

    public void deleteLocalPrincipal(String principalName) {
        admin();
        _server.deletePrincipal(principalName);
    }

    public void deleteSelfSolutionUser() {
        PrincipalId me = self();
        if (!_server.isSolution(me)) {
            throw new com.vmware.vim.binding.sso.fault.InvalidPrincipalFault("The session user is not a solution user");
        }
        _server.deletePrincipal(me.getName());
    }

    public boolean addUserToLocalGroup(PrincipalId userId, String groupName) {
        admin();
        return _server.addToGroup(userId, groupName, false);
    }

    public boolean[] addUsersToLocalGroup(PrincipalId[] userIds, String groupName) {
        admin();
        boolean[] result = new boolean[userIds.length];
        for (int i = 0; i < userIds.length; i++) {
            result[i] = _server.addToGroup(userIds[i], groupName, false);
        }
        return result;
    }

    public boolean addGroupToLocalGroup(PrincipalId groupId, String groupName) {
        admin();
        return _server.addToGroup(groupId, groupName, true);
    }

    public boolean[] addGroupsToLocalGroup(PrincipalId[] groupIds, String groupName) {
        admin();
        boolean[] result = new boolean[groupIds.length];
        for (int i = 0; i < groupIds.length; i++) {
            result[i] = _server.addToGroup(groupIds[i], groupName, true);
        }
        return result;
    }

    public boolean removeFromLocalGroup(PrincipalId principalId, String groupName) {
        admin();
        return _server.removeFromGroup(principalId, groupName);
    }

    public boolean[] removePrincipalsFromLocalGroup(PrincipalId[] principalIds, String groupName) {
        admin();
        boolean[] result = new boolean[principalIds.length];
        for (int i = 0; i < principalIds.length; i++) {
            result[i] = _server.removeFromGroup(principalIds[i], groupName);
        }
        return result;
    }

    public void resetLocalPersonUserPassword(String userName, String newPassword) {
        admin();
        _server.resetPassword(userName, null, newPassword);
    }

    public void resetLocalUserPassword(String userName, String currentPassword, String newPassword) {
        _server.resetPassword(userName, currentPassword, newPassword);
    }

    public void resetSelfLocalPersonUserPassword(String newPassword) {
        _server.resetPassword(self().getName(), null, newPassword);
    }

    public boolean disableUserAccount(PrincipalId userId) {
        admin();
        return _server.setAccountState(userId, Boolean.TRUE, null);
    }

    public boolean enableUserAccount(PrincipalId userId) {
        admin();
        return _server.setAccountState(userId, Boolean.FALSE, null);
    }

    public boolean unlockUserAccount(PrincipalId userId) {
        admin();
        return _server.setAccountState(userId, null, Boolean.FALSE);
    }

    public PrincipalId updateLocalGroupDetails(String groupName, GroupDetails groupDetails) {
        admin();
        return _server.updateGroup(groupName, groupDetails);
    }

    public PrincipalId updateLocalPersonUserDetails(String userName, PersonDetails userDetails) {
        admin();
        return _server.updatePerson(userName, userDetails);
    }

    public PrincipalId updateLocalSolutionUserDetails(String userName, SolutionDetails userDetails) {
        admin();
        return _server.updateSolution(userName, userDetails);
    }

    public PrincipalId updateSelfLocalPersonUserDetails(PersonDetails details) {
        return _server.updatePerson(self().getName(), details);
    }

    public PrincipalId updateSelfLocalSolutionUserDetails(SolutionDetails details) {
        return _server.updateSolution(self().getName(), details);
    }

    // ------------------------------------------------------------ roles

    public boolean setRole(PrincipalId userId, String role) {
        admin();
        return _server.setRole(userId, role);
    }

    public boolean hasAdministratorRole(PrincipalId userId) {
        return SsoStandInServer.ROLE_ADMINISTRATOR.equals(_server.role(userId));
    }

    public boolean hasRegularUserRole(PrincipalId userId) {
        String role = _server.role(userId);
        return SsoStandInServer.ROLE_REGULAR_USER.equals(role) || SsoStandInServer.ROLE_ADMINISTRATOR.equals(role);
    }

    public boolean grantWSTrustRole(PrincipalId userId, String role) {
        admin();
        return _server.setActAs(userId, role, true);
    }

    public boolean revokeWSTrustRole(PrincipalId userId, String role) {
        admin();
        return _server.setActAs(userId, role, false);
    }

    // ------------------------------------------------------------ helpers

    private static com.vmware.vim.binding.sso.admin.Group[] groups(List<com.vmware.vim.binding.sso.admin.Group> list) {
        return list.toArray(new com.vmware.vim.binding.sso.admin.Group[list.size()]);
    }

    private static com.vmware.vim.binding.sso.admin.PersonUser[] persons(
            List<com.vmware.vim.binding.sso.admin.PersonUser> list) {
        return list.toArray(new com.vmware.vim.binding.sso.admin.PersonUser[list.size()]);
    }

    private static com.vmware.vim.binding.sso.admin.SolutionUser[] solutions(
            List<com.vmware.vim.binding.sso.admin.SolutionUser> list) {
        return list.toArray(new com.vmware.vim.binding.sso.admin.SolutionUser[list.size()]);
    }
}
