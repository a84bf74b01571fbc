/*
 * Works out which server modes this server is licensed for by handing the work to one of two
 * license helpers. Spring calls afterPropertiesSet after injecting licenseWarden, and that runs
 * init. init reads the license config file under the install path. It picks the remote-server
 * helper when the file says the license comes from a VC server, and otherwise the database-backed
 * helper built on licenseWarden. reloadLicense runs init again, so edits to the config file take
 * effect. The integrity check and the server-type query both go to whichever helper init
 * installed.
 */
package com.vmware.o11n.service.licensecheck;

import ch.dunes.model.annotation.VSOServerMode;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.model.license.ILicenseHelper;
import com.vmware.o11n.model.license.LicenseConfigFile;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;
import com.vmware.o11n.service.impl.ServerModeCheckerServiceImpl;
import com.vmware.o11n.service.licensecheck.vc.LicenseHelper;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Retrieve the server modes to which the server is licensed.
 */
@Service("licenseChecker")
@Transactional
@Primary
public class LicenseCheckerService extends ServerModeCheckerServiceImpl implements ILicenseChecker, InitializingBean {
	/**
	 * Set only by init; until init has run it is null, and then checkServerIntegrity does nothing
	 * and getLicensedServerTypes falls back to SERVER.
	 */
	private ILicenseHelper licenseHelper;

	/**
	 * Must be injected before afterPropertiesSet runs, because init passes it to the
	 * database-backed helper.
	 */
	@Autowired
	private DBLicenseWarden licenseWarden;

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional(readOnly = true)
	public void checkServerIntegrity() throws ServerModeCheckerException {
		if(licenseHelper != null) {
			licenseHelper.checkLicense();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional(readOnly = true)
	public Set<String> getLicensedServerTypes() throws ServerModeCheckerException {
		if(licenseHelper != null) {
			return licenseHelper.getLicensedServerTypes();
		}
		// Fallback with no helper installed: a one-element set holding only the SERVER display
		// name.
		final Set<String> set = new HashSet<>();
		set.add(VSOServerMode.SERVER.getDisplayName());
		return set;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional(readOnly = true)
	public void reloadLicense() throws ServerModeCheckerException {
		init();
	}

	/**
	 * The helper is replaced first, so the inherited loadAllowedMethods runs only after the new
	 * helper is in place.
	 */
	private void init() throws ServerModeCheckerException {
		if(isLicenseFromWebService()) {
			licenseHelper = new LicenseHelper(VSOPathConstants.getInstallPath());
		} else {
			// Fully qualified because the simple name LicenseHelper already means the imported
			// class from the vc package.
			licenseHelper = new com.vmware.o11n.model.license.LicenseHelper(licenseWarden, VSOPathConstants.getInstallPath());
		}
		loadAllowedMethods();
	}

	private boolean isLicenseFromWebService() {
		// A new config object is built on every call, so each reload reads the file again instead
		// of using a cached copy.
		final LicenseConfigFile licenseConfigFile = new LicenseConfigFile(VSOPathConstants.getInstallPath());
		return licenseConfigFile.isLicenseFromVcServer();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		init();
	}
}
