package ch.dunes.login;

import ch.dunes.vso.sdk.api.ISamlToken;

/**
 * Holds a SAML delegate token under an optional id; its identity is the delegate's.
 */
public class DelegateSamlToken implements DelegatableUserToken<ISamlToken> {

    private static final long serialVersionUID = -7815360409626613140L;

    private final String id;
    private ISamlToken delegateToken;

    public DelegateSamlToken(String id, ISamlToken delegateToken) {
        this.id = id;
        this.delegateToken = delegateToken;
    }

    @Override
    public String getId() {
        return id;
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
    public Object getPrincipal() {
        return delegateToken == null ? null : delegateToken.getPrincipal();
    }

    @Override
    public String toXml() {
        return delegateToken == null ? null : delegateToken.toXml();
    }

    @Override
    public String toString() {
        return "DelegateSamlToken[id=" + id + ", principal=" + getPrincipal() + "]";
    }
}
