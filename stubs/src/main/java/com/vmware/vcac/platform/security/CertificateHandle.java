// Stand-in for the automation platform's certificate handle: an alias in a certificate store, read on each call.
package com.vmware.vcac.platform.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Points at one alias of an {@link ICertificateStore}; the store is asked on every call, so a
 * certificate imported later is seen.
 */
public class CertificateHandle {

    private final ICertificateStore store;
    private final String alias;

    public CertificateHandle(ICertificateStore store, String alias) {
        this.store = store;
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public X509Certificate getCertificate() {
        return store.getCertificate(alias);
    }

    public List<X509Certificate> getCertificateChain() {
        return store.getCertificateChain(alias);
    }

    public PrivateKey getPrivateKey() {
        return store.getPrivateKey(alias);
    }

    /**
     * True when the store holds a certificate under the alias.
     */
    public boolean exists() {
        return alias != null && store.getCertificate(alias) != null;
    }
}
