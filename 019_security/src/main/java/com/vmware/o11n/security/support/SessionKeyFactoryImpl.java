/*
 * Builds lowercase session keys for user tokens, shaped as access point, principal, tenant and a
 * delegation part, joined by colons. createPrincipalKey picks the key form by the token's runtime
 * type. createDelegatedForVcoPrincipalKey reuses the internal-access-point key and ensures it ends
 * with the solution principal id plus ";". Example: user "Alice" in tenant "vsphere.local",
 * delegated through subject "svc", on the internal access point gives
 * "internal:alice:vsphere.local:svc;".
 */
package com.vmware.o11n.security.support;

import ch.dunes.login.SamlXmlToken;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.ldap.VcoUserAuthenticationToken;
import com.vmware.o11n.security.auth.sso.SamlAuthenticationToken;
import com.vmware.o11n.security.auth.sso.SamlTokenWrapper;
import com.vmware.o11n.security.session.SessionKeyFactory;
import com.vmware.vim.sso.client.SamlToken;

import java.util.List;

public class SessionKeyFactoryImpl implements SessionKeyFactory {

    private static final String DEFAULT_TENANT = "vsphere.local";

    private static final String NAME_COMPONENT_DELIMITER = ":";

    private String solutionPrincipalId;

    private final String delegatedForVcoSuffix;

    public SessionKeyFactoryImpl(final String solutionPrincipalId) {
        this.solutionPrincipalId = solutionPrincipalId;
        // The suffix is lowercased because every computed key is lowercased; otherwise the
        // endsWith check could never match.
        this.delegatedForVcoSuffix = (this.solutionPrincipalId + ";").toLowerCase();
    }

    @Override
    public String createPrincipalKey(final IUserToken user, final AccessPointType accessPointType) {

        if (user instanceof SamlTokenWrapper) {
            return getSamlTokenKey((SamlTokenWrapper) user, accessPointType);
        } else if (user instanceof UserToken) {
            return getUserTokenKey(user, accessPointType);
        } else if (user instanceof VcoUserAuthenticationToken) {
            // getToken() must return a UserToken, or getUserTokenKey fails with
            // ClassCastException.
            return getUserTokenKey(((VcoUserAuthenticationToken) user).getToken(), accessPointType);
        } else if (user instanceof SamlAuthenticationToken) {
            return getSamlTokenKey((ISamlToken) ((SamlAuthenticationToken) user).getToken(), accessPointType);
        } else if (user instanceof SamlXmlToken) {
            return ((SamlXmlToken) user).getSessionKey();
        } else if (user instanceof ISamlToken) {
            return getSamlTokenKey((ISamlToken) user, accessPointType);
        } else {
            // A null user passes no instanceof test and ends here.
            throw new IllegalArgumentException("Unable to calculate session key for user token: " + user);
        }
    }

    @Override
    public String createDelegatedForVcoPrincipalKey(final IUserToken token) {
        String key = createPrincipalKey(token, AccessPointType.internal);
        // UserToken-based keys already end with this suffix, so they come back unchanged; SAML
        // keys gain it once.
        if (key.endsWith(delegatedForVcoSuffix)) {
            return key;
        }
        return (key + delegatedForVcoSuffix);
    }

    private String getSamlTokenKey(final ISamlToken user, final AccessPointType accessPointType) {

        return (accessPointType.name() + NAME_COMPONENT_DELIMITER + getPrincipalKey(user)).toLowerCase();
    }

    private String getUserTokenKey(final IUserToken user, final AccessPointType accessPointType) {
        return (accessPointType.name() + NAME_COMPONENT_DELIMITER + getPrincipalKey((UserToken) user)).toLowerCase();
    }

    private String getPrincipalKey(final ISamlToken samlToken) {
        return samlToken.getPrincipal() + NAME_COMPONENT_DELIMITER + samlToken.getTenant() + NAME_COMPONENT_DELIMITER
                + getDelegationChainIdentifier((SamlToken) samlToken.getSamlToken());
    }

    private String getPrincipalKey(final UserToken user) {

        // Username tokens have no tenant or delegation chain, so the default tenant and the
        // solution principal id stand in, e.g. "bob:vsphere.local:<id>;".
        return user.getUserName() + NAME_COMPONENT_DELIMITER + DEFAULT_TENANT + NAME_COMPONENT_DELIMITER
                + solutionPrincipalId + ";";
    }

    private String getDelegationChainIdentifier(final SamlToken samlToken) {
        List<SamlToken.TokenDelegate> delegationChain = samlToken.getDelegationChain();

        StringBuilder buffer = new StringBuilder();
        for (SamlToken.TokenDelegate delegate : delegationChain) {
            buffer.append(delegate.getSubject().getName());
            buffer.append(";");
        }
        // An empty chain gives "", so the key then ends with a bare colon.
        return buffer.toString();
    }

}
