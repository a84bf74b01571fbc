/*
 * Turns SAML token XML into a user token and back. read resolves the tenant from the XML first,
 * because extraction needs that tenant, and wraps the extracted token with it. write serializes
 * only SamlTokenWrapper instances; any other token type yields an empty string.
 */
package com.vmware.o11n.security.support;

import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.sso.SamlTokenWrapper;
import com.vmware.o11n.security.services.TenantResolver;
import com.vmware.vcac.authentication.http.SamlTokenExtractor;
import com.vmware.vim.sso.client.SamlToken;

public class SamlTokenXmlConverter implements XmlTokenConverter {

    private static final String TYPE = "saml";
    private final TenantResolver tenantResolver;
    private final SamlTokenExtractor samlTokenExtractor;

    public SamlTokenXmlConverter(final TenantResolver tenantResolver, final SamlTokenExtractor samlTokenExtractor) {
        super();
        this.tenantResolver = tenantResolver;
        this.samlTokenExtractor = samlTokenExtractor;
    }

    @Override
    public final IUserToken read(final String xml) throws TokenConversionException {
        // The tenant must be resolved before extraction, since extractSamlToken takes it as input
        // and the wrapper keeps it too.
        String tenant = tenantResolver.resolveTenantFromToken(xml);

        SamlToken samlToken = samlTokenExtractor.extractSamlToken(xml, tenant);
        return new SamlTokenWrapper(samlToken, tenant);
    }

    @Override
    public final String write(final IUserToken token) {
        if (token instanceof SamlTokenWrapper) {
            return ((SamlTokenWrapper) token).getSamlToken().toXml();
        }
        // Non-SAML tokens, null included, have no XML form here.
        return "";
    }

    @Override
    public final String getType() {
        return TYPE;
    }
}
