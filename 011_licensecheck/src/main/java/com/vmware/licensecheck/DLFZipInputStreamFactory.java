package com.vmware.licensecheck;

import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipInputStream;

/**
 * Factory creating vector of DLF based on content of a ZipInputStream
 */
public class DLFZipInputStreamFactory extends DLFAbstractFactory implements
		IDLFFactory {

	private Logger _log = Logger.getLogger(getClass());

	private DLFZipInputStreamReader dlfReader;

	private ZipInputStream dlfStream;

	/**
	 * Instantiate a DLFZipInputStreamFactory
	 * @param dlfStream - zip stream containing DLF content
	 */
	public DLFZipInputStreamFactory(ZipInputStream dlfStream) {
		this.dlfStream = dlfStream;
		this.dlfReader = new DLFZipInputStreamReader();
		this.encoding = "UTF-8";
	}

	/* (non-Javadoc)
	 * @see com.vmware.licensecheck.IDLFFactory#getDLFList()
	 */
	@Override
	public Vector<DormantLicense> getDLFList() throws DLFException {

		Vector<DormantLicense> vDormantLicenseList = new Vector<DormantLicense>();

		// The reader closes dlfStream, so this factory can list licenses only once.
		Vector<Properties> vProps = dlfReader.loadDormantLicenseFiles(dlfStream);

		// NO_DLF is thrown only when nothing loaded. Licenses that load but fail the filters give
		// an empty vector.
		if (vProps == null || vProps.size()<1) {
			_log.warn("No Valid License available in ZIP");
			_log.debug("No Valid License available in ZIP");

			throw new DLFException(DLFException.ERRORCODE_NO_DLF, "No Valid License available in ZIP");
		}

		// create DormantLicense and add it to the list if matching filters
		addLicense(vDormantLicenseList, vProps);

		return vDormantLicenseList;
	}
}
