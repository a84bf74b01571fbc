package com.vmware.licensecheck;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Base of the dormant licence file readers: reads one licence file, a properties file, from a stream.
 */
public abstract class DLFAbstractReader {

	/**
	 * Loads the properties of one dormant licence file. The stream is left open, so a zip reader
	 * can go on to its next entry.
	 */
	public Properties loadDormantLicenseFile(InputStream in) throws IOException, DLFException {
		Properties props = new Properties();
		// The bytes are read as ISO 8859-1; an empty stream gives empty properties, not an error.
		props.load(in);
		return props;
	}
}
