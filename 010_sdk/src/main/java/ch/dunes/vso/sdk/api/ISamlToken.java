package ch.dunes.vso.sdk.api;

/**
 * A user token backed by a SAML token of a tenant.
 */
public interface ISamlToken extends IUserToken {

    public Object getSamlToken();

    public String getTenant();

    /**
     * Tells whether this token was delegated to the given solution principal.
     */
    public boolean isDelegatedFor(String solutionPrincipal);
}
