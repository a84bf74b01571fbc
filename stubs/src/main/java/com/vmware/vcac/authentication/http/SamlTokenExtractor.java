// Stand-in for the automation platform's SAML token reader: parses and checks tokens issued by the in-process sign-on stand-in.
package com.vmware.vcac.authentication.http;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.vcac.authentication.http.idp.IdPMetadataSettingManager;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.standin.SamlTokenImpl;

/**
 * Turns token XML into a {@link SamlToken}. The sign-on server is not rebuilt: tokens are those of
 * the in-process sign-on stand-in, whose own check (signature) is applied, and the token must be
 * within its validity period.
 */
public class SamlTokenExtractor {

    private static final Logger logger = LoggerFactory.getLogger(SamlTokenExtractor.class);

    private final IdPMetadataSettingManager metadataSettingManager;

    public SamlTokenExtractor(IdPMetadataSettingManager metadataSettingManager) {
        this.metadataSettingManager = metadataSettingManager;
    }

    public IdPMetadataSettingManager getMetadataSettingManager() {
        return metadataSettingManager;
    }

    /**
     * @throws SamlAuthenticationException when the XML is not a valid token or the token is expired
     */
    public SamlToken extractSamlToken(String tokenXml, String tenant) {
        SamlToken token;
        try {
            token = SamlTokenImpl.parse(tokenXml);
        } catch (InvalidTokenException e) {
            throw new SamlAuthenticationException("Invalid SAML token for tenant " + tenant + ": " + e.getMessage(), e);
        }
        Date now = new Date();
        if (token.getStartTime() != null && now.before(token.getStartTime())) {
            throw new SamlAuthenticationException("SAML token " + token.getId() + " is not yet valid", null);
        }
        if (token.getExpirationTime() != null && !now.before(token.getExpirationTime())) {
            throw new SamlAuthenticationException("SAML token " + token.getId() + " has expired", null);
        }
        logger.debug("Extracted SAML token {} of {} in tenant {}", token.getId(), token.getSubject(), tenant);
        return token;
    }
}
