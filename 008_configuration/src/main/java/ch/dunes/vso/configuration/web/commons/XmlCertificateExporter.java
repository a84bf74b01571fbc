/*
 * Turns keystore contents into small XML documents: either a <certificates-list> of certificates
 * stored under aliases that start with "ssl:", or a <dunes-pk> document holding one private key
 * and its certificate chain. Each export method loads the keystore through KeystoreHelper, builds
 * the XML string with the matching getXmlFor... method and writes its bytes to the caller's
 * stream. Every certificate goes through appendCertificate, so each <certificate> element has the
 * same Base64-in-CDATA form that XmlCertificateReader and XmlDunesPkReader parse back.
 */
package ch.dunes.vso.configuration.web.commons;

import com.vmware.o11n.security.util.KeystoreHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;

public class XmlCertificateExporter {

	/**
	 * Alias and key password used to look up the single private key entry that
	 * getXmlForDunesPkForKeyStore exports.
	 */
	private final static String DUNES_ALIAS = "dunes";
	
	private final static String DUNES_PASS = "dunesdunes";
	
	public static void exportJSSECACERTS(OutputStream out) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		KeyStore keyStore = KeystoreHelper.loadKeyStore();
		String xml = getXmlForCertificateForKeyStore(keyStore);
		// The XML is encoded with the platform default charset, and the stream is neither flushed
		// nor closed here, so the caller stays responsible for it.
		out.write(xml.getBytes());
	}
	
	public static void exportJSSECACERTS_DUNES_PK(OutputStream out) throws KeyStoreException, UnrecoverableEntryException, FileNotFoundException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore keyStore = KeystoreHelper.loadKeyStore();
		String xml = getXmlForDunesPkForKeyStore(keyStore);
		out.write(xml.getBytes());
	}
	
	public static String getXmlForCertificateForKeyStore(KeyStore keyStore) throws KeyStoreException, CertificateEncodingException {
		Enumeration<String> aliases = keyStore.aliases();
		StringBuffer buffer = new StringBuffer("<certificates-list>");
		
		while(aliases.hasMoreElements()) {
			String certAlias = aliases.nextElement();
			Certificate cert = keyStore.getCertificate(certAlias);
			// Only X.509 entries whose alias starts with "ssl:" in any letter case are kept. For
			// example, "SSL:host" is exported and "mykey" is skipped. This is the prefix the
			// importer gives to new entries.
			if(cert instanceof X509Certificate && certAlias.toLowerCase().startsWith("ssl:")) {
				X509Certificate x509cert = (X509Certificate)cert;
				appendCertificate(x509cert, buffer);
			}
		}
		
		buffer.append("</certificates-list>");
		return buffer.toString();
	}
	
	public static String getXmlForDunesPkForKeyStore(KeyStore keyStore) throws KeyStoreException, CertificateEncodingException, NoSuchAlgorithmException, UnrecoverableEntryException {
		StringBuffer buffer = new StringBuffer("<dunes-pk>");
		
		// The key's encoded bytes go out as Base64 inside CDATA, and the importer rebuilds them as
		// a PKCS#8 RSA private key.
		Key dunesPk = keyStore.getKey(DUNES_ALIAS, DUNES_PASS.toCharArray());
		buffer.append("<pk><![CDATA[");
		buffer.append(Base64.encodeBase64String(dunesPk.getEncoded()));
		buffer.append("]]></pk>");
		
		// The chain is written in the keystore's order, leaf first, so an import rebuilds the
		// entry with the same order.
		Certificate[] dunesCertChain = keyStore.getCertificateChain(DUNES_ALIAS);
		// append to xml node
		buffer.append("<certificate-chain>");
		for(int i=0; i<dunesCertChain.length; i++) {
			appendCertificate((X509Certificate)dunesCertChain[i], buffer);
		}
		buffer.append("</certificate-chain>");
		
		buffer.append("</dunes-pk>");
		
		return buffer.toString();
	}
	
	/**
	 * Uses the same format as getXmlForCertificateForKeyStore but applies no alias filter. An
	 * empty collection yields just "<certificates-list></certificates-list>".
	 */
	public static String getXmlForCertificateList(Collection<X509Certificate> certificates) throws CertificateEncodingException {
		StringBuffer buffer = new StringBuffer("<certificates-list>");
		
		Iterator<X509Certificate> itCert = certificates.iterator();
		X509Certificate cert = null;
		
		while(itCert.hasNext()) {
			cert = itCert.next();
			appendCertificate(cert, buffer);
		}
		buffer.append("</certificates-list>");
		
		return buffer.toString();
	}
	
	/**
	 * Writes the certificate's DER bytes as Base64 inside a CDATA section. Both readers collect
	 * that element text and decode it back.
	 */
	private static void appendCertificate(X509Certificate certificate, StringBuffer buffer) throws CertificateEncodingException {
		buffer.append("<certificate><![CDATA[");
		buffer.append(Base64.encodeBase64String(certificate.getEncoded()));
		buffer.append("]]></certificate>");
	}
}
