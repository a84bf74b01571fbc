/*
 * Wraps an SSO SAML token as the platform's user token for one tenant. The principal is built from
 * the token subject, the credentials and the SAML accessor both return the raw token, and the
 * expiry date comes from the token's expiration time. A delegation check scans the token's
 * delegation chain for a matching subject name. The XML form is rendered once and then cached.
 * Equality combines the principal, the tenant and the token.
 */
package com.vmware.o11n.security.auth.sso;

import ch.dunes.login.AbstractUserToken;
import ch.dunes.vso.sdk.api.ISamlToken;

import com.vmware.o11n.security.auth.Expirable;
import com.vmware.vim.sso.client.SamlToken;

import java.util.Date;
import java.util.List;

public class SamlTokenWrapper extends AbstractUserToken
        implements ISamlToken, InternalAware, Expirable {
    private static final long serialVersionUID = 7685064836047158219L;

    /**
     * Marked transient, so Java serialization skips the token object itself, while the cached XML
     * string in samlXml is written.
     */
    private transient SamlToken samlToken;
    private String samlXml;
    private final String tenant;

    public SamlTokenWrapper(SamlToken token, String tenant) {
        this(null, token, tenant);
    }

    public SamlTokenWrapper(String id, SamlToken token, String tenant) {
        super();
        samlToken = token;
        this.tenant = tenant;
    }

    @Override
    public String getTenant() {
        return tenant;
    }

    public Object getCredentials() {
        return samlToken;
    }

    @Override
    public Object getPrincipal() {
        return samlToken.getSubject().getName() + "@" + samlToken.getSubject().getDomain();
    }

    @Override
    public SamlToken getSamlToken() {
        return samlToken;
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the principal, the token subject and the token using multiplier 31; the tenant,
        // which equals also compares, is not mixed into the hash.
        result = prime * result + ((getPrincipal() == null) ? 0 : getPrincipal().hashCode());
        if (null != this.samlToken) {
            result = prime * result + ((this.samlToken.getSubject() == null) ? 0 : this.samlToken.getSubject().hashCode());
            result = prime * result + samlToken.hashCode();
        } else {
            result = result * prime;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // Requires the exact same runtime class, so a SamlTokenWrapper never equals a
        // SamlUsernamePasswordTokenWrapper, even when both hold the same token.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SamlTokenWrapper other = (SamlTokenWrapper) obj;
        if (!nullSafeEquals(getPrincipal(), other.getPrincipal())) {
            return false;
        }
        if (!nullSafeEquals(getTenant(), other.getTenant())) {
            return false;
        }
        return nullSafeEquals(this.samlToken, other.samlToken);
    }

    @Override
    public boolean isDelegatedFor(String solutionPrincipal) {
        return checkDelegationChain(solutionPrincipal,
                samlToken.getDelegationChain());
    }

    /**
     * Compares only the subject name of each delegate and ignores its domain; an empty chain
     * returns false, and a null solutionPrincipal with a nonempty chain throws
     * NullPointerException.
     */
    protected boolean checkDelegationChain(String solutionPrincipal,
            List<SamlToken.TokenDelegate> delegationChain) {
        for (SamlToken.TokenDelegate tokenDelegate : delegationChain) {
            // if specified SU is in the delegation chain,
            // then return true otherwise false.
            if (solutionPrincipal.equals(tokenDelegate.getSubject().getName())) {
                return true;
            }

        }
        return false;

    }

    public String toXml() {
        // Renders the token to XML on the first call only; every later call returns the stored
        // string without touching the token again.
        if (null == samlXml) {
            samlXml = samlToken.toXml();
        }
        return samlXml;
    }

    public Date getExpirationDate() {
        return samlToken.getExpirationTime();
    }

}
