/*
 * Turns incoming Spring Security authentications (an existing SAML authentication, a username
 * token, or raw SAML XML) into SamlAuthenticationToken objects that carry a VSOUser. The public
 * entry points first get a SamlToken, either by unwrapping it, by parsing the XML for the resolved
 * tenant, or by trading a username token for an act-as token through the SSO token service. Both
 * helper builders then derive three things from that SamlToken: an LdapUser filled only from the
 * token's subject and groups, a Rights level, and one authority per group. Rights start from
 * membership in the configured admin group and can only be raised to ADMINISTRATOR by the optional
 * delegation chain verifier.
 */
package com.vmware.o11n.security.auth.sso;

import ch.dunes.login.ldap.ILdapFactory;
import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.login.ldap.LdapDomain;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.users.VSOUser;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.InternalUserToken;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;
import com.vmware.o11n.security.auth.impl.AuthenticationProviderManager;
import com.vmware.o11n.security.auth.impl.VcoAuthenticationProvider;
import com.vmware.o11n.security.auth.ldap.VcoUserAuthenticationToken;
import com.vmware.o11n.security.services.TenantResolver;
import com.vmware.o11n.security.sso.SsoTokenServiceAdaptor;
import com.vmware.vcac.authentication.http.SamlTokenExtractor;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.InitialLdapContext;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class SamlAuthenticationProvider implements VcoAuthenticationProvider {

    /**
     * Does two jobs: it exchanges tokens for act-as tokens, and it supplies the solution principal
     * that the delegated path checks delegation against.
     */
    private SsoTokenServiceAdaptor tokenService;
    /**
     * Group whose presence in a token's group list grants ADMINISTRATOR. It is compared with
     * equals against each group PrincipalId.
     */
    private PrincipalId vcoAdminGroupPrincipalId;
    /**
     * May be null; overrideFromSecurityChain then returns no override, so rights come from group
     * membership alone.
     */
    private DelegationChainVerifier delegationChainVerifier;
    private TenantResolver tenantResolver;
    private SamlTokenExtractor samlTokenExtractor;

    public SamlAuthenticationProvider(SsoTokenServiceAdaptor tokenService, PrincipalId vcoAdminGroupPrincipalId,
            DelegationChainVerifier delegationChainVerifier, TenantResolver tenantResolver,
            SamlTokenExtractor samlTokenExtractor) {
        this.tokenService = tokenService;
        this.vcoAdminGroupPrincipalId = vcoAdminGroupPrincipalId;
        this.delegationChainVerifier = delegationChainVerifier;
        this.tenantResolver = tenantResolver;
        this.samlTokenExtractor = samlTokenExtractor;
    }

    /**
     * Covers only the first login; authenticateDelegatedForVco handles tokens that must be usable
     * by this solution.
     */
    @Override
    public final Authentication authenticate(Authentication authentication) throws AuthenticationException {

        // Mirrors supports(). Any other type fails fast with IllegalArgumentException rather than
        // returning null.
        if ((!(authentication instanceof AbstractVcoUserAuthenticationToken))
                && (!(authentication instanceof AuthenticationProviderManager.SamlXmlAuthentication))) {
            throw new IllegalArgumentException(
                    "Unsupported authentication. Object of class ["
                            + (authentication != null ? authentication.getClass().getName() : "null")
                            + "] must be an instance of AbstractVcoUserAuthenticationToken or SamlXmlAuthentication");
        }

        // A subtype of AbstractVcoUserAuthenticationToken that is neither SAML nor
        // VcoUserAuthenticationToken passes the guard but matches no branch, so null is returned.
        SamlAuthenticationToken samlAuthenticationToken = null;
        // An already SAML-backed authentication is rebuilt from its wrapper, which also serves as
        // the VSOUser's input token, so rights and authorities are recomputed from the current
        // token.
        if (authentication instanceof SamlAuthenticationToken) {
            SamlAuthenticationToken authenticationToken = (SamlAuthenticationToken) authentication;
            SamlTokenWrapper token = authenticationToken.getToken();
            samlAuthenticationToken = createSamlAuthentication(token.getSamlToken(), token, token);
        } else if (authentication instanceof VcoUserAuthenticationToken) {
            VcoUserAuthenticationToken authenticationToken = (VcoUserAuthenticationToken) authentication;
            UserToken token = authenticationToken.getToken();
            // The tenant comes from the username, and the act-as token is issued for that tenant.
            String tenant = tenantResolver.resolveTenantFromUsername(token.getUserName());
            SamlToken actAsToken = tokenService.acquireActAsToken(tenant, token);
            // Passes true, so delegation chain overrides are not applied on this path. Rights
            // depend only on admin group membership.
            samlAuthenticationToken = createDelegateSamlAuthentication(token, tenant, actAsToken, true);
        } else if (authentication instanceof AuthenticationProviderManager.SamlXmlAuthentication) {
            AuthenticationProviderManager.SamlXmlAuthentication authenticationToken =
                    (AuthenticationProviderManager.SamlXmlAuthentication) authentication;
            String realTokenXml = (String) authenticationToken.getCredentials();
            // Tenant must be resolved before extraction because the extractor parses the XML for a
            // specific tenant.
            String tenant = tenantResolver.resolveTenantFromToken(realTokenXml);

            SamlToken samlToken = samlTokenExtractor.extractSamlToken(realTokenXml, tenant);
            SamlTokenWrapper token = new SamlTokenWrapper(samlToken, tenant);

            // The VSOUser keeps the caller's original input token, while the authentication wraps
            // the parsed token together with its tenant.
            samlAuthenticationToken =
                    createSamlAuthentication(samlToken, authenticationToken.getInputToken(), token);
        }

        return samlAuthenticationToken;
    }

    /**
     * Produces a token that is delegated for this solution's principal. A SAML token is exchanged
     * only when it is not already delegated for that principal, so tokens that are already local
     * are reused as they are.
     */
    @Override
    public IVcoUserToken authenticateDelegatedForVco(IUserToken authentication) {
        SamlAuthenticationToken samlAuthenticationToken = null;
        if (authentication instanceof SamlAuthenticationToken) {
            SamlAuthenticationToken authenticationToken = (SamlAuthenticationToken) authentication;
            ISamlToken token = (ISamlToken) authenticationToken.getToken();
            // If the check passes, the same token is both the user token and the act-as token in
            // createDelegateSamlAuthentication.
            if (!token.isDelegatedFor(tokenService.getSolutionPrincipalId())) {
                token = tokenService.acquireActAsToken(token);
            }

            samlAuthenticationToken = createDelegateSamlAuthentication(token, token.getTenant(),
                    (SamlToken) token.getSamlToken(), false);
        } else if (authentication instanceof VcoUserAuthenticationToken) {
            VcoUserAuthenticationToken authenticationToken = (VcoUserAuthenticationToken) authentication;
            UserToken token = authenticationToken.getToken();

            // Internal user tokens skip the SSO exchange altogether; a copy of the existing
            // authentication is returned.
            if ((token instanceof InternalUserToken)) {
                return authenticationToken.copy();
            }

            String tenant = tenantResolver.resolveTenantFromUsername(token.getUserName());
            SamlToken actAsToken = tokenService.acquireActAsToken(tenant, token);
            // Unlike authenticate, this passes false, so the delegation chain verifier can raise
            // the rights of username-based users here.
            samlAuthenticationToken = createDelegateSamlAuthentication(token, tenant, actAsToken, false);
        } else if (authentication instanceof AuthenticationProviderManager.SamlXmlAuthentication) {
            AuthenticationProviderManager.SamlXmlAuthentication authenticationToken =
                    (AuthenticationProviderManager.SamlXmlAuthentication) authentication;
            String realTokenXml = (String) authenticationToken.getCredentials();
            String tenant = tenantResolver.resolveTenantFromToken(realTokenXml);

            SamlToken samlToken = samlTokenExtractor.extractSamlToken(realTokenXml, tenant);
            ISamlToken token = new SamlTokenWrapper(samlToken, tenant);
            // Same delegation check as the SamlAuthenticationToken branch, applied after the XML
            // is parsed.
            if (!token.isDelegatedFor(tokenService.getSolutionPrincipalId())) {
                token = tokenService.acquireActAsToken(token);
            }

            samlAuthenticationToken = createDelegateSamlAuthentication(token, token.getTenant(),
                    (SamlToken) token.getSamlToken(), false);
        }
        return samlAuthenticationToken;
    }

    /**
     * Builds the user, rights and authorities from the act-as token, but the VSOUser keeps the
     * original token as its user token. The act-as token is stored twice: once as the main token
     * of the username/password wrapper, and once more in a separate SamlTokenWrapper set as the
     * delegate token.
     */
    private SamlAuthenticationToken createDelegateSamlAuthentication(IUserToken token, String tenant,
            SamlToken actAsToken, boolean skipDelegationChainVerification) {
        LdapUser ldapUser = createLdapUser(actAsToken);
        VSOUser.Rights rights = calculateRights(actAsToken, skipDelegationChainVerification);
        List<GrantedAuthority> authorities = userAuthorities(actAsToken);

        // The user's domain is taken from the act-as token's subject, not from the original token.
        VSOUser user = new VSOUser(ldapUser, token, rights, actAsToken.getSubject().getDomain());
        SamlUsernamePasswordTokenWrapper suptw =
                new SamlUsernamePasswordTokenWrapper(actAsToken, tenant, user);
        suptw.setDelegateToken(new SamlTokenWrapper(actAsToken, tenant));
        SamlAuthenticationToken samlAuthenticationToken =
                new SamlAuthenticationToken(suptw, authorities);
        samlAuthenticationToken.setVSOUser(user);
        return samlAuthenticationToken;
    }

    /**
     * Non-delegated variant: the authentication wraps the given SamlTokenWrapper directly, and
     * delegation chain overrides are always considered because calculateRights gets false.
     */
    private SamlAuthenticationToken createSamlAuthentication(SamlToken samlToken, IUserToken inputToken,
            SamlTokenWrapper token) {
        VSOUser.Rights rights = calculateRights(samlToken, false);
        List<GrantedAuthority> result = userAuthorities(samlToken);
        LdapUser ldapUser = createLdapUser(samlToken);

        VSOUser user = new VSOUser(ldapUser, inputToken, rights, samlToken.getSubject().getDomain());
        SamlAuthenticationToken samlAuthenticationToken = new SamlAuthenticationToken(token, result);
        samlAuthenticationToken.setVSOUser(user);
        return samlAuthenticationToken;
    }

    /**
     * Builds an in-memory user from SAML claims only. The stub factory throws on every lookup and
     * connection call, so nothing here reaches a directory.
     */
    private LdapUser createLdapUser(SamlToken samlToken) {
        ILdapFactory ldapFactory = new LdapFactoryStub();
        LdapUser user = new LdapUser(ldapFactory);
        Properties prop = new Properties();
        prop.setProperty("dn", samlToken.getSubject().getDomain() + "\\"
                + samlToken.getSubject().getName());
        prop.setProperty("cn", samlToken.getSubject().getName());
        prop.setProperty("description", samlToken.getSubject().getName());
        prop.setProperty("displayName", samlToken.getSubject().getName());
        prop.setProperty("userPrincipalName", samlToken.getSubject().getName() + '@'
                + samlToken.getSubject().getDomain());
        user.initWithProperties(prop);
        List<PrincipalId> groupList = samlToken.getGroupList();
        // Groups get the same domain\name dn shape but no userPrincipalName. An empty group list
        // leaves the user with no groups.
        for (PrincipalId principalId : groupList) {
            LdapGroup group = new LdapGroup(ldapFactory);
            Properties gprop = new Properties();
            gprop.setProperty("dn",
                    principalId.getDomain() + "\\" + principalId.getName());
            gprop.setProperty("cn", principalId.getName());
            gprop.setProperty("description", principalId.getName());
            gprop.setProperty("displayName", principalId.getName());
            group.initWithProperties(gprop);
            user.addGroup(group);
        }
        return user;
    }

    /**
     * Example: groups [g1, adminGroup] give ADMINISTRATOR after the loop. Groups [g1] give USER,
     * unless the verifier then returns ADMINISTRATOR. The loop stops at the first match.
     */
    private VSOUser.Rights calculateRights(SamlToken samlToken, boolean skipDelegationChainVerification) {
        VSOUser.Rights rights = VSOUser.Rights.USER;
        List<PrincipalId> groups = samlToken.getGroupList();
        for (PrincipalId principalId : groups) {
            if (vcoAdminGroupPrincipalId.equals(principalId)) {
                rights = VSOUser.Rights.ADMINISTRATOR;
                break;
            }
        }
        // When skipped, the verifier is never consulted, not even for solution tokens.
        if (skipDelegationChainVerification) {
            return rights;
        }

        // overrideFromSecurityChain only ever returns ADMINISTRATOR or null, so this step can
        // raise rights but never lower them.
        VSOUser.Rights overrides = overrideFromSecurityChain(samlToken);
        if (overrides != null) {
            rights = overrides;
        }
        return rights;
    }

    /**
     * Returns ADMINISTRATOR or null. Null means no override applies.
     */
    private VSOUser.Rights overrideFromSecurityChain(SamlToken token) {
        if (delegationChainVerifier == null) {
            return null;
        }

        // Solution tokens are checked against the component registry owners first. If that fails,
        // they still fall through to the isTrusted check below.
        if (token.isSolution()) {
            if (delegationChainVerifier.checkComponentRegistryOwners(token.getSubject())) {
                return VSOUser.Rights.ADMINISTRATOR;
            }
        }

        // Reached for every token when a verifier is set and the registry check did not already
        // grant ADMINISTRATOR.
        if (delegationChainVerifier.isTrusted(token)) {
            return VSOUser.Rights.ADMINISTRATOR;
        }

        return null;
    }

    /**
     * One authority per group, in group-list order and sized up front. Only the group name is
     * used, so groups that share a name across domains produce authorities with identical names.
     */
    private List<GrantedAuthority> userAuthorities(SamlToken samlToken) {
        List<PrincipalId> groups = samlToken.getGroupList();
        List<GrantedAuthority> result = new ArrayList<GrantedAuthority>(groups.size());
        for (PrincipalId principalId : groups) {
            result.add(new SimpleGrantedAuthority(principalId.getName()));
        }
        return result;
    }

    /**
     * Type-level check matching the guard in authenticate, including all subclasses of both
     * accepted types.
     */
    @Override
    public boolean supports(Class<?> authentication) {
        return (AbstractVcoUserAuthenticationToken.class.isAssignableFrom(authentication))
                || (AuthenticationProviderManager.SamlXmlAuthentication.class.isAssignableFrom(authentication));
    }

    /**
     * Exists only so LdapUser and LdapGroup can be constructed. Its attribute-name getters return
     * fixed values, and its directory operations throw UnsupportedOperationException.
     */
    private static class LdapFactoryStub implements ILdapFactory {
        @Override
        public URI[] getLdapUri() {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public String getFormattedNamesapce(String basePattern) {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public void reloadElement(LdapElement element) throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public DunesQueryResult searchElements(DunesQuery query) throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public DunesQueryResult searchElementsWithoutMembers(DunesQuery query) throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public LdapElement findLdapElement(InitialLdapContext context, String fullName)
                throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public LdapElement findElement(String fullName) throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public LdapUser findUser(String fullName) throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public LdapGroup findGroup(String fullName) throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public LdapGroup findGroupByObjectSID(String objectSid) throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public LdapUser loginUser(String username, char[] password) throws NamingException,
        LdapAuthenticationException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public ILdapFactory connect() throws NamingException, LdapAuthenticationException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public void disconnect() throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public LdapDomain getRootDomain() throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public Object getAttribute(LdapElement element, String key, InitialLdapContext context)
                throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public void setAttribute(LdapElement element, String key, Object value, InitialLdapContext context)
                throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public void invalidate() throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public boolean hasUsers() {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public void setRequestTimeout(int requestTimeout) {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public int getRequestTimeout() {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public ILdapFactory connect(Properties props) {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }

        @Override
        public String getUserObjectClass() {
            return "user";
        }

        @Override
        public String getGroupObjectClass() {
            return "group";
        }

        @Override
        public String getMemberTag() {
            return "member";
        }

        @Override
        public String getMemberOfTag() {
            return "memberOf";
        }

        @Override
        public String getMemberAttrValueTag() {
            return "dn";
        }

        @Override
        public String getDomainObjectClass() {
            return "domain";
        }

        @Override
        public String getComputerObjectClass() {
            return "computer";
        }

        @Override
        public String getOuObjectClass() {
            return "organizationalUnit";
        }

        @Override
        public String getContainerObjectClass() {
            return "container";
        }

        @Override
        public String getDomainIdTag() {
            return "dc";
        }

        @Override
        public String getGroupNameTag() {
            return "name";
        }

        @Override
        public String getUserNameTag() {
            return "displayName";
        }

        @Override
        public String getMailTag() {
            return "mail";
        }

        @Override
        public String getUserIdTag() {
            return "uid";
        }

        @Override
        public String getCnTag() {
            return "cn";
        }

        @Override
        public String getDescriptionTag() {
            return "description";
        }

        /**
         * An LDAP OR filter over name, uid, ou and dc, where each is matched against the $INPUT
         * placeholder.
         */
        @Override
        public String getPartId() {
            return "|(name=$INPUT)(uid=$INPUT)(ou=$INPUT)(dc=$INPUT)";
        }

        @Override
        public String getCustomUserObjectClass() {
            return "";
        }

        @Override
        public String getCustomGroupObjectClass() {
            return "";
        }

        @Override
        public String getCustomMemberTag() {
            return "";
        }

        @Override
        public String getCustomMemberOfTag() {
            return "";
        }

        @Override
        public String getCustomMemberAttrValueTag() {
            return "";
        }

        @Override
        public String getCustomDomainObjectClass() {
            return "";
        }

        @Override
        public String getCustomComputerObjectClass() {
            return "";
        }

        @Override
        public String getCustomOuObjectClass() {
            return "";
        }

        @Override
        public String getCustomContainerObjectClass() {
            return "";
        }

        @Override
        public String getCustomDomainIdTag() {
            return "";
        }

        @Override
        public String getCustomGroupNameTag() {
            return "";
        }

        @Override
        public String getCustomUserNameTag() {
            return "";
        }

        @Override
        public String getCustomMailTag() {
            return "";
        }

        @Override
        public String getCustomUserIdTag() {
            return "";
        }

        @Override
        public String getCustomCnTag() {
            return "";
        }

        @Override
        public String getCustomDescriptionTag() {
            return "";
        }

        @Override
        public String getCustomIdPart() {
            return "";
        }

        @Override
        public String[] getCustomLdapUsedAttributes() {
            return new String[] {};
        }

        @Override
        public String getM_ldapSoftware() {
            return "Fake";
        }

        @Override
        public Attributes getElementAttributes(String name) throws NamingException {
            throw new UnsupportedOperationException("Not implemented yet!!!");
        }
    }

}
