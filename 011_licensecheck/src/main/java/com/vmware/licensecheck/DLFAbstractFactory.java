package com.vmware.licensecheck;

import java.util.Properties;
import java.util.Vector;

/**
 * Shared filtering for the factories. A null productVersion or productName matches any license.
 */
public abstract class DLFAbstractFactory {

	// encoding to be used to load DLF
	protected String encoding = null;

	// product version filter
	protected String productVersion = null;

	// product name / id filter
	protected String productName = null;

	
	
	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Check if provided DormantLicense match filter criteria
	 * @param dl - DormantLicense to check
	 * @return true if DormantLicense match filter criteria
	 * @throws DLFException
	 */
	protected boolean  matchFilters(DormantLicense dl) throws DLFException {

		// filter version
		if (productVersion != null && ! productVersion.equals(dl.getLicenseVersion()))
			return false;

		// filter name / id
		if (productName != null && ! productName.equals(dl.getProductId()))
			return false;
   
		// validate through license check helper
		LicenseCheckHelper.validateLicense(dl);
		
		return true;
		
	}

	private Logger _log = Logger.getLogger(getClass());
	
	/**
	 * Create and add DormantLicense to list if match filter criteria
	 * @param dlList - Vector of DormantLicense
	 * @param props - DLF Properties
	 * @throws DLFException
	 */
	protected void addLicense(Vector<DormantLicense> dlList, Properties props)
			throws DLFException {

		// The DormantLicense constructor throws on null props, so a null props here surfaces as
		// DLFException.
		DormantLicense dm = new DormantLicense(props, encoding);

		if (matchFilters(dm))
			dlList.add(dm);
	}

	/**
	 * Each DLF is handled on its own. A DLFException from one is logged and skipped, so one
	 * corrupt file does not drop the rest. A null or empty vProps adds nothing.
	 */
	protected void addLicense(Vector<DormantLicense> dlList,
			Vector<Properties> vProps) throws DLFException {

		if (vProps != null && vProps.size() > 0)
		{
			for (Properties prop : vProps)
			{
				try { 
						addLicense(dlList, prop);
					}
					catch ( DLFException dlfe)
					{
						_log.warn("DLF corrupted: " + prop.getProperty(DLFConstants._PATH));
					}
			}
			
		}
	}

}
