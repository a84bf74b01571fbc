/*
 * Builds VMOMI-backed admin and group-check clients from one VmomiClientConfiguration. The two
 * static factory methods reject a null configuration and return this same class, typed as
 * whichever interface was requested. Every create call builds a fresh Client through
 * createVmomiClient, which maps the configured Version to a binding version class and, when SSL
 * settings exist, turns them into an HttpConfiguration via createHttpConfig. That Client and the
 * caller's authentication data then go into AdminClientImpl or GroupCheckClientImpl. The factory
 * holds only the configuration and one VlsiClientFactory, shared by all clients it creates.
 */
package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.sso.version.version1_5;
import com.vmware.vim.binding.sso.version.version2;
import com.vmware.vim.binding.sso.version.version2_5;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.GroupCheckClient;
import com.vmware.vim.sso.admin.client.GroupCheckClientFactory;
import com.vmware.vim.sso.admin.client.vmomi.impl.AdminClientImpl;
import com.vmware.vim.sso.admin.client.vmomi.impl.GroupCheckClientImpl;
import com.vmware.vim.sso.admin.client.vmomi.impl.VlsiClientFactory;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;

import java.net.URI;

/**
 * VMOMI specific factory for clients.
 * <p>
 * The factory requires configuration in order to choose proper point on
 * the VMOMI stack from which to create clients.
 *
 */
public final class VmomiClientFactory implements AdminClientFactory, GroupCheckClientFactory {

    /**
     * Names passed to ValidateUtil so a failed null check reports which argument was missing.
     */
    private static final String VMOMI_CONFIG_ERR_MSG = "VMOMI client configuration";
    private static final String CLIENT_CONFIG_ERR_MSG = "Client configuration";

    private final VlsiClientFactory _clientFactory;

    private final VmomiClientConfiguration _config;

    /**
     * Private, so instances come only from the static methods, which have already rejected a null
     * config; _config is therefore never null here.
     */
    private VmomiClientFactory(VmomiClientConfiguration config) {

        _config = config;
        _clientFactory = new VlsiClientFactory();
    }

    // ///////////////////////////////////////////////////////////////////////
    // Implements AdminClientFactory interface
    // ///////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public AdminClient createAdminClient() throws SystemException {

        // Uses a default ClientConfiguration whose auth data is passed on without the null check
        // that createGroupCheckClient applies.
        return createAdminClient(new ClientConfiguration());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdminClient createAdminClient(ClientConfiguration config) throws SystemException {

        ValidateUtil.validateNotNull(config, CLIENT_CONFIG_ERR_MSG);

        return new AdminClientImpl(createVmomiClient(), config.getAuthData());
    }

    // ///////////////////////////////////////////////////////////////////////
    // Implements GroupCheckClientFactory interface
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public GroupCheckClient createGroupCheckClient(ClientConfiguration config) throws SystemException {

        ValidateUtil.validateNotNull(config, CLIENT_CONFIG_ERR_MSG);
        // Group-check clients require authentication data, while createAdminClient accepts a
        // configuration whose auth data is null.
        ValidateUtil.validateNotNull(config.getAuthData(), "Authentication data");

        return new GroupCheckClientImpl(createVmomiClient(), config.getAuthData());
    }

    /**
     * Each call creates a new Client; nothing is cached between clients.
     */
    private Client createVmomiClient() {

        VmomiClientConfiguration.SslConfiguration sslConfig = _config.getSslConfig();
        URI serverUri = _config.getServerUri();

        VmomiClientConfiguration.Version version = _config.getVersion();

        // Every Version constant has its own branch, with Version1 taken by the final else;
        // version is never null because VmomiClientConfiguration substitutes Version1 for null.
        // For example, Version1_5 selects version1_5.class.
        Class<?> vmomiVersion = version1.class; // default initialization - will be overriden
        if (version == VmomiClientConfiguration.Version.Version2_5) {
            vmomiVersion = version2_5.class;
        } else if (version == VmomiClientConfiguration.Version.Version2) {
            vmomiVersion = version2.class;
        } else if (version == VmomiClientConfiguration.Version.Version1_5) {
            vmomiVersion = version1_5.class;
        } else {
            vmomiVersion = version1.class;
        }

        // With no SSL configuration the two-argument overload is used, leaving HTTP settings to
        // VlsiClientFactory.
        return sslConfig != null ?
                   _clientFactory.createClient(serverUri, vmomiVersion, createHttpConfig(sslConfig)) :
                   _clientFactory.createClient(serverUri, vmomiVersion);
    }

    private HttpConfiguration createHttpConfig(VmomiClientConfiguration.SslConfiguration sslConfig) {

        assert sslConfig != null;

        HttpConfiguration httpConfig = new HttpConfigurationImpl();

        // Only non-null SSL values are copied, so anything left unset keeps the
        // HttpConfigurationImpl default.
        if (sslConfig.getThumbprintVerifier() != null) {
            httpConfig.setThumbprintVerifier(sslConfig.getThumbprintVerifier());
        }

        if (sslConfig.getTrustStore() != null) {
            httpConfig.setTrustStore(sslConfig.getTrustStore());
        }

        if (sslConfig.getTrustStorePass() != null) {
            // The trust store password is set on the key store configuration, separately from the
            // trust store itself.
            httpConfig.getKeyStoreConfig().setTrustStorePassword(sslConfig.getTrustStorePass());
        }

        return httpConfig;
    }

    /**
     * Creates factory for client which can only run SsoAdmin operation calls.
     *
     * @param config Configuration for VMOMI (stack) specific client
     * @return AdminClientFactory Factory implementation using VMOMI stack specific clients
     */
    public static AdminClientFactory createAdminClientFactory(VmomiClientConfiguration config) {

        ValidateUtil.validateNotNull(config, VMOMI_CONFIG_ERR_MSG);

        return new VmomiClientFactory(config);
    }

    /**
     * Creates factory for client which can only run GroupCheck operation calls.
     *
     * @param config Configuration for VMOMI (stack) specific client
     * @return GroupCheckClientFactory Factory implementation using VMOMI stack specific clients
     */
    public static GroupCheckClientFactory createGroupCheckFactory(VmomiClientConfiguration config) {

        // Returns the same class as createAdminClientFactory, exposed through the group-check
        // interface only.
        ValidateUtil.validateNotNull(config, VMOMI_CONFIG_ERR_MSG);

        return new VmomiClientFactory(config);
    }
}
