package com.vmware.licensecheck;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Factory creating vector of DLF based on path
 * - File: create vector containing only license described in this DLF
 * - Directory: create vector containing all DLF located in this directory
 */
public class DLFFileFactory extends DLFAbstractFactory implements
		IDLFFactory {

	/**
	 * Reads DLFs from a plain path. A directory loads its license* files, and a file is loaded as
	 * one DLF.
	 */
	private Logger _log = Logger.getLogger(getClass());

	private DLFReader dlfReader;

	private String dlfPath;


	/**
	 * Instantiate a DLFFileFactory
	 * @param dlfPath - path containing DLF content
	 */
	public DLFFileFactory(String dlfPath) {
		this.dlfPath = dlfPath;
		this.dlfReader = new DLFReader();
		this.encoding = "UTF-8";
	}

	/* (non-Javadoc)
	 * @see com.vmware.licensecheck.IDLFFactory#getDLFList()
	 */
	public Vector<DormantLicense> getDLFList() throws DLFException {

		// check path
		File f = new File(dlfPath);

		// A missing path throws INVALID_PATH and is not treated as an empty result.
		if (!f.exists()) {
			_log.warn("Cannot find " + dlfPath);
			_log.debug("Cannot find " + dlfPath);

			throw new DLFException(DLFException.ERRORCODE_INVALID_PATH, "Cannot find " + dlfPath);
		}

		Vector<DormantLicense> vDormantLicenseList = new Vector<DormantLicense>();

		// check if it's a directory
		if (f.isDirectory()) {
			Vector<Properties> vProps = dlfReader
					.loadDormantLicenseFiles(dlfPath);

			// An empty directory throws NO_DLF. But if files load and all then fail the filters,
			// an empty vector is returned with no error.
			if (vProps == null || vProps.size()<1) {
				_log.warn("No Valid License available in dir " + dlfPath);
				_log.debug("No Valid License available in dir " + dlfPath);

				throw new DLFException(DLFException.ERRORCODE_NO_DLF, "No Valid License available in dir " + dlfPath);
			}

			// create DormantLicense and add it to the list if matching filters
			addLicense(vDormantLicenseList, vProps);
		}
		
		else if (f.isFile()) {
		
			Properties props = null;
			try {
				props = dlfReader.loadDormantLicenseFile(dlfPath);
			} catch (IOException e) {
				_log.warn(e.getMessage());
				_log.debug(e.getMessage(), e);

				// The cause is wrapped with errorCode ERRORCODE_UNKNOWN.
				throw new DLFException(e);
			}

			// create DormantLicense and add it to the list if matching filters
			addLicense(vDormantLicenseList, props);
		
		}

		return vDormantLicenseList;
	}
}
