/*
 * Checks the license against a remote license server named in the local license config file. Each
 * public method reloads the config through LicenseConfigFile and reads the url, username and
 * encrypted password. It decrypts the password and asks LicenseTester to connect with the fixed
 * feature string. checkLicense turns a non-null tester status into an exception.
 * getLicensedServerTypes wraps the tester's license type in a set, and getLicenseDescription
 * returns the tester's description. Config-file I/O failures are logged under the FATAL marker and
 * rethrown as ServerModeCheckerException naming the license file path.
 */
package com.vmware.o11n.service.licensecheck.vc;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.model.license.ILicenseHelper;
import com.vmware.o11n.model.license.LicenseConfigFile;
import com.vmware.o11n.model.license.LicenseXmlLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Retrieve the server modes to which the server is licensed.
 */
public class LicenseHelper implements ILicenseHelper {
	private Logger log = LoggerFactory.getLogger(LicenseHelper.class);
	/**
	 * Marker attached to every config-read error below, so those log lines can be filtered apart
	 * from ordinary errors.
	 */
	private Marker fatal = MarkerFactory.getMarker("FATAL");

	private final LicenseConfigFile licenseConfigFile;

	public LicenseHelper(String vcoInstallPath) {
		licenseConfigFile = new LicenseConfigFile(vcoInstallPath);
	}

	/**
	 * Same as the path constructor, using the server's install path.
	 */
	public LicenseHelper() {
		licenseConfigFile = new LicenseConfigFile(VSOPathConstants.getInstallPath());
	}

	public void checkLicense() throws ServerModeCheckerException {
		String licenseError = null;
		try {
			final LicenseXmlLoader licenseXmlLoader;
			// Loaded fresh on every call, so edits to the license file are seen without a restart.
			licenseXmlLoader = licenseConfigFile.getLicenseXmlLoader();
			// if no license file, exception - unable to read license file
			// if xml file, but no vc license, return null
			if (licenseXmlLoader.vcLicense) {
				// LicenseTester.test returns null on success and an error text otherwise; a
				// timeout or interrupt comes back as a ServerModeCheckerException and goes
				// straight out.
				licenseError = LicenseTester.test(licenseXmlLoader.getUrl(), licenseXmlLoader.getUsername(), EncryptHelper.decrypt(getPassword(licenseXmlLoader.getPassword())), "woe");
			}
		} catch (IOException e) {
			log.error(fatal, "Unable to retrieve license configuration", e);
			// A single IOException catch here also covers a missing file, so a missing file is
			// reported as "Unable to read" and not "Unable to find".
			throw new ServerModeCheckerException("Unable to read " + licenseConfigFile.getLicenseFilePath());
		}
		if (licenseError != null) {
			throw new ServerModeCheckerException(licenseError);
		}
	}

	public Set<String> getLicensedServerTypes() throws ServerModeCheckerException {
		final Set<String> serverTypes = new HashSet<>();
		try {
			final LicenseXmlLoader licenseXmlLoader = licenseConfigFile.getLicenseXmlLoader();
			// Contacts the server without checking vcLicense, unlike checkLicense.
			final String licenseType = LicenseTester.getLicenseType(
					licenseXmlLoader.getUrl(),
					licenseXmlLoader.getUsername(),
					EncryptHelper.decrypt(getPassword(licenseXmlLoader.getPassword())), "woe");
			// The set never holds more than this one entry.
			serverTypes.add(licenseType);
			return serverTypes;
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// get the "find" wording.
			log.error(fatal, "Unable to retrieve license configuration", e);
			throw new ServerModeCheckerException("Unable to find " + licenseConfigFile.getLicenseFilePath());
		} catch (IOException e) {
			log.error(fatal, "Unable to retrieve license cconfiguration", e);
			throw new ServerModeCheckerException("Unable to read " + licenseConfigFile.getLicenseFilePath());
		}
	}

	/**
	 * For example, "" becomes null and "s3" stays "s3"; only the result of this call is passed to
	 * decrypt.
	 */
	private String getPassword(String password) {
		// empty passwords are treated as absent
		return StringUtils.isEmpty(password) ? null : password;
	}

	/**
	 * Same connection as getLicensedServerTypes, but it returns the text that run builds: serial
	 * number, edition, expiration and mode.
	 */
	public String getLicenseDescription() throws ServerModeCheckerException {
		try {
			final LicenseXmlLoader licenseXmlLoader = licenseConfigFile.getLicenseXmlLoader();
			final String licenseDesc = LicenseTester.getLicenseDesc(
					licenseXmlLoader.getUrl(),
					licenseXmlLoader.getUsername(),
					EncryptHelper.decrypt(getPassword(licenseXmlLoader.getPassword())), "woe");
				return licenseDesc;
		} catch (FileNotFoundException e) {
			log.error(fatal, "Unable to retrieve license cconfiguration", e);
			throw new ServerModeCheckerException("Unable to find " + licenseConfigFile.getLicenseFilePath());
		} catch (IOException e) {
			log.error(fatal, "Unable to retrieve license configuration", e);
			throw new ServerModeCheckerException("Unable to read " + licenseConfigFile.getLicenseFilePath());
		}
	}

}
