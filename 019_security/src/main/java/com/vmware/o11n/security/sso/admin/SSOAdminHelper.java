/*
 * Static helpers for the SSO admin and token services. They build an admin client factory whose
 * TLS checks use JSSECacertsThumbprintVerifier, and create an admin client authenticated by a SAML
 * token plus the key from SSOKeystoreCache. They also acquire a solution token by certificate and
 * compare two trusted-certificate arrays. Callers build the factory first, then obtain a token,
 * then create the client, as SSORolesHelper.isSSOConfigurationValid does.
 */
package com.vmware.o11n.security.sso.admin;

import com.vmware.o11n.security.SSOKeystoreCache;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.SsoException;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SSOAdminHelper {

    public static AdminClientFactory initAdminClientFacotry(URI ssoAdminUri) {
        // Builds a Version2 client configuration for the given admin URI with thumbprint-based SSL
        // verification.
        VmomiClientConfiguration.SslConfiguration config = new VmomiClientConfiguration.SslConfiguration(
                new JSSECacertsThumbprintVerifier());

        VmomiClientConfiguration clientConfiguration = new VmomiClientConfiguration.Builder(ssoAdminUri,
                VmomiClientConfiguration.Version.Version2).setSslConfiguration(config).createConfig();

        AdminClientFactory adminClientFactory = VmomiClientFactory.createAdminClientFactory(clientConfiguration);

        return adminClientFactory;
    }

    public static AdminClient initAdminClient(AdminClientFactory adminClientFactory, SamlToken token)
            throws SsoException {
        // The token is paired with the private key from SSOKeystoreCache, and both go into the
        // authentication data of the admin client.
        PrivateKey privateKey = SSOKeystoreCache.getInstance().getSSOKey();
        ClientConfiguration.AuthenticationData data = new ClientConfiguration.AuthenticationData(token, privateKey);
        ClientConfiguration configuration = new ClientConfiguration(data);
        return adminClientFactory.createAdminClient(configuration);
    }

    /**
     * The 90 days are given to TokenSpec in seconds: 90 * 86400 = 7776000.
     */
    public static SamlToken acquireTokenForVcoSolution(SecurityTokenService securityTokenService) throws SsoException {
        // valid period of 90 days
        return securityTokenService
                .acquireTokenByCertificate(new TokenSpec.Builder(TimeUnit.DAYS.toSeconds(90)).createTokenSpec());
    }

    /**
     * @param cached
     *            the cached set of trusted certificates
     * @param refreshed
     *            the recently refreshed set of trusted certificates
     * @return true if the two certificate sets are the same, false otherwise
     */
    public static boolean certificateSetsEquals(final X509Certificate[] cached, final X509Certificate[] refreshed) {
        // same reference of X509Certificate arrays or both are nulls
        if (cached == refreshed) {
            return true;
        }

        // either cached or refreshed is null
        if (cached == null || refreshed == null) {
            return false;
        }

        // Compares as sets, ignoring order, so [A, B] equals [B, A]; equality relies on
        // X509Certificate.equals.
        final int length = cached.length;

        // X509Certificate arrays have different length
        if (length != refreshed.length) {
            return false;
        }

        // With duplicates this reports true even when contents differ: cached [A, A] and refreshed
        // [A, B] have equal length, and both cached entries are found.
        final Set<X509Certificate> certificates = new HashSet<X509Certificate>();

        certificates.addAll(Arrays.asList(refreshed));

        for (int i = 0; i < length; i++) {
            if (!certificates.contains(cached[i])) {
                return false;
            }
        }

        return true;
    }
}
