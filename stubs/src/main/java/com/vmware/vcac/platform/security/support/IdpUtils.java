// Stand-in for the automation platform's IdP metadata client; the sign-on server is not rebuilt, so the tenant's IdP is described in-process.
package com.vmware.vcac.platform.security.support;

import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.vcac.platform.security.SecureClientHttpRequestFactory;

/**
 * IdP configuration of a tenant. The sign-on server is not rebuilt: the in-process IdP of a
 * host and tenant signs with the certificate that the given template trusts for that host. Answers
 * are kept per host and tenant.
 */
public final class IdpUtils {

    private static final Logger logger = LoggerFactory.getLogger(IdpUtils.class);
    private static final Map<String, IDPConfiguration> CONFIGURATIONS = new ConcurrentHashMap<String, IDPConfiguration>();

    private IdpUtils() {
    }

    /**
     * @param hostPort "host:port" of the SSO server
     * @param tenant the tenant
     * @param webssoTemplate template set up to trust the SSO server
     */
    public static IDPConfiguration getIdPConfiguration(String hostPort, String tenant, RestTemplate webssoTemplate) {
        String key = hostPort + "/" + tenant;
        IDPConfiguration configuration = CONFIGURATIONS.get(key);
        if (configuration == null) {
            if (!(webssoTemplate.getRequestFactory() instanceof SecureClientHttpRequestFactory)) {
                throw new IllegalArgumentException("The websso template must trust the SSO server certificate");
            }
            X509Certificate certificate =
                    ((SecureClientHttpRequestFactory) webssoTemplate.getRequestFactory()).getTrustedCertificate();
            configuration = new IDPConfiguration(tenant, "https://" + hostPort + "/" + tenant, certificate);
            CONFIGURATIONS.put(key, configuration);
            logger.debug("IdP configuration of tenant {} at {} created", tenant, hostPort);
        }
        return configuration;
    }
}
