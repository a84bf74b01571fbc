/*
 * Process-wide singleton that forwards every call, including equals, hashCode and toString, to the
 * singleton com.vmware.o11n.security.SSOKeystoreCache and keeps no state of its own. Results and
 * checked exceptions pass through unchanged, so keystore behaviour, persistence and any caching
 * all live in the delegate.
 */
package com.vmware.o11n.security.sso;

import com.vmware.o11n.security.KeystoreCache;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOKeystoreCache {

	/**
	 * Entries are logged under the KeystoreCache logger category.
	 */
	protected final static Logger log = LoggerFactory.getLogger(KeystoreCache.class);

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static SSOKeystoreCache instance = new SSOKeystoreCache();

	/**
	 * The delegate reference is captured once, when the single instance is constructed.
	 */
	private final com.vmware.o11n.security.SSOKeystoreCache ssoKeystore = com.vmware.o11n.security.SSOKeystoreCache
			.getInstance();

	/**
	 * private constructor: single instance allowed!
	 */
	private SSOKeystoreCache() {

	}

	/**
	 * Only returns the eagerly built instance and creates nothing.
	 */
	public static synchronized SSOKeystoreCache getInstance() {

		return instance;
	}

	// ================================================================================================================================
	// Delegates to com.vmware.o11n.security.SSOKeystoreCache

	public void refreshCache() {
		// The refresh happens entirely in the delegate.
		ssoKeystore.refreshCache();
	}

	public String getKeystoreName() {
		return ssoKeystore.getKeystoreName();
	}

	public boolean addCertificateToKeyStore(Certificate cert, String alias) {
		// The boolean result is the delegate's and is returned unchanged.
		return ssoKeystore.addCertificateToKeyStore(cert, alias);
	}

	public boolean addCertificateToKeyStore(X509Certificate cert, PrivateKey privateKey, String alias) {
		return ssoKeystore.addCertificateToKeyStore(cert, privateKey, alias);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode both come from the delegate, with obj passed as-is, so the two
		// stay consistent with each other.
		return ssoKeystore.equals(obj);
	}

	public long getLastModifiedTime() {
		// This reports the delegate's modification time.
		return ssoKeystore.getLastModifiedTime();
	}

	public KeyStore getKeyStore() {
		return ssoKeystore.getKeyStore();
	}

	/**
	 * The returned array is whatever the delegate hands out.
	 */
	public char[] getKestorePassword() {
		return ssoKeystore.getKestorePassword();
	}

	public String getCertificateAlias(X509Certificate cert) throws KeyStoreException {
		return ssoKeystore.getCertificateAlias(cert);
	}

	public X509Certificate[] getCertificates() {
		return ssoKeystore.getCertificates();
	}

	public String[] getThumbprints() {
		return ssoKeystore.getThumbprints();
	}

	public void loadKeyStore() throws CertificateException {
		// The CertificateException from the delegate propagates to the caller.
		ssoKeystore.loadKeyStore();
	}

	public boolean removeCertificateFromKeyStore(String alias) {
		return ssoKeystore.removeCertificateFromKeyStore(alias);
	}

	@SuppressWarnings("rawtypes")
	public List<X509Certificate> getCertificateChain(String alias) {
		return ssoKeystore.getCertificateChain(alias);
	}

	public PrivateKey getSSOKey() {
		// The delegate decides which alias counts as the SSO key; the internal key has its own
		// getter.
		return ssoKeystore.getSSOKey();
	}

	public PrivateKey getInternalSSOKey() {
		return ssoKeystore.getInternalSSOKey();
	}

	public PrivateKey getPrivateKey(String alias) {
		return ssoKeystore.getPrivateKey(alias);
	}

	public X509Certificate getSSOCertificate() {
		return ssoKeystore.getSSOCertificate();
	}

	public X509Certificate getCertificate(String alias) {
		return ssoKeystore.getCertificate(alias);
	}

	public X509Certificate getInternalSSOCertificate() {
		return ssoKeystore.getInternalSSOCertificate();
	}

	public byte[] getKeyStoreAsBytes() throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
			IOException {
		// Serializes the delegate's keystore, and restoreKeystoreFromBytes feeds such bytes back.
		// All four checked exceptions propagate.
		return ssoKeystore.getKeyStoreAsBytes();
	}

	@Override
	public int hashCode() {
		return ssoKeystore.hashCode();
	}

	public void restoreKeystoreFromBytes(byte[] keyStoreAsBytes) throws NoSuchAlgorithmException, CertificateException,
			IOException, KeyStoreException {
		ssoKeystore.restoreKeystoreFromBytes(keyStoreAsBytes);
	}

	@Override
	public String toString() {
		// Log output shows the delegate's description, not this wrapper's.
		return ssoKeystore.toString();
	}

}
