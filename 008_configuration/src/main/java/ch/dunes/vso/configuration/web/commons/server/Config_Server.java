/*
 * Exposes the state of the server's operating-system service to the configuration page and
 * forwards start, stop, install and uninstall requests to the platform's service manager. Each
 * action asks ServiceManagerFactory for a new manager chosen from os.name. refreshStatus turns the
 * numeric status into a localized message plus five flags telling which service actions apply.
 * loadFromStream, installAsService and uninstallAsService call refreshStatus so the flags follow
 * the change. The save, validation and initialize hooks of ConfigurationElement do nothing here.
 */
package ch.dunes.vso.configuration.web.commons.server;

import ch.dunes.util.Localizator;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.services.AbstractServiceManager;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerException;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_Server  implements ConfigurationElement {

	private static Logger log = LoggerFactory.getLogger(Config_Server.class);
	/**
	 * Name of the system property that, when "true", hides the install and uninstall options.
	 */
	private static final String DISABLE_SERVICE_INSTALL = "disable-service-install";
	
	private boolean startService;
	private boolean stopService;
	private boolean restartService;
	private boolean uninstallAsService;
	private boolean installAsService;
	
	static Localizator _local = new Localizator (Config_Server.class
			.getClassLoader(),
			"ch/dunes/vso/configuration/web/commons/resources/Configuration");
	
	public Config_Server() {
	
	}
	
	/**
	 * Errors from the factory or the manager propagate to the caller.
	 */
	public String stopServerRemotely() throws ServiceManagerException {
		ServiceManagerFactory.createServiceManager().stopService();
		return "Stopped ok";
	}
	
	/**
	 * Failures, including an unsupported OS reported by the factory, are logged and not rethrown,
	 * so the same string comes back either way.
	 */
	public String startServerRemotely()  {
		
		try {
       ServiceManagerFactory.createServiceManager().startService();
		} catch (ServiceManagerException e) {
       log.error("Error starting vCO service " + e.getMessage());
		}
    return "Started ok";
	}
	
	@Override
	public void saveToStream(OutputStream outStream) {
	}
	@Override
	public void loadFromStream(InputStream inStream) {
		refreshStatus();
	}

	@Override
	public List<ValidationElement> validateConfiguration(ConfigurationEntry configEntry) {
		return new ArrayList<ValidationElement>();
	}

	/**
	 * Example: RUNNING gives the "RUNNING" message with stop and restart enabled, and STOPPED
	 * enables start and uninstall. STARTING or STOPPING leave the four reset flags false. Any
	 * other value, such as -99 from the Linux manager, yields "UNKNOWN" and still clears
	 * installAsService.
	 */
	public String refreshStatus() {
		setStartService(false);
		setStopService(false);
		setRestartService(false);
		setUninstallAsService(false);
		String message;
		int status = -1;

			status = ConfigurationUtils.getServiceStatus();
			
			// NOT_A_SERVICE is the only case that offers installation.
			if (status == AbstractServiceManager.NOT_A_SERVICE) { // not a service
				message = _local.getResourceString("UNKNOWN");
				setInstallAsService(true);
			}
			else {
				setInstallAsService(false);
				
				if (status == AbstractServiceManager.RUNNING) {
					message = _local.getResourceString("RUNNING");
					setStopService(true);
					setRestartService(true);
					setStartService(false);
				}
				else if (status == AbstractServiceManager.STOPPED) {
					message = _local.getResourceString("STOPPED");
					setStopService(false);
					setRestartService(false);
					setStartService(true);
					setUninstallAsService(true);
				}
				else if (status == AbstractServiceManager.STARTING) {
					message = _local.getResourceString("STARTING");
				}
				else if (status == AbstractServiceManager.STOPPING) {
					message = _local.getResourceString("STOPPING");
				}
				else message = _local.getResourceString("UNKNOWN");
				
			}
			
		return message;
	}
	public int refreshRemoteStatus() {
		return ConfigurationUtils.getServiceStatus();
	}
	
	public void installAsService() throws ServiceManagerException {
			ServiceManagerFactory.createServiceManager().installAsService();
			refreshStatus();
	}
	public void uninstallAsService() throws ServiceManagerException {
			ServiceManagerFactory.createServiceManager().uninstallAsService();
			refreshStatus(); 
	}

	@Override
	public boolean getEnabled() {
		return true;
	}

	/**
	 * @return the installAsService
	 */
	public boolean getInstallAsService() {
		// The stored flag counts only while disable-service-install is not "true" in any letter
		// case, so the property hides the option without changing the flag.
		return installAsService && isServiceInstallationEnabled();
	}

	/**
	 * @param installAsService the installAsService to set
	 */
	public void setInstallAsService(boolean installAsService) {
		this.installAsService = installAsService;
	}

	/**
	 * @return the restartService
	 */
	public boolean getRestartService() {
		return restartService;
	}

	/**
	 * @param restartService the restartService to set
	 */
	public void setRestartService(boolean restartService) {
		this.restartService = restartService;
	}

	/**
	 * @return the startService
	 */
	public boolean getStartService() {
		return startService;
	}

	/**
	 * @param startService the startService to set
	 */
	public void setStartService(boolean startService) {
		this.startService = startService;
	}

	/**
	 * @return the stopService
	 */
	public boolean getStopService() {
		return stopService;
	}

	/**
	 * @param stopService the stopService to set
	 */
	public void setStopService(boolean stopService) {
		this.stopService = stopService;
	}

	/**
	 * @return the uninstallAsService
	 */
	public boolean getUninstallAsService() {
		// Same property check as getInstallAsService.
		return uninstallAsService && isServiceInstallationEnabled();
	}

	/**
	 * @param uninstallAsService the uninstallAsService to set
	 */
	public void setUninstallAsService(boolean uninstallAsService) {
		this.uninstallAsService = uninstallAsService;
	}

	@Override
	public boolean saveState() {
		return true;
	}

	@Override
	public void initialize(ConfigurationEntry entry) {
		
	}

	@Override
	public void willStartValidation() {
		
	}
	
	/**
	 * @return true unless the system property "disable-service-install" is set to "true"
	 */
	private boolean isServiceInstallationEnabled() {
		return !"true".equalsIgnoreCase(System.getProperty(DISABLE_SERVICE_INSTALL, "false"));
	}
}
