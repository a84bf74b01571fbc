// Stand-in for the automation platform's REST client factory of registered endpoints (registry, SSO and service endpoints).
package com.vmware.vcac.core.componentregistry.rest.client;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.vcac.authentication.sts.SamlTokenService;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.core.componentregistry.rest.client.service.InMemoryComponentRegistry;
import com.vmware.vcac.platform.config.ComponentRegistryConnectionInfoProvider;
import com.vmware.vcac.platform.rest.client.ConnectionConfiguration;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.RestClientFactory;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.impl.RestClientImpl;
import com.vmware.vcac.platform.security.CertificateUtil;

/**
 * Creates REST clients for the component registry and for the endpoints it knows. A client trusts
 * the registry certificate, the SSL thumbprints registered with the endpoint and the JVM trust store.
 * Waiting for an endpoint is bounded by the system property {@value #WAIT_SECONDS_PROPERTY} (default 60).
 */
public class RestClientEndPointFactory {

    public static final String WAIT_SECONDS_PROPERTY = "platform.registry.endpoint.wait.seconds";

    private static final Logger logger = LoggerFactory.getLogger(RestClientEndPointFactory.class);

    private final ComponentRegistryConnectionInfoProvider connectionInfo;

    public RestClientEndPointFactory(ComponentRegistryConnectionInfoProvider connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public URI getComponentRegistryUri() {
        return connectionInfo.getComponentRegistryUri();
    }

    /**
     * A factory of clients for the component registry itself.
     */
    public static RestClientFactory createSslRestClientFactory(final ComponentRegistryConnectionInfoProvider provider) {
        return new RestClientFactory() {
            @Override
            public RestClient newRestClient(Authentication authentication) {
                return new RestClientImpl(provider.getComponentRegistryUri(), authentication,
                        createSslContext(provider.getComponentRegistrySslCertificate(), null), null,
                        new ConnectionConfiguration());
            }
        };
    }

    /** A client for the component registry. */
    public RestClient newRegistryRestClient(Authentication authentication) {
        return createSslRestClientFactory(connectionInfo).newRestClient(authentication);
    }

    /** A client for a registered endpoint. */
    public RestClient newRestClient(EndPoint endPoint, Authentication authentication) {
        return new RestClientImpl(URI.create(endPoint.getUrl()), authentication,
                createSslContext(connectionInfo.getComponentRegistrySslCertificate(), endPoint.getSslTrusts()), null,
                new ConnectionConfiguration());
    }

    /**
     * The SSO endpoint, waiting for it to be known.
     */
    public SamlTokenService.SsoEndpoint getSsoEndPointWhenAvailable() {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Long.getLong(WAIT_SECONDS_PROPERTY, 60L));
        EndPoint endPoint = InMemoryComponentRegistry.getInstance().getSsoEndPoint();
        while (endPoint == null && System.currentTimeMillis() < deadline) {
            sleepBeforeRetry();
            endPoint = InMemoryComponentRegistry.getInstance().getSsoEndPoint();
        }
        if (endPoint == null) {
            throw new IllegalStateException("SSO endpoint not available; set the system property "
                    + InMemoryComponentRegistry.SSO_URL_PROPERTY);
        }
        URI uri = URI.create(endPoint.getUrl());
        int port = uri.getPort() > 0 ? uri.getPort() : ("http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443);
        return new SamlTokenService.SsoEndpoint(uri.getHost(), port, connectionInfo.getComponentRegistrySslCertificate());
    }

    /**
     * An endpoint of the given type (of a service of the given service type, when not null),
     * waiting up to the configured time for it to be registered.
     */
    public EndPoint getEndPointWhenAvailable(String serviceTypeId, String endPointTypeId) {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Long.getLong(WAIT_SECONDS_PROPERTY, 60L));
        EndPoint endPoint = InMemoryComponentRegistry.getInstance().findEndPointByType(serviceTypeId, endPointTypeId);
        while (endPoint == null && System.currentTimeMillis() < deadline) {
            sleepBeforeRetry();
            endPoint = InMemoryComponentRegistry.getInstance().findEndPointByType(serviceTypeId, endPointTypeId);
        }
        if (endPoint == null) {
            throw new IllegalStateException("No endpoint of type " + endPointTypeId + " became available");
        }
        return endPoint;
    }

    private static void sleepBeforeRetry() {
        try {
            TimeUnit.SECONDS.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for an endpoint", e);
        }
    }

    static SSLContext createSslContext(final X509Certificate trustedCertificate, final Collection<String> thumbprints) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager defaultTrust = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrust = (X509TrustManager) tm;
                }
            }
            final List<String> trusted = new ArrayList<String>();
            if (thumbprints != null) {
                for (String thumbprint : thumbprints) {
                    trusted.add(thumbprint.toUpperCase());
                }
            }
            if (trustedCertificate != null) {
                trusted.add(CertificateUtil.computeCertificateThumbprint(trustedCertificate));
            }
            final X509TrustManager fallback = defaultTrust;
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    fallback.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (chain != null && chain.length > 0
                            && trusted.contains(CertificateUtil.computeCertificateThumbprint(chain[0]))) {
                        return;
                    }
                    if (fallback == null) {
                        throw new CertificateException("Server certificate is not trusted");
                    }
                    fallback.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return fallback == null ? new X509Certificate[0] : fallback.getAcceptedIssuers();
                }
            } }, null);
            return context;
        } catch (GeneralSecurityException e) {
            logger.error("Unable to set up SSL trust", e);
            throw new IllegalStateException("Unable to set up SSL trust", e);
        }
    }
}
