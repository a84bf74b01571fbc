/*
 * Registers this service in the component registry, retrying as configured, and then builds a
 * client manager for calling other registered services. The live registration state is recorded in
 * a status object returned through the StatusService method. Settings are read from the injected
 * VCOServiceSpec, ServiceIdentity, certificate handle and connection info. Custom attributes have
 * to be set through the setter before the registration callable runs. The authentication manager
 * it builds takes its security context from ExplicitSecurityContextProvider's per-thread token.
 */
package com.vmware.o11n.integration.cafe.initialization;

import com.vmware.cafe.registration.RegistrationService;
import com.vmware.cafe.registration.ServiceIdentity;
import com.vmware.identity.websso.client.MetadataSettingsImpl;
import com.vmware.o11n.sdk.common.StatusService;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.SSOKeystoreCache;
import com.vmware.o11n.web.global.model.CertificateInfo;
import com.vmware.o11n.web.global.model.ServiceRegistryStatus;
import com.vmware.vcac.authentication.http.idp.IdPMetadataSettingManager;
import com.vmware.vcac.authentication.http.tenancy.BasicSystemDefaultTenantProvider;
import com.vmware.vcac.authentication.sts.SamlTokenService;
import com.vmware.vcac.componentregistry.rest.stubs.EndPointProtocol;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.core.componentregistry.rest.client.EndPointAuthenticationManager;
import com.vmware.vcac.core.componentregistry.rest.client.IdpMetadataSettingRetrieverImpl;
import com.vmware.vcac.core.componentregistry.rest.client.RestClientEndPointFactory;
import com.vmware.vcac.core.componentregistry.rest.client.ServiceSpecFactory;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.platform.config.ComponentRegistryConnectionInfoProvider;
import com.vmware.vcac.platform.rest.client.support.RetriableOperation;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.CertificateUtil;
import com.vmware.vcac.platform.service.config.ConfigurationData;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.stereotype.Component;

/**
 * VCO server registration initializer in CAFE component registry
 */
@Component
public class ServiceRegistryInitializer implements StatusService {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(ServiceRegistryInitializer.class);

    /**
     * Supplies the name, host, port, endpoint paths and the preset registration id sent to the
     * registry.
     */
    @Autowired
    private VCOServiceSpec vcoServiceSpec;

    /**
     * Used as the alias looked up in the JSSE CA store when the component registry SSL certificate
     * handle is requested.
     */
    @Autowired
    @Value("componentRegistrySslCertAlias")
    private String componentRegistrySslCertAlias;

    /**
     * Gives the solution user and service name, and is passed to RegistrationService.
     */
    @Autowired
    private ServiceIdentity serviceIdentity;

    /**
     * Returned as-is by the ConfigurationData override built in
     * createAuthenticationManagerProperties.
     */
    @Autowired
    @Qualifier("solutionUserCertificateHandle")
    private CertificateHandle solutionUserCertificateHandle;

    /**
     * Its registry URI feeds both the endpoint factory and the "csp.component.registry.url"
     * property.
     */
    @Autowired
    private ComponentRegistryConnectionInfoProvider componentRegistryConnectionInfo;

    /**
     * The SpEL Elvis operator yields 30 when the environment property is absent; the field
     * initializer gives the same value.
     */
    @Value("#{environment['vco.cafe.try-to-register.wait.seconds']?: 30}")
    private int timeToWaitInSeconds = 30;

    /**
     * Passed to retryForMaxNumberOfTimes; it defaults to 20 in the same way.
     */
    @Value("#{environment['vco.cafe.try-to-register.call.retries']?: 20}")
    private int retryForMaxNumberOfTimes = 20;

    /**
     * Created once and updated in place by initServiceStatus on success and by the catch block on
     * failure; registrationStatus() hands out this same object.
     */
    private ServiceRegistryStatus serviceStatus = new ServiceRegistryStatus();
    /**
     * Stays null until setCustomServiceAttributes is called; while null, no custom attributes are
     * added.
     */
    private Map<String, String> customServiceAttributes;

