// Stand-in for the platform's component manager (another server, not rebuilt): an in-process ICmService keeping the services and their state, the sign-on and SDK addresses and this server's registration.
package com.vmware.o11n.configuration.cm.standin;

import com.vmware.o11n.configuration.cm.ICmService;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The component manager answered in-process. Settings (system properties of this machine):
 * <ul>
 * <li>{@value #URL_PROPERTY}: the component manager's address (host or URL; host and port are compared
 * with the address each call names); without it no component manager answers;</li>
 * <li>{@value #SERVICES_PROPERTY}: the services and their state, {@code id=STATE,...} (default
 * {@code vc=RUNNING,sso=RUNNING}); the service {@value #VCO} is this server's registration;</li>
 * <li>{@value #SSO_URL_PROPERTY}: the sign-on server (default: the component manager's scheme, host and
 * port), whose admin and token service addresses it gives;</li>
 * <li>{@value #SDK_URL_PROPERTY}: the infrastructure server's SDK address (default
 * {@code https://<component manager host>:443/sdk}); {@value #LICENSING_URL_PROPERTY}: its licensing
 * service (none by default);</li>
 * <li>{@value #NODE_PROPERTY}: the one node id (default: the component manager's host).</li>
 * </ul>
 * The sign-on administrator named in the calls is not checked.
 */
public class CmServiceStandIn implements ICmService {

    public static final String URL_PROPERTY = "com.vmware.o11n.cm.standin.url";
    public static final String SERVICES_PROPERTY = "com.vmware.o11n.cm.standin.services";
    public static final String SSO_URL_PROPERTY = "com.vmware.o11n.cm.standin.sso.url";
    public static final String SDK_URL_PROPERTY = "com.vmware.o11n.cm.standin.sdk.url";
    public static final String LICENSING_URL_PROPERTY = "com.vmware.o11n.cm.standin.licensing.url";
    public static final String NODE_PROPERTY = "com.vmware.o11n.cm.standin.node";

    public static final String VC = "vc";
    public static final String SSO = "sso";
    public static final String VCO = "vco";
    public static final String RUNNING = "RUNNING";
    public static final String STOPPED = "STOPPED";
    /** The status of a service the component manager does not know. */
    public static final String SERVICE_CONFIGURATION_ERROR = "SERVICE_CONFIGURATION_ERROR";

    private static final Logger log = LoggerFactory.getLogger(CmServiceStandIn.class);

    private Map<String, String> services;
    private String registeredFqdn;

    @Override
    public URI getCmUri() {
        String url = System.getProperty(URL_PROPERTY);
        return url == null || url.trim().isEmpty() ? null : toUri(url);
    }

    @Override
    public URI getSsoStsUri(URI ssoAdminUri) {
        return answers(ssoAdminUri.toString()) ? ssoUri("sts/STSService") : null;
    }

    @Override
    public URI getSsoAdminUri(URI ssoUri) {
        return answers(ssoUri.toString()) ? ssoUri("sso-adminserver/sdk") : null;
    }

    @Override
    public Set<String> getCISCertificates(String host, String username, String password) {
        check(host);
        // the stand-in keeps no certificates of the platform
        return Collections.emptySet();
    }

    @Override
    public URI getVcSdkUri(String vcHostname, String vcUsername, String vcPassword) {
        URI cm = check(vcHostname);
        String sdk = System.getProperty(SDK_URL_PROPERTY);
        return sdk != null ? URI.create(sdk) : URI.create("https://" + cm.getHost() + ":443/sdk");
    }

    @Override
    public String getVcServiceStatus(String vcHostname, String vcUsername, String vcPassword) {
        return status(vcHostname, VC);
    }

    @Override
    public String getSsoServiceStatus(String ssoHostname, String ssoUsername, String ssoPassword) {
        return status(ssoHostname, SSO);
    }

    @Override
    public String getVcoServiceStatus(String ssoHostname, String ssoUsername, String ssoPassword) {
        return status(ssoHostname, VCO);
    }

    @Override
    public synchronized String getServiceStatus(String ssoHostname, String ssoUsername, String ssoPassword,
            String serviceId, String nodeId) {
        URI cm = check(ssoHostname);
        if (!System.getProperty(NODE_PROPERTY, cm.getHost()).equals(nodeId)) {
            throw new IllegalArgumentException("Unknown node " + nodeId);
        }
        String state = services().get(serviceId);
        if (state == null) {
            throw new IllegalArgumentException("Unknown service id " + serviceId);
        }
        return state;
    }

    @Override
    public synchronized void configureVcoInCm(String ssoHostname, String ssoUsername, String ssoPassword, String fqdn,
            String vcoUsername, String vcoPassword, String solutionKey) {
        check(ssoHostname);
        registeredFqdn = fqdn;
        if (!services().containsKey(VCO)) {
            services().put(VCO, STOPPED);
        }
        log.info("Component manager stand-in: registered {} (user {})", fqdn, vcoUsername);
    }

    @Override
    public synchronized void unregisterVcoFromCm() {
        services().remove(VCO);
        log.info("Component manager stand-in: unregistered {}", registeredFqdn);
        registeredFqdn = null;
    }

    @Override
    public URI getSsoAdminUri(String ssoHostname, String ssoUsername, String ssoPassword) {
        check(ssoHostname);
        return ssoUri("sso-adminserver/sdk");
    }

    @Override
    public URI getSsoStsUri(String ssoHostname, String ssoUsername, String ssoPassword) {
        check(ssoHostname);
        return ssoUri("sts/STSService");
    }

    @Override
    public synchronized String getVcoServiceId(String ssoHostname, String ssoUsername, String ssoPassword) {
        check(ssoHostname);
        return services().containsKey(VCO) ? VCO : null;
    }

    @Override
    public URI getLicensingServiceUrl(String vcHostname) {
        check(vcHostname);
        String url = System.getProperty(LICENSING_URL_PROPERTY);
        return url == null ? null : URI.create(url);
    }

    @Override
    public void stopVcoService(String vcHostname, String vcUsername, String vcPassword, Long timeout) {
        setVcoState(vcHostname, STOPPED);
    }

    @Override
    public void startVcoService(String vcHostname, String vcUsername, String vcPassword, Long timeout) {
        setVcoState(vcHostname, RUNNING);
    }

    @Override
    public void restartVcoService(String vcHostname, String vcUsername, String vcPassword, Long timeout) {
        setVcoState(vcHostname, RUNNING);
    }

    private synchronized void setVcoState(String cmHost, String state) {
        check(cmHost);
        if (!services().containsKey(VCO)) {
            throw new IllegalStateException("This server is not registered in the component manager");
        }
        services().put(VCO, state);
    }

    private synchronized String status(String cmHost, String serviceId) {
        check(cmHost);
        String state = services().get(serviceId);
        return state == null ? SERVICE_CONFIGURATION_ERROR : state;
    }

    private Map<String, String> services() {
        if (services == null) {
            services = new LinkedHashMap<String, String>();
            for (String entry : System.getProperty(SERVICES_PROPERTY, VC + "=" + RUNNING + "," + SSO + "=" + RUNNING)
                    .split(",")) {
                String[] idAndState = entry.split("=", 2);
                if (idAndState.length == 2) {
                    services.put(idAndState[0].trim(), idAndState[1].trim());
                }
            }
        }
        return services;
    }

    private URI ssoUri(String path) {
        String sso = System.getProperty(SSO_URL_PROPERTY);
        URI base = sso != null ? toUri(sso) : getCmUri();
        return URI.create(base.getScheme() + "://" + base.getAuthority() + "/" + path);
    }

    private URI check(String cmHostOrUrl) {
        if (!answers(cmHostOrUrl)) {
            throw new IllegalStateException("No component manager answers at " + cmHostOrUrl);
        }
        return getCmUri();
    }

    private boolean answers(String hostOrUrl) {
        URI cm = getCmUri();
        if (cm == null || hostOrUrl == null) {
            return false;
        }
        URI asked = toUri(hostOrUrl);
        return cm.getHost().equalsIgnoreCase(asked.getHost()) && port(cm) == port(asked);
    }

    private static URI toUri(String hostOrUrl) {
        String s = hostOrUrl.trim();
        return URI.create(s.contains("://") ? s : "https://" + s);
    }

    private static int port(URI uri) {
        return uri.getPort() > 0 ? uri.getPort() : "http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443;
    }
}
