/*
 * Verifies a license string against the DLF files in the install path's licenses directory and, on
 * success, builds a LicenseElement holding the string, owner, target, properties and generated
 * description. The JdbcLicenseWarden passed in is handed only to the LicenseHelper that derives
 * those properties.
 */
package com.vmware.o11n.configuration.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.IDLFFactory;
import com.vmware.o11n.licensing.ILicenseChecker;
import com.vmware.o11n.licensing.LicenseAttributes;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.model.license.LicenseHelper;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.File;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies the entered license string and returns
 * the license element
 */
public class LicenseChecker {
	
	private static Logger log = LoggerFactory.getLogger(Config_License.class);

	public LicenseElement checkSerial(String lic, JdbcLicenseWarden licenseWarden) throws DLFException {
		// Uses the license string itself as the owner.
		return this.checkSerial(lic, lic, licenseWarden);
	}
	
		
	
	public LicenseElement checkSerial(String lic, String owner, JdbcLicenseWarden licenseWarden) throws DLFException {
		
		LicensingFactory licensingFactory = LicensingFactory.getInstance();
		ILicenseChecker licenseChecker = licensingFactory.getLicenseChecker();
		
		
		boolean licenceValid = false;
		boolean serverLicense = false;
		long errorCode = 0;
		String pluginName = null;
		LicenseAttributes licAttr = null;
		
		//first try to verify the server license
		 
		try {
			// The DLF directory is the licenses folder under the install path, made absolute.
			String licenseFile = new java.io.File(VSOPathConstants.getInstallPath()
					+ "/licenses").getAbsolutePath();
			IDLFFactory dlfFactory = licensingFactory.getDlfFactory(licenseFile);
			licAttr = licenseChecker.checkSerial(lic, dlfFactory);
			licenceValid = true;
			serverLicense = true;
		} catch (DLFException e)  {			
			// Only error code 4 is remembered; other DLF and serial-number failures just lead to a
			// null result.
			if (e.getErrorCode() == 4L) {
				errorCode = 4L;
				log.error("License has expired for: " + lic);
			}
		} catch (SerialNumException e)  {
			log.error(e.getMessage(),e);
		}
		
		// An expired license is reported as a new DLFException with code 4; any other failed check
		// returns null.
		if (!licenceValid) {	
			if (errorCode == 4L) {
				throw new DLFException("Expired license", 4L);
			}
			return null;
		} 
		
		LicenseHelper licenseHelper = new LicenseHelper(licenseWarden, VSOPathConstants.getInstallPath());
		Properties licProps = licenseHelper.getProperties(licAttr);
		
		LicenseElement licElement = new LicenseElement();
		licElement.setLicenseString(lic);
		licElement.setOwner(owner);
		// A verified license reaches this point only through the server check, so it is given the
		// server target string.
		if (serverLicense) {
			licElement.setPluginTarget("vCO server");
		} else {
			licElement.setPluginTarget(pluginName);
		}
		licElement.setProperties(licProps);
		LicenseHelper.generateDescription(licElement);
				
		return licElement;
	}
	
	
}
