/*
 * Extends the SAML token wrapper with a username/password view backed by a platform user record,
 * plus a settable id and a separately held delegate token. The user name is the inherited
 * name@domain principal, and the password comes from the user record. Delegation checks run
 * against the delegate token's chain rather than this wrapper's own token.
 */
package com.vmware.o11n.security.auth.sso;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.model.users.VSOUser;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import com.vmware.vim.sso.client.SamlToken;

public class SamlUsernamePasswordTokenWrapper extends SamlTokenWrapper
        implements IUsernamePasswordToken, DelegatableUserToken<ISamlToken> {
    private static final long serialVersionUID = 6449171713496132884L;
    private final VSOUser vsoUser;
    private ISamlToken delegateToken;
    private String id;

    public SamlUsernamePasswordTokenWrapper(SamlToken token, String tenant, VSOUser vsoUser) {
        super(token, tenant);
        this.vsoUser = vsoUser;
    }

    @Override
    public char[] getPassword() {
        return vsoUser.getPassword();
    }

    @Override
    public String getUserName() {
        return String.valueOf(getPrincipal());
    }

    @Override
    public ISamlToken getDelegateToken() {
        return delegateToken;
    }

    @Override
    public void setDelegateToken(ISamlToken delegateToken) {
        this.delegateToken = delegateToken;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean isDelegatedFor(String solutionPrincipal) {
        // Requires setDelegateToken to have been called with a token whose getSamlToken returns a
        // SamlToken; otherwise this throws NullPointerException or ClassCastException.
        return checkDelegationChain(solutionPrincipal, ((SamlToken) getDelegateToken().getSamlToken()).getDelegationChain());
    }

}
