/*
 * SAX handler for the <dunes-pk> format. It keeps the Base64-decoded bytes of the <pk> element and
 * the X.509 certificates from <certificate> elements, exposed through getPrivateKeyBytes and
 * getCertificates. Every start tag opens a fresh text buffer and characters appends to it. The end
 * tag of a pk or certificate element decodes that text and clears the buffer.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.util.xml.BasicXmlReader;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlDunesPkReader extends BasicXmlReader {

	private StringBuffer readingBuffer;
	
	/**
	 * Stays null when the document has no pk element.
	 */
	private byte privateKeyBytes[] = null;
	
	private List<X509Certificate> certificates = new ArrayList<X509Certificate>();
	
	@Override
	protected void processStartElement(String elm, Attributes att) throws SAXException {
		// Every start tag resets the buffer, so only text after the innermost open tag is kept.
		// For example, in <certificate-chain><certificate>X</certificate> the buffer ends up
		// holding just X.
		readingBuffer = new StringBuffer();
		if("pk".equalsIgnoreCase(elm)) {
			// Starting a pk or certificate-chain element empties the list, so only certificates
			// after the last such start tag remain. A second certificate-chain element therefore
			// replaces the first.
			certificates.clear();
		} else if("certificate-chain".equalsIgnoreCase(elm)) {
			certificates.clear();
		} else if("certificate".equalsIgnoreCase(elm)) {
			
		}
	}

	@Override
	protected void processEndElement(String elm) throws SAXException {
		if("pk".equalsIgnoreCase(elm)) {
			try {
				String b64 = readingBuffer.toString();
				// The bytes are only decoded here. Whether they form a valid key is checked later,
				// when the importer builds the key from them.
				privateKeyBytes = Base64.decodeBase64(b64);
			} catch(Exception ex) {
				LoggerFactory.getLogger(getClass()).error("Unable to read certificate datas !");
			} finally {
				readingBuffer = null;
			}
		} else if("certificate".equalsIgnoreCase(elm)) {
			try {
				String b64 = readingBuffer.toString();
				byte[] datas = Base64.decodeBase64(b64);
				ByteArrayInputStream input = new ByteArrayInputStream(datas);
				X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(input);
				certificates.add(cert);
			} catch(Exception ex) {
				// A certificate that fails to decode or parse is logged and left out of the chain.
				LoggerFactory.getLogger(getClass()).error("Unable to read certificate datas !");
			} finally {
				readingBuffer = null;
			}
			
		}
	}
	
	public List<X509Certificate> getCertificates() {
		return certificates;
	}

	public byte[] getPrivateKeyBytes() {
		return privateKeyBytes;
	}
	
	@Override
	protected void preProcessDocument() throws SAXException {
		
	}

	@Override
	protected void postProcessDocument() throws SAXException {
		
	}
	
	/**
	 * Text arriving while no buffer is open, such as between </pk> and the next start tag, is
	 * dropped.
	 */
	public void characters(char[] ch, int start, int length) 
	throws SAXException  {
		if(readingBuffer != null) {
			readingBuffer.append(ch, start, length);
		}
	}
}
