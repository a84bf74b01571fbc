/*
 * Reads XML in the exporter's formats and writes its contents into the keystore loaded by
 * KeystoreHelper. Each import method reads the whole stream into memory and hands the text to a
 * SAX-based reader (XmlCertificateReader or XmlDunesPkReader). It then updates the keystore, saves
 * it, and finally refreshes JSSECACertsCache. importInKeyStore adds trusted certificates under new
 * "ssl:" aliases and skips ones already present. importDunesPkInKeyStore sets the "dunes" key
 * entry to the parsed private key and chain.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.io.ByteArrayHelper;

import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.util.KeystoreHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

public class XmlCertificateImporter {
	
	/**
	 * Password set on the imported key entry. It matches the constant the exporter uses to read
	 * that entry back.
	 */
	private static char ksPassword [] = "dunesdunes".toCharArray();
	
	public static void importJSSECACERTS(InputStream in) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore keyStore = KeystoreHelper.loadKeyStore();
		ByteArrayOutputStream out = new ByteArrayOutputStream(128);
		ByteArrayHelper.fillOutputStream(in, out, 128);
		// The collected bytes become text through the platform default charset before parsing.
		importInKeyStore(new String(out.toByteArray()), keyStore);
		// If the import step throws, this save and the cache refresh below are both skipped.
		KeystoreHelper.saveKeyStore(keyStore);
		
		
		// After to save the keystore, this one doesn't reload the new keystore in his cache
		JSSECACertsCache cache = JSSECACertsCache.getInstance();
		cache.refreshCache();
	}
	
	public static void importJSSECACERTS_DUNES_PK(InputStream in) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, InvalidKeySpecException {
		KeyStore keyStore = KeystoreHelper.loadKeyStore();
		ByteArrayOutputStream out = new ByteArrayOutputStream(128);
		ByteArrayHelper.fillOutputStream(in, out, 128);
		importDunesPkInKeyStore(new String(out.toByteArray()), keyStore);
		KeystoreHelper.saveKeyStore(keyStore);
		
		
		// After to save the keystore, this one doesn't reload the new keystore in his cache
		JSSECACertsCache cache = JSSECACertsCache.getInstance();
		cache.refreshCache();
	}
	
	/**
	 * Decodes the <pk> bytes as a PKCS#8 RSA private key and stores it, together with the parsed
	 * chain, as one key entry under "dunes", replacing any entry with that alias. A key that is
	 * not RSA fails in generatePrivate with InvalidKeySpecException before the keystore is
	 * changed.
	 */
	public static void importDunesPkInKeyStore(String xml, KeyStore keyStore) throws KeyStoreException, IOException, InvalidKeySpecException, NoSuchAlgorithmException {
		XmlDunesPkReader reader = new XmlDunesPkReader();
		reader.parseWithContent(xml);
		
		byte[] dunesPkBytes = reader.getPrivateKeyBytes();
		PKCS8EncodedKeySpec keysp = null;
		keysp = new PKCS8EncodedKeySpec(dunesPkBytes);
		PrivateKey dunesPk = KeyFactory.getInstance("RSA").generatePrivate(keysp);
		
		List<X509Certificate> certificates = reader.getCertificates();
		// The array keeps document order, which becomes the entry's chain order: leaf first, as
		// the exporter wrote it.
		X509Certificate[] chain = certificates.toArray(new X509Certificate[certificates.size()]);
		keyStore.setKeyEntry("dunes", dunesPk, ksPassword, chain);
	    
	    LoggerFactory.getLogger(XmlCertificateImporter.class).info("Primary key for dunes alias imported successfully");
	}
	
	/**
	 * Each parsed certificate becomes a trusted certificate entry unless getCertificateAlias
	 * already finds an identical certificate in the store; such duplicates are only logged.
	 */
	public static void importInKeyStore(String xml, KeyStore keyStore) throws KeyStoreException {
		XmlCertificateReader reader = new XmlCertificateReader();
		reader.parseWithContent(xml);
		List<X509Certificate> certificates = reader.getCertificates();
		Iterator<X509Certificate> itCert = certificates.iterator();
		X509Certificate cert = null;
		String alias = null;
		while(itCert.hasNext()) {
			cert = itCert.next();
			if(keyStore.getCertificateAlias(cert) == null) {
				// The alias comes from the issuer name and is made unique by appending
				// underscores. For example, if "ssl:CN=Root" is taken, the next certificate from
				// that issuer is stored as "ssl:CN=Root_", and the one after as "ssl:CN=Root__".
				alias = "ssl:" + cert.getIssuerDN().getName();
				while(keyStore.getCertificate(alias) != null) {
					alias += "_";
				}
				keyStore.setCertificateEntry(alias, cert);
				LoggerFactory.getLogger(XmlCertificateImporter.class).info("Import certificate with alias : " + alias);
			} else {
				LoggerFactory.getLogger(XmlCertificateImporter.class).info("Certificate already exists  : " + cert.getIssuerDN().getName());
			}
		}
	}
}
