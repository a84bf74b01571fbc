package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.KeyStore;

/**
 * Configuration for the VMOMI specific client.
 * <p>
 * This configuration includes the server URI and the server version.
 *
 */
public final class VmomiClientConfiguration {

    /**
     * Applied when a configuration is built without an explicit version, which is what the
     * single-argument Builder constructor produces.
     */
    private static final Version DEF_VERSION = Version.Version1;

    private final URI _serverUri;

    private final Version _version;

    private final SslConfiguration _sslConfig;

    private VmomiClientConfiguration(URI serverUri, Version version, SslConfiguration sslConfig) {

        // Only reachable through Builder, whose constructors already reject a null URI, so this is
        // a check of internal consistency.
        assert serverUri != null;

        _serverUri = serverUri;
        // A null version means "use the default"; after construction the version is never null.
        _version = version == null ? DEF_VERSION : version;
        // May be null when no SSL configuration was set on the builder; the factory then creates
        // the client without HTTP settings.
        _sslConfig = sslConfig;
    }

    public URI getServerUri() {
        return _serverUri;
    }

    public Version getVersion() {
        return _version;
    }

    public SslConfiguration getSslConfig() {
        return _sslConfig;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Client configuration builder
    // ///////////////////////////////////////////////////////////////////////

    public static class Builder {

        private final URI _serverUri;

        private final Version _version;

        private SslConfiguration _sslConfig;

        /**
         * Creates builder for client configuration. Use this constructor for
         * client configuration that should be connected to the default server
         * version - {@link VmomiClientConfiguration.Version#Version1}.
         *
         * @param serverUri Server URI
         */
        public Builder(URI serverUri) {

            ValidateUtil.validateNotNull(serverUri, "Server URI");

            _serverUri = serverUri;
            // Left null on purpose so the default version is applied once, in the configuration
            // constructor.
            _version = null;
        }

        /**
         * Creates builder for client configuration. Use constructor in order
         * to configure the connection version of connected server.
         *
         * @param serverUri Server URI
         * @param version Server version for which client is configured
         */
        public Builder(URI serverUri, Version version) {

            ValidateUtil.validateNotNull(serverUri, "Server URI");
            // Unlike the other constructor, an explicit version must be non-null.
            ValidateUtil.validateNotNull(version, "Server version");

            _serverUri = serverUri;
            _version = version;
        }

        public Builder setSslConfiguration(SslConfiguration sslConfig) {

            // A null value is rejected here; to have no SSL configuration, simply don't call this
            // method.
            ValidateUtil.validateNotNull(sslConfig, "SSL configuration");

            _sslConfig = sslConfig;
            return this;
        }

        public VmomiClientConfiguration createConfig() {

            return new VmomiClientConfiguration(_serverUri, _version, _sslConfig);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // SSL configuration
    // ///////////////////////////////////////////////////////////////////////

    public static class SslConfiguration {

        private final ThumbprintVerifier _verifier;

        private final KeyStore _trustStore;

        private final String _trustStorePass;

        /**
         * Trust store and password stay null, so only the thumbprint verifier is passed on to the
         * HTTP layer.
         */
        public SslConfiguration(ThumbprintVerifier thumbprintVerifier) {

            this(thumbprintVerifier, null  /*trustStore*/, null  /*trustStorePass*/);
        }

        /**
         * Every argument may be null; each null one is skipped when the HTTP configuration is
         * built.
         */
        public SslConfiguration(ThumbprintVerifier thumbprintVerifier, KeyStore trustStore, String trustStorePass) {

            _verifier = thumbprintVerifier;
            _trustStore = trustStore;
            _trustStorePass = trustStorePass;
        }

        public ThumbprintVerifier getThumbprintVerifier() {
            return _verifier;
        }

        public KeyStore getTrustStore() {
            return _trustStore;
        }

        public String getTrustStorePass() {
            return _trustStorePass;
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // VMOMI version
    // ///////////////////////////////////////////////////////////////////////

    public static enum Version {
        Version1,
        Version1_5,
        Version2,
        Version2_5,
    }
}