    /**
     * Registers VCO in CAFE Component Registry
     */
    public SolutionRestClientManager registerVCOInComponentRegistry() {
        // One factory is shared by the registration service, the IdP metadata retriever, the
        // authentication manager and the returned client manager.
        final RestClientEndPointFactory componentRegistryEndPoint = new RestClientEndPointFactory(
                componentRegistryConnectionInfo);

        LOGGER.info(
                        "Registerring VCO in CAFE component registry({}). Solution user: {}",
                        componentRegistryConnectionInfo.getComponentRegistryUri(),
                        serviceIdentity.getSolutionUser());
        try {
            final RegistrationService registrationService = new RegistrationService(
                    serviceIdentity, componentRegistryEndPoint);
            // Each attempt builds a fresh ServiceInfo, so the attributes map and spec values are
            // read at attempt time.
            final RetriableOperation<Void> retryToRegister = new RetriableOperation<Void>(
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {

                            // (re)create the registration

                            registrationService
                                    .createOrUpdateRegistrationInComponentRegistry(createServiceInfo(
                                            serviceIdentity, vcoServiceSpec));
                            return null;
                        }
                    });

            // register into cafe with retry according the configuration
            retryToRegister
                    .waitInSecondsFor(timeToWaitInSeconds)
                    .retryForMaxNumberOfTimes(retryForMaxNumberOfTimes).call();

            // Reached only after the retried call returns without throwing.
            LOGGER.info(
                            "\n\n"
                                    + "**************************************************************\n"
                                    + "Cafe Registration Finished for [{}]\n"
                                    + "**************************************************************\n",
                            vcoServiceSpec.getServiceName());

            // Runs only after a successful registration, so REGISTERED is never recorded for a
            // failed one.
            initServiceStatus(serviceIdentity, vcoServiceSpec);

            // create solution client manager (used to resolve and call
            // registered CAFE services)
            return new SolutionRestClientManager(componentRegistryEndPoint,
                    createAuthenticationManager(
                            serviceIdentity.getSolutionUser(),
                            componentRegistryEndPoint, registrationService));
        }
        catch (Exception e) {
            // Any exception from registration, status setup or manager creation lands here. The
            // message may be null.
            serviceStatus.setServiceInitializationStatus("FAILED");
            serviceStatus.setErrorMessage(e.getMessage());
            serviceStatus.setInitialized(false);

            // Wrapped and rethrown, so callers see the failure as well as the FAILED status.
            LOGGER.error(
                    "Failed to register in Component Registry: {} ",
                    e.getMessage());
            // re-throw
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills the status from the spec and identity and stamps the current time as start time. Both
     * certificate infos come from createCertificateInfo, so each is null when its cache has no
     * certificate.
     */
    private void initServiceStatus(ServiceIdentity serviceIdentity,
                                   VCOServiceSpec vcoServiceSpec) {
        this.serviceStatus.setDefaultServiceEndpointType(vcoServiceSpec
                .getDefaultEndPointTypeId());
        this.serviceStatus.setServiceName(serviceIdentity.getServiceName());
        this.serviceStatus.setSolutionUser(serviceIdentity.getSolutionUser());
        this.serviceStatus.setStartedTime(new Date());
        this.serviceStatus.setServiceRegistrationId(vcoServiceSpec
                .getServiceRegistrationId());
        this.serviceStatus.setServiceInitializationStatus("REGISTERED");
        this.serviceStatus.setSslCertificateInfo(createCertificateInfo(JSSECACertsCache
                .getInstance().getSSLCertificate()));
        this.serviceStatus.setIdentityCertificateInfo(createCertificateInfo(SSOKeystoreCache
                .getInstance().getSSOCertificate()));
        this.serviceStatus.setInitialized(true);
    }

    /**
     * Returns the live field, not a copy. Before registration, it is the default-constructed
     * status.
     */
    public ServiceRegistryStatus registrationStatus() {
        return this.serviceStatus;
    }

    private ServiceInfo createServiceInfo(ServiceIdentity serviceIdentity,
                                          VCOServiceSpec serviceSpec) {
        // create CAFE service info for VCO service
        ServiceSpecFactory serviceSpecFactory = createServiceSpecFactory(
                serviceIdentity, serviceSpec);
        // Built from the factory that createServiceSpecFactory configured with the four endpoints.
        ServiceInfo serviceInfo = serviceSpecFactory.buildServiceInfo();

        // reuse the previously provisioned service registration id instead of
        // using a newly generated one
        serviceInfo.setId(serviceSpec.getServiceRegistrationId());

        // set custom attributes if any are provided via configuration
        if (this.customServiceAttributes != null) {
            for (Map.Entry<String, String> entry : this.customServiceAttributes
                    .entrySet()) {
                // For example, "vco.cafe.property.region" becomes "region". replace removes every
                // occurrence of the text, and keys without it pass unchanged.
                String key = entry.getKey().replace("vco.cafe.property.", "");
                serviceInfo.putAttribute(key, entry.getValue());
            }
        }

        return serviceInfo;
    }

    /**
     * The STS reads IdP metadata fetched from the registry. The default tenant comes from the
     * registration service. The same ConfigurationData is given to both the STS and the manager,
     * so they agree on registry URL and certificate handles.
     */
    private EndPointAuthenticationManager createAuthenticationManager(
            String solutionUser,
            RestClientEndPointFactory componentRegistryEndPoint,
            RegistrationService registrationService) {
        MetadataSettingsImpl metadataSettings = new MetadataSettingsImpl();
        IdpMetadataSettingRetrieverImpl settingsRetriever = new IdpMetadataSettingRetrieverImpl(
                componentRegistryEndPoint);
        IdPMetadataSettingManager metadataManager = new IdPMetadataSettingManager(
                metadataSettings, settingsRetriever);
        final ConfigurationData configData = createAuthenticationManagerProperties(solutionUser);
        SamlTokenService sts = new SamlTokenService(metadataManager);

        sts.setConfigurationData(configData);

        EndPointAuthenticationManager authManager = new EndPointAuthenticationManager(
                componentRegistryEndPoint,
                new BasicSystemDefaultTenantProvider(
                        registrationService.getDefaultSystemTenant()),
                sts);
        authManager.setConfigurationData(configData);
        // A fresh provider instance, which still reads the shared per-thread token.
        authManager
                .setSecurityContextProvider(new ExplicitSecurityContextProvider());
        // An empty context with no registered bean classes.
        authManager
                .setApplicationContext(new AnnotationConfigApplicationContext());

        return authManager;
    }

    /**
     * Only the registry URL is put in the properties. The certificate handles come from the
     * overridden getters on the anonymous subclass.
     */
    private ConfigurationData createAuthenticationManagerProperties(
            String solutionUser) {
        // TODO replace with the config api
        Properties props = new Properties();
        props.put(
                "csp.component.registry.url",
                componentRegistryConnectionInfo.getComponentRegistryUri()
                        .toString());

        final ConfigurationData configData = new ConfigurationData(props) {
            @Override
            public CertificateHandle getComponentRegistrySslCertificateHandle() {
                // Builds a new handle over a new JSSE store on each call, reading the alias field
                // at that moment.
                return new CertificateHandle(new JSSECACertificateStore(),
                        componentRegistrySslCertAlias);
            }

            @Override
            public CertificateHandle getSolutionUserCertificateHanlde() {
                return solutionUserCertificateHandle;
            }
        };
        return configData;
    }

    /**
     * Configures host, port, schema, solution user, version and the JSSE SSL certificate, plus
     * four endpoints. With defaults, the API endpoint type is "com.vmware.vco.o11n.api" at
     * "vco/api".
     */
    private ServiceSpecFactory createServiceSpecFactory(
            ServiceIdentity serviceIdentity, VCOServiceSpec serviceSpec) {
        // define VCO service spec
        ServiceSpecFactory factory = new ServiceSpecFactory(
                serviceSpec.getServiceName(),
                serviceSpec.getProductId(),
                serviceSpec.getTypeId());
        factory.setServiceHost(serviceSpec.getHost());
        factory.setServicePort(serviceSpec.getServicePort());
        factory.setServiceSchema(serviceSpec.getServiceSchema());
        factory.setServiceSolutionUser(serviceIdentity.getSolutionUser());
        factory.setServiceVersion(serviceSpec.getServiceVersion());
        factory.addServiceSslCertificate(JSSECACertsCache.getInstance()
                .getSSLCertificate());

        // VCO REST API service endpoint
        factory.addEndPoint(serviceSpec.getDefaultEndPointTypeId(),
                EndPointProtocol.REST,
                serviceSpec.getRootContext());

        // VCO REST API documentation endpoint
        factory.addEndPoint("com.vmware.csp.core.cafe.service.registry.docs",
                EndPointProtocol.HTTP,
                serviceSpec.getDocsUrlPath());

        // Callback listener endpoint at the spec's updates path ("vco/api/updates" by default).
        factory.addEndPoint("com.vmware.csp.core.cafe.service.callback.listener",
                EndPointProtocol.REST,
                serviceSpec.getUpdatesListenerUrlPath());

        // Status endpoint at the spec's status path ("vco/api/status" by default).
        factory.addEndPoint("com.vmware.csp.core.cafe.service.registry.status",
                EndPointProtocol.REST,
                serviceSpec.getRegistrationStatusUrlPath());
        return factory;
    }

    /**
     * Returns null for a null certificate; issuer and subject are taken in the X500Principal
     * default string form.
     */
    public CertificateInfo createCertificateInfo(
            X509Certificate certificate) {
        if (certificate == null) return null;
        CertificateInfo certInfo = new CertificateInfo();
        certInfo.setIssuerName(certificate
                .getIssuerX500Principal().getName());
        certInfo.setPrincipalName(certificate
                .getSubjectX500Principal().getName());
        certInfo.setNotValidAfter(certificate.getNotAfter());
        certInfo.setNotValidBefore(certificate.getNotBefore());
        certInfo.setThumbprint(CertificateUtil
                .computeCertificateThumbprint(certificate));

        return certInfo;
    }

    /**
     * Stores the reference as given, so later changes to the map show up in later registration
     * attempts.
     */
    public void setCustomServiceAttributes(Map<String, String> customServiceAttributes) {
        this.customServiceAttributes = customServiceAttributes;
    }
}
