package com.vmware.o11n.service.licensecheck.vc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Builds the licenses-file XML once in the constructor; later field changes are not reflected.
 */
public class LicenseXmlWriter {
	private String xml;

	public boolean vcLicense;
	private String url;
	private String username;
	private String password;

	public LicenseXmlWriter(String url, String username, String password) {
		// The three-argument form always writes a vCenter license.
		vcLicense = true;
		this.url = url;
		this.username = username;
		this.password = password;

		generateXml();
	}

	public LicenseXmlWriter(boolean vcLicense, String url, String username, String password) {
		this.vcLicense = vcLicense;
		this.url = url;
		this.username = username;
		this.password = password;

		generateXml();
	}

	/**
	 * @return the xml generated from the class's settings
	 */
	public String getXmlString() {
		return xml;
	}

	private void generateXml() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		buffer.append("<licenses-file>\n");

		generateLicenseXml(buffer);

		buffer.append("</licenses-file>");

		xml = buffer.toString();
	}

	private void generateLicenseXml(StringBuffer buffer) {
		buffer.append("\t<license>\n");
		// Written as the literal true or false.
		buffer.append("\t\t<vc-license>" + vcLicense + "</vc-license>\n");
		// Null fields are left out of the output; every value is XML-escaped.
		if(url != null)
			buffer.append("\t\t<url>" + StringEscapeUtils.escapeXml(url) + "</url>\n");
		if(username != null)
			buffer.append("\t\t<administrator-username>" + StringEscapeUtils.escapeXml(username) + "</administrator-username>\n");
		if(password != null)
			buffer.append("\t\t<administrator-password>" + StringEscapeUtils.escapeXml(password) + "</administrator-password>\n");
		buffer.append("\t</license>\n");
	}

	/**
	 * Saves the generated xml string in the given stream and closes the stream
	 * @param outStream Stream to save the data to
	 * @throws UnsupportedEncodingException Thrown by OutputStream.write()
	 * @throws IOException Thrown by OutputStream.write() and OutputStream.close()
	 */
	public void saveToStream(OutputStream outStream) throws UnsupportedEncodingException, IOException {
		// xml -> UTF8 byte array
		outStream.write(xml.getBytes("UTF-8"));
		outStream.flush();
		// Closes the caller's stream; use saveToOpenStream to keep it open.
		outStream.close();
	}

	/**
	 * Saves the generated xml string in the given stream and does NOT close the stream
	 * @param outStream Stream to save the data to
	 * @throws UnsupportedEncodingException Thrown by OutputStream.write()
	 * @throws IOException Thrown by OutputStream.write()
	 */
	public void saveToOpenStream(OutputStream outStream) throws UnsupportedEncodingException, IOException {
		// Can't use OutputStreamWriter, because we can't close the stream, and we might want to use it after this method returns
		// xml -> UTF8 byte array
		outStream.write(xml.getBytes("UTF-8"));
	}

	/**
	 * Creates or truncates the file, and the stream is closed by saveToStream only if the write
	 * succeeds.
	 */
	public void saveToFile(File f) throws UnsupportedEncodingException, IOException {
		FileOutputStream outStream = new FileOutputStream(f);
		saveToStream(outStream);
	}
}
