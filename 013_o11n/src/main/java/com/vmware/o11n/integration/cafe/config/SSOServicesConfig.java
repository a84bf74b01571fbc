/*
 * Spring configuration, active only under the sso profile, that builds this server's service
 * identity and the certificate handles for the solution user and for the SSO server's SSL
 * certificate. The identity bean is created once and shared through the container. The SSL handle
 * either takes the configured alias or derives one by contacting the STS URL from SSOSettings.
 */
package com.vmware.o11n.integration.cafe.config;

import ch.dunes.net.SSLCertificateGetter;
import ch.dunes.util.StringUtil;

import com.vmware.cafe.registration.ServiceIdentity;
import com.vmware.o11n.integration.cafe.initialization.JSSECACertificateStore;
import com.vmware.o11n.integration.cafe.initialization.SSOCertificateStore;
import com.vmware.o11n.integration.cafe.initialization.ServiceIdentityStore;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.sso.SSOSettings;
import com.vmware.vcac.platform.security.CertificateHandle;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile(value = { "sso" })
public class SSOServicesConfig {

    @Value("#{environment['vco.sso.ssl-certificate.alias']}")
    private String ssoSslCertificateAlias;

    @Bean
    public ServiceIdentity serviceIdentity() {
        ServiceIdentityStore store = new ServiceIdentityStore();
        return store.loadVCOServiceIdentity();
    }

    @Bean
    public CertificateHandle solutionUserCertificateHandle() {
        // serviceIdentity() is called twice, but as an inter-bean call on a @Configuration class
        // both calls return the same singleton, so the identity is loaded only once.
        return new CertificateHandle(new SSOCertificateStore(serviceIdentity().getSolutionUser()),
                serviceIdentity().getSolutionUser());
    }

    /**
     * Uses the configured certificate alias if one is set. Otherwise the alias
     * of the first certificate presented by the SSO server is used.
     */
    @Bean
    public CertificateHandle ssoSslCertificateHandle(SSOSettings ssoSettings) {

        if (StringUtil.hasText(ssoSslCertificateAlias)) {
            return new CertificateHandle(new JSSECACertificateStore(),
                    ssoSslCertificateAlias);
        }

        // Any exception from contacting the server or looking up the alias is rethrown unchecked,
        // which fails creation of this bean.
        String alias = null;
        try {
            SSLCertificateGetter sslCertificateGetter = new SSLCertificateGetter(
                    ssoSettings.getSTSURL());
            Certificate[] certificates = sslCertificateGetter.getPeerCertificates();
            // Only the first certificate is ever inspected, because the loop breaks
            // unconditionally after a single lookup.
            for (Certificate certificate : certificates) {
                alias = JSSECACertsCache.getInstance().getCertificateAlias((X509Certificate)certificate);
                break;
            }
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        // alias stays null when the server presents no certificates or when the lookup returns
        // null, and both cases fail in the same way.
        if (alias == null) {
            throw new RuntimeException(
                    "Unable to create SSO ssl certificate handle.");
        }

        return new CertificateHandle(new JSSECACertificateStore(), alias);
    }

}
