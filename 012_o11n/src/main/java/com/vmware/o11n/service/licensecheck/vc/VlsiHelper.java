/*
 * Connects to a remote management service over VMOMI and manages one login session on it. The
 * constructor builds an HTTP client whose certificate checks use the JSSE cacerts keystore, with a
 * capped connection pool, a fixed timeout and its own single-thread executor. Each operation first
 * fetches the ServiceInstance content, then makes a SessionManager stub from it. Login uses either
 * an SSO solution SAML token or a username and password, and shutdown() must run last to release
 * the client and the executor.
 */
package com.vmware.o11n.service.licensecheck.vc;

import ch.dunes.vso.configuration.web.commons.authentication.BaseConfig_Authentication;

import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.SSOKeystoreCache;
import com.vmware.o11n.security.sso.SSOCache;
import com.vmware.o11n.security.sso.SSOSettings;
import com.vmware.o11n.security.sso.admin.JSSECacertsThumbprintVerifier;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.fault.InvalidLocale;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;
import com.vmware.vim.binding.vim.version.version9;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.ConfirmationType;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.HttpProtocolBinding;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import java.net.URI;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VlsiHelper {
    /**
     * Created once in the constructor and shared by every stub this helper makes, so all calls go
     * through the same connection pool and session.
     */
    protected final Client vmomiClient;
    private static final Logger log = LoggerFactory.getLogger(VlsiHelper.class);

    /**
     * Binding version class passed to the client factory; set in the static block only after the
     * type context is ready.
     */
    private static final Class<?> version;
    private static final String CERT_ALIAS = "dunes"; // The alias of the private key certificate to use
    private static final String CERT_PASS = "<keystore-password>";
    /**
     * Used both as the pool total and as the per-route limit, so one endpoint can take all 5
     * connections.
     */
    public static final int VLSI_MAX_CONNECTIONS = 5;
    /**
     * Milliseconds, so requests time out after 60 seconds.
     */
    public static final int DEFAULT_SERVICE_TIMEOUT = 60000;
    /**
     * Owned by this instance and handed to the HTTP client configuration; shutdown() stops it.
     */
    private final ExecutorService executor;

    static {
        // EVDATIX types must be registered before any stub or type-map lookup, including the
        // ServiceInstance WSDL name lookup in getServiceInstance.
        initEvdatixContext();

        version = version9.class;

        try {
            // Init the PKIX trust manager and load the JSSE cacerts
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            // A failure here is rethrown unchecked, so class initialization fails and no
            // VlsiHelper can be created.
            tmf.init(JSSECACertsCache.getInstance().getKeyStore());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private static void initEvdatixContext() {
        // A second initialization throws IllegalArgumentException, which is swallowed, so several
        // classes can call this without depending on order.
        try {
            VmodlContext.initContext(new String[] { "com.vmware.vim.binding.vim" });
        } catch (IllegalArgumentException e) {
            // Ignore if EVDATIX types are already initialized
        }
    }

    public VlsiHelper(URI serviceUrl) {
        // Must come before the client is built, because createConfig reads this field to set the
        // client executor.
        this.executor = Executors.newSingleThreadExecutor();
        vmomiClient = createClientNoTunnel(serviceUrl);
    }

    private Client createClientNoTunnel(URI serviceUrl) {
        HttpClientConfiguration cliCfg = createConfig(serviceUrl);

        return Client.Factory.createClient(serviceUrl, version, cliCfg);
    }

    private HttpClientConfiguration createConfig(URI serviceUrl) {
        HttpConfiguration cfg = new HttpConfigurationImpl();
        // Server certificates are accepted by thumbprint through the cacerts-backed verifier
        // instead of the default checks.
        cfg.setThumbprintVerifier(new JSSECacertsThumbprintVerifier());
        KeyStore ks = JSSECACertsCache.getInstance().getKeyStore();
        cfg.setKeyStore(ks);
        // The client certificate key is looked up under this alias in the same cacerts keystore
        // used for trust.
        cfg.getKeyStoreConfig().setKeyAlias(CERT_ALIAS);
        cfg.getKeyStoreConfig().setKeyPassword(CERT_PASS);
        cfg.getKeyStoreConfig().setKeyStorePassword(CERT_PASS);

        cfg.setMaxConnections(VLSI_MAX_CONNECTIONS);
        cfg.setDefaultMaxConnectionsPerRoute(VLSI_MAX_CONNECTIONS);
        cfg.setTimeoutMs(DEFAULT_SERVICE_TIMEOUT);

        HttpClientConfiguration cliCfg = HttpClientConfiguration.Factory.newInstance();
        cliCfg.setExecutor(executor);
        cliCfg.setHttpConfiguration(cfg);
        return cliCfg;
    }

    /**
     * Used to get a token from SSO and then login to vCenter
     * 
     * @return vc user session
     */
    public UserSession loginInSSOAsSolution() throws InvalidLogin, InvalidLocale {
        // Fails with IllegalArgumentException before any network call unless the default
        // authentication mode is exactly "sso".
        Validate.isTrue("sso".equals(BaseConfig_Authentication.getDefaultAuthenticationMode()),
                "Need SSO to login with token. If no SSO server is available provide vCenter password.");

        SSOCache ssoCache = new SSOCache(new SSOSettings());
        return loginBySamlToken(ssoCache.getVcoSolutionToken());
    }

    private UserSession loginBySamlToken(SamlToken token) throws InvalidLogin, InvalidLocale {
        RequestContextImpl rc = new RequestContextImpl();
        SignInfoImpl signInfo = null;
        // Bearer tokens are sent unsigned, while any other confirmation type needs the SSO private
        // key to sign the request as proof of possession.
        if (ConfirmationType.BEARER == token.getConfirmationType()) {
            signInfo = new SignInfoImpl(null, token);
        } else {
            signInfo = new SignInfoImpl(SSOKeystoreCache.getInstance().getSSOKey(), token);
        }
        rc.setSignInfo(signInfo);

        ServiceInstanceContent content = getServiceInstanceContent();

        SessionManager sessionManager = createStub(SessionManager.class, content.getSessionManager());

        ((Stub) sessionManager)._setRequestContext(rc);
        log.debug("Logging into vc using Saml token - " + getVcLabel());
        UserSession session = null;
        try {
            // If the first attempt throws, the catch tries once more with the same token; an
            // exception from that second attempt propagates to the caller.
            session = sessionManager.loginByToken(Locale.ENGLISH.toString());
        } catch (Exception vmTokenEx) {
            // retry the token login once
            session = sessionManager.loginByToken(Locale.ENGLISH.toString());
        } finally {
            ((Stub) sessionManager)._setRequestContext(null);
        }

        return session;
    }

    public UserSession loginWithUsername(String username, String password, String locale)
            throws InvalidLogin, InvalidLocale, NoClientCertificate {
        ServiceInstanceContent content = getServiceInstanceContent();

        // Unlike token login, no request context is attached; credentials travel as call
        // arguments.
        SessionManager sessionManager = createStub(SessionManager.class, content.getSessionManager());

        log.debug("Login into vc with username - " + getVcLabel());
        return sessionManager.login(username, password, locale);
    }

    public Client getClient() {
        return vmomiClient;
    }

    public ServiceInstanceContent getServiceInstanceContent() {
        return getServiceInstance().getContent();
    }

    private ServiceInstance getServiceInstance() {
        // The reference type must be the registered WSDL name, which is available only because the
        // static block initialized the type context.
        String type = VmodlTypeMap.Factory.getTypeMap().getEvdatixType(ServiceInstance.class).getWsdlName();
        ManagedObjectReference moRef = new ManagedObjectReference();
        moRef.setType(type);
        // ServiceInstance is the fixed root object, so its reference can be built without any
        // lookup call.
        moRef.setValue("ServiceInstance");

        return createStub(ServiceInstance.class, moRef);
    }

    /**
     * Makes two remote calls, one to read the content and one to log out, so it needs a working
     * connection.
     */
    public void logout() {
        ServiceInstanceContent content = getServiceInstanceContent();
        SessionManager manager = createStub(SessionManager.class, content.getSessionManager());
        manager.logout();
    }

    public boolean isLoggedIn() {
        try {
            SessionManager manager = createStub(SessionManager.class, getServiceInstanceContent().sessionManager);
            // Any exception, such as an expired session or a lost connection, counts as not logged
            // in, as does a null session list.
            return null != manager.getSessionList();
        } catch (Exception e) {
            return false;
        }
    }

    public void shutdown() {
        // Logout must happen before the client shuts down, since it needs the client to reach the
        // server.
        if (isLoggedIn()) {
            logout();
        }
        vmomiClient.shutdown();
        executor.shutdownNow();
    }

    private String getVcLabel() {
        // When a default proxy host is configured the label shows the proxy; a blank or null value
        // falls back to the endpoint URI.
        String proxy = ((HttpProtocolBinding) vmomiClient.getBinding()).getConfiguration().getDefaultProxyHost();
        if (StringUtils.isBlank(proxy)) {
            return vmomiClient.getBinding().getEndpointUri().toASCIIString();
        } else {
            return proxy;
        }
    }

    /**
     * Stubs share this helper's client, so they stop working after shutdown().
     */
    public <T extends ManagedObject> T createStub(final Class<T> clazz, final ManagedObjectReference moRef) {
        return vmomiClient.createStub(clazz, moRef);
    }
}
