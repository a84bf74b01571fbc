package ch.dunes.vso.sdk.impl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host name verifier given to plug-ins: accepts the name when it matches the certificate (default check),
 * otherwise refuses it and logs the mismatch.
 */
public class PluginHostnameVerifier implements HostnameVerifier {
    private static final Logger log = LoggerFactory.getLogger(PluginHostnameVerifier.class);

    /**
     * This is captured once per instance, so a later HttpsURLConnection.setDefaultHostnameVerifier
     * call does not change instances already created.
     */
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public PluginHostnameVerifier() {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // A name the default verifier refuses is never accepted here; the warning is the only
        // addition.
        boolean ok = defaultVerifier.verify(hostname, session);
        if (!ok) {
            log.warn("Host name '" + hostname + "' does not match the certificate of '" + session.getPeerHost() + "'");
        }
        return ok;
    }
}
