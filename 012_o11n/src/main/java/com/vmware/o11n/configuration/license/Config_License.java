/*
 * Manages product licenses for the configuration tool from two sources. One is license elements
 * stored in the configured database, read and deleted through a JdbcLicenseWarden on a connection
 * opened and closed within each call. The other is remote license-source settings (URL parts,
 * credentials and the vcLicense flag), read from and written to the license XML file or a stream.
 * The loaded flag gates loadLicenses, loadServerLicense, loadPluginLicenses and their getters, and
 * loadingErrors keeps the failures of the last load. initialize must run first because configEntry
 * builds every validation element; validateConfiguration checks either the remote source or the
 * database licenses, then each enabled plug-in against the loaded license list.
 */
package com.vmware.o11n.configuration.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.EncryptHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;

import com.vmware.o11n.configuration.plugin.EnhancedPluginConfigurationElement;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.IDLFFactory;
import com.vmware.o11n.licensing.ILicenseChecker;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.model.license.ILicenseHelper;
import com.vmware.o11n.model.license.LicenseConfigFile;
import com.vmware.o11n.model.license.LicenseXmlLoader;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;
import com.vmware.o11n.service.licensecheck.vc.LicenseHelper;
import com.vmware.o11n.service.licensecheck.vc.LicenseXmlWriter;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_License implements ConfigurationElement {

	private static Logger log = LoggerFactory.getLogger(Config_License.class);
	
	/**
	 * Resource bundle supplying the localized titles and descriptions used in validation errors.
	 */
	static Localizator _local = new Localizator(Config_License.class.getClassLoader(),
			 "com/vmware/o11n/configuration/commons/extra/Configuration");
	
	/**
	 * Set by initialize and used to create validation elements, to apply changes after a deletion
	 * and to find the database dependency, so calls made before initialize fail on it.
	 */
	private ConfigurationEntry configEntry;
	
	/**
	 * Every license element from the database, rebuilt as a new list by each loadLicenses run that
	 * gets past the loaded check; the plug-in check walks this list.
	 */
	private List<LicenseElement> licenses;
	/**
	 * Elements whose target is the server target string, filled by loadServerLicense.
	 */
	private List<LicenseElement> serverLicenses;
	/**
	 * Elements for any other target, filled by loadPluginLicenses.
	 */
	private List<LicenseElement> pluginLicenses;
	
	/**
	 * Cache flag shared by all three load methods; within this class it becomes true only in
	 * validateConfiguration's finally block or through setLoaded, and revertState clears it.
	 */
	private boolean loaded;
	
	/**
	 * Replaced with a new warden on each database access; the connection it wraps is closed when
	 * that access ends.
	 */
	private JdbcLicenseWarden licenseWarden;
	/**
	 * Errors from the most recent load; each load clears it first, so earlier failures are
	 * dropped.
	 */
	private List<ValidationElement> loadingErrors = new ArrayList<ValidationElement>();
	
	private String serialNum;
	private String owner;
	
	/**
	 * url is the combined form and host, port, secureChannel and path are its parts, kept in step
	 * by the URL parsing in the load methods and by updateUrlField.
	 */
	private String url;
	private String host;
	private String port; 
	private boolean secureChannel;
	private String path;
	private String username;
	private String password;
	/**
	 * Decides whether saveState and saveToStream write anything.
	 */
	public boolean vcLicense;
	
	/**
	 * Plug-ins checked in validateConfiguration; each element must be an
	 * EnhancedPluginConfigurationElement or the cast there throws.
	 */
	private List<PluginConfigurationElement> pluginList;
	
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	/**
	 * The entry is stored before loading because loadLicenses reports its errors through it.
	 */
	public void initialize(ConfigurationEntry entry) {
		
		this.configEntry = entry;
				
		this.loadLicenses();
	}	

	public Component getConfigurationComponent() {
		 return null;
	 }
	 
	 public Component getAccessoryComponent() {
		 return null;
	 }
	 
	 public void saveToStream(OutputStream outStream) {
		 // Refreshes the fields from the license XML file first, so the stream gets the file's
		 // settings; if the file is missing, vcLicense becomes false and nothing is written.
		 loadLicensesFromXmlFile();
		 if (isVcLicense()) {
			// The password is encrypted before writing; loadFromStream decrypts it on the way
			// back.
			LicenseXmlWriter licenseXmlWriter = new LicenseXmlWriter(isVcLicense(), getUrl(), getUsername(), EncryptHelper.encrypt(getPassword()));
			try {
				
				licenseXmlWriter.saveToOpenStream(outStream);				
			}
			catch (Exception e) {
				log.error("Error saving License XML file" + e);
			}
		}
	}
	 
    public void loadFromStream(InputStream inStream) {
		// A null stream leaves every field unchanged.
		if (inStream != null) {
			InputStream loadStream = null;
			ByteArrayOutputStream readStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			try {
				//reading from stream
				int len = inStream.read(buffer);
				// A stream that is empty on its first read clears the remote source: the license
				// XML file is deleted and the fields reset to defaults.
				if (len == -1) { // delete the file if it exists
					new File(ConfigurationUtils.getLicenseXml()).delete();
					clearFields();
				} else {
					while (len != -1) {
						readStream.write(buffer, 0, len);
						len = inStream.read(buffer);
					}
					// The whole input is buffered in memory in 128-byte chunks before parsing.
					loadStream = new ByteArrayInputStream(readStream
							.toByteArray());

					// parsing stream
					LicenseXmlLoader licenseXmlLoader = new com.vmware.o11n.model.license.LicenseXmlLoader();
					licenseXmlLoader.parseFromInputStream(loadStream, "UTF-8");
					setUrl(licenseXmlLoader.getUrl());
					// For example, a URL with scheme https, host h, path /sdk and no port gives
					// host "h", port "-1" (URL.getPort returns -1 when no port is given),
					// secureChannel true and path "/sdk"; a malformed URL is logged and leaves
					// these four fields unchanged.
					if (getUrl() != null && getUrl().length() > 0) {
						try {
							java.net.URL url = new java.net.URL(licenseXmlLoader
									.getUrl());
							setHost(url.getHost());
							setPort(Integer.toString(url.getPort()));
							setSecureChannel(url.getProtocol().equalsIgnoreCase(
									"https"));
							setPath(url.getPath());
						} catch (MalformedURLException e) {
							log.error("Error loading license configuration " + e);
						}
					}
					setUsername(licenseXmlLoader.getUsername());
					// An empty or missing stored password leaves the current password as it was.
					if (licenseXmlLoader.getPassword() != null && licenseXmlLoader.getPassword().length() > 0) {
						setPassword(EncryptHelper.decrypt(licenseXmlLoader.getPassword()));
					}
					setVcLicense(licenseXmlLoader.isVcLicense());
				}
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}
	 
	/**
	 * Resets to an HTTPS connection on port 443 with path /sdk, no host or credentials, and
	 * vcLicense off; url itself is not touched.
	 */
	public void clearFields() {
		setOwner("");
		setSerialNum("");
		setHost(null);
		setPort("443");
		setSecureChannel(true);
		setPath("/sdk");
		setUsername(null);
		setPassword(null);
		setVcLicense(false);
	}    

	/**
	 * Returns an empty list when every check passes; otherwise errors are appended in order:
	 * remote-source failure, then missing or invalid database licenses, then one entry per plug-in
	 * without a matching license.
	 */
	public synchronized List<ValidationElement> validateConfiguration(ConfigurationEntry entry) {		
		List<ValidationElement> errors = new ArrayList<ValidationElement>();		
	
		boolean isVcLicense = false;
		// The install-path license config file picks the source to check; a failed remote check
		// turns the flag off so the database licenses are checked instead.
		LicenseConfigFile licenseConfigFile = new LicenseConfigFile(VSOPathConstants.getInstallPath());
		isVcLicense = licenseConfigFile.isLicenseFromVcServer();
		
		if (isVcLicense) {
			LicenseHelper vcLicenseHelper = new LicenseHelper();
			try {
				vcLicenseHelper.checkLicense();
			} catch (ServerModeCheckerException e) {
				isVcLicense = false;
				this.configEntry.createErrorValidationElement(errors,
						_local.getResourceString("CONFIGURATION_ERROR"),
						e.getMessage());
			}
		} 
		// Reloads database licenses unless the remote check passed and pluginList is an empty
		// list; a null pluginList still forces a reload, and clearing loaded first stops
		// loadLicenses from returning its cached result.
		if (!isVcLicense || (this.pluginList == null || !this.pluginList.isEmpty())) {
		
			this.loaded = false;
			this.loadLicenses();
		}
	
		if (!isVcLicense) {
		
			// After a failed load the list is empty, so a database error also ends here.
			if (this.licenses == null || this.licenses.size() == 0){
				log.error("No licenses found");
				this.configEntry.createErrorValidationElement(errors,
						_local.getResourceString("NO_LICENSE_ENTERED"),
						_local.getResourceString("NO_LICENSE_ENTERED_DESC"));
			} else {
			// A separate connection from the one loadLicenses used, closed in the finally block.
			DatasourceConnectionFromXmlFile dsConnection = null;
			try {
				DatasourceInformation dsInfo = DatasourceConnectionUtil
						.getDatasourceInformation();
				dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
				dsConnection.getConnection();
				licenseWarden = new JdbcLicenseWarden(dsConnection);
				ILicenseHelper licenseHelper = new com.vmware.o11n.model.license.LicenseHelper(
						licenseWarden, VSOPathConstants.getInstallPath());
	
				licenseHelper.checkLicense();
				
				Set<String> licenseServerTypes = licenseHelper
						.getLicensedServerTypes();
				// The server license counts as invalid when no types are returned or the first
				// element of the set's array form is null.
				if (licenseServerTypes == null
						|| licenseServerTypes.size() == 0
						|| licenseServerTypes.toArray()[0] == null) {
					log.error("Invalid server license");					
					this.configEntry.createErrorValidationElement(errors,
							_local.getResourceString("CONFIGURATION_ERROR"),
							_local.getResourceString("INVALID_SERVER_LICENSE_ENTERED"));
				}
	
			} catch (DLFException e) {
				// Codes 1 and 3 share the NO_DLF title, 2 maps to DLF_CORRUPTED and any other code
				// to DLF_ERROR; the exception message is the description in each case.
				if (e.getErrorCode() == 1L
						|| e.getErrorCode() == 3L) {
	
					this.configEntry.createErrorValidationElement(errors,
							_local.getResourceString("NO_DLF"),
							e.getMessage());
					
				} else if (e.getErrorCode() == 2L) {
	
					this.configEntry.createErrorValidationElement(errors,
							_local.getResourceString("DLF_CORRUPTED"),
							e.getMessage());
					
				} else {
	
					this.configEntry.createErrorValidationElement(errors,
							_local.getResourceString("DLF_ERROR"),
							e.getMessage());
				}
				
				log.error(e.getMessage());
			} catch (SerialNumException e) {
	
				this.configEntry.createErrorValidationElement(errors,
						_local.getResourceString("SERIALNUM_ERROR"),
						e.getMessage());
				
				log.error(e.getMessage());
			} catch (Exception e) {
	
				this.configEntry.createErrorValidationElement(errors,
						_local.getResourceString("CONFIGURATION_ERROR"),
						e.getMessage());
				
				log.error(e.getMessage());
			} finally {
				// Marks the licenses as loaded even after a failed check, so later getLicenses
				// calls return the cached list until revertState or the next validation clears the
				// flag.
				this.loaded = true;
				if (dsConnection != null) {
					dsConnection.close();
				}
			}
		}
		}
		
		//plug-ins
		LicensingFactory factory = LicensingFactory.getInstance();
		ILicenseChecker licenseChecker = factory.getLicenseChecker();
		
		// Without a plug-in list only the earlier errors are returned.
		if (this.pluginList == null) {
			return errors;
		}
		
		for (PluginConfigurationElement plugin : this.pluginList) {
			
			EnhancedPluginConfigurationElement eplugin = (EnhancedPluginConfigurationElement) plugin;
			
			// Only enabled plug-ins that declare at least one valid DLF are checked; the others
			// never produce an error.
			if (plugin.getState() && eplugin.getValidDLFs().size() > 0) {
				//check if there is a license for this plugin
				boolean licenceValid = false;
				// The plug-in passes if any license both passes checkSerial against the plug-in's
				// DLF factory and names this plug-in as its target; a license whose check throws,
				// including one with a null target, is skipped.
				for (LicenseElement license : licenses) {
					try {
						// A new DLF factory is built for every license from the same plug-in DLF
						// list.
						IDLFFactory dlfFactory = factory.getDlfFactory(eplugin.getValidDLFs());
						licenseChecker.checkSerial(license.getLicenseString(), dlfFactory);
						
						if  (license.getPluginTarget().equals(plugin.getPluginName())) {					
							licenceValid = true;
						}
					} catch (Exception e) {
						// a license that fails the check is skipped
					}
				}
				
				if (!licenceValid) {
					log.error("No license for " + plugin.getDisplayName());
					this.configEntry.createErrorValidationElement(errors,
							_local.getResourceString("CONFIGURATION_ERROR"),
							"The plug-in " + plugin.getDisplayName() + " has no valid license");
					
				}			
				
			}
		}

		return errors;
	}

	
	/**
	 * Writes the license XML file only in remote-source mode, and reports success even if that
	 * write fails, since saveLicensesToXml only logs errors.
	 */
	public boolean saveState() {
		if (isVcLicense()) {
			saveLicensesToXml();
		}
		return true;	
	}

	public void revertState() {
		// Clearing the flag makes the next getter or validation reread the database.
		this.loaded = false;
	}

	public void didSelectElement() {	
	
	}

	public void didDeselectElement() {		
	}

	public void willStartValidation() {	
		
	}
	
	public void didEndValidation() {
	}


	
	/**
	 * Connects to the database and loads all
	 * Licenses.
	 */
	public synchronized void loadLicenses() {

		// Returns early while loaded is true; this method never sets the flag itself, so until
		// validateConfiguration or setLoaded does, every call rereads the database.
		if (this.loaded) return;

		this.loadingErrors.clear();
		
		
		// A fresh list is assigned before connecting, so after a failure licenses is empty rather
		// than holding the previous results.
		this.licenses = new ArrayList<LicenseElement>();
		
		DatasourceConnectionFromXmlFile dsConnection = null;
		try {		
			DatasourceInformation dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
			dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
			// The connection is opened before the warden uses it; the finally block closes it on
			// success and failure alike.
			dsConnection.getConnection();
			licenseWarden = new JdbcLicenseWarden(dsConnection);
			this.licenses.addAll(licenseWarden.getAllLicenseElements());
		} catch (SQLException ex) {

			// SQL failures get a hint to check the database configuration; other failures carry
			// only their message.
			this.configEntry.createErrorValidationElement(this.loadingErrors,
					"Error while loading Licenses",
					ex.getMessage() + ", check database confguration");
			
			log.error("Error while loading Licenses: " + ex);
			return;
			
		} catch (Exception ex) {
			
			this.configEntry.createErrorValidationElement(this.loadingErrors,
					"Error while loading Licenses",
					ex.getMessage());
			
			log.error("Error while loading Licenses: " + ex);
			return;
		
		} finally {
			if (dsConnection != null) {
				dsConnection.close();
			}
		}
	}

	/**
	 * Connects to the database and loads the vCO server license
	 */
	public synchronized void loadServerLicense() {
		
		// Same flow as loadLicenses, but keeps only elements targeted at the server target string.
		if (this.loaded) return;

		this.loadingErrors.clear();

		this.serverLicenses = new ArrayList<LicenseElement>();

		DatasourceConnectionFromXmlFile dsConnection = null;
		try {
			DatasourceInformation dsInfo = DatasourceConnectionUtil
					.getDatasourceInformation();
			dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
			dsConnection.getConnection();
			licenseWarden = new JdbcLicenseWarden(dsConnection);
			this.serverLicenses.addAll(licenseWarden.getLicenseElementsForTarget("vCO server"));
		} catch (SQLException ex) {

			this.configEntry.createErrorValidationElement(this.loadingErrors,
					"Error while loading Licenses",
					ex.getMessage() + ", check database confguration");
			
			log.error("Error while loading Licenses: " + ex);
			return;

		} catch (Exception ex) {

			this.configEntry.createErrorValidationElement(this.loadingErrors,
					"Error while loading Licenses",
					ex.getMessage());
			
			log.error("Error while loading Licenses: " + ex);
			return;

		} finally {
			if (dsConnection != null) {
				dsConnection.close();
			}
		}
	}
	
	/**
	 * Connects to the database and loads the plugin licenses
	 */
	public synchronized void loadPluginLicenses() {

		// Same flow as loadLicenses, but keeps every element not targeted at the server target
		// string.
		if (this.loaded) return;
	
		this.loadingErrors.clear();
		
		this.pluginLicenses = new ArrayList<LicenseElement>();
		
		DatasourceConnectionFromXmlFile dsConnection = null;
		try {		
			DatasourceInformation dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
			dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
			dsConnection.getConnection();
			licenseWarden = new JdbcLicenseWarden(dsConnection);
			this.pluginLicenses.addAll(licenseWarden.getLicenseElementsNotForTarget("vCO server"));
		} catch (SQLException ex) {

			this.configEntry.createErrorValidationElement(this.loadingErrors,
					"Error while loading Licenses",
					ex.getMessage() + ", check database confguration");
			
			log.error("Error while loading Licenses: " + ex);
			return;
			
		} catch (Exception ex) {
			
			this.configEntry.createErrorValidationElement(this.loadingErrors,
					"Error while loading Licenses",
					ex.getMessage());
			
			log.error("Error while loading Licenses: " + ex);
			return;
		
		} finally {
			if (dsConnection != null) {
				dsConnection.close();
			}
		}
	}
	
	public List<LicenseElement> getLicenses() {
		// The flag is shared by the three getters, so once it is true each returns whatever its
		// own list holds, null if its own load never ran.
		if (this.loaded) {
			return this.licenses;
		} else {
			this.loadLicenses();
			return this.licenses;
		}
	}
	
	public List<LicenseElement> getServerLicense() {
		if (this.loaded) {
			return this.serverLicenses;
		} else {
			this.loadServerLicense();
			return this.serverLicenses;
		}
	}
	
	public List<LicenseElement> getPluginLicenses() {
		if (this.loaded) {
			return this.pluginLicenses;
		} else {
			this.loadPluginLicenses();
			return this.pluginLicenses;
		}
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public List<PluginConfigurationElement> getPluginList() {
		return pluginList;
	}

	public void setPluginList(List<PluginConfigurationElement> pluginList) {
		this.pluginList = pluginList;
	}
	
	/**
	 * Deletes one element on its own connection; any failure is logged and rethrown wrapped in a
	 * plain Exception, and applyChanges runs only after a successful delete.
	 */
	public void removeSelectedLicense(LicenseElement element) throws Exception {
		DatasourceConnectionFromXmlFile dsConnection = null;
		try {
			DatasourceInformation dsInfo = DatasourceConnectionUtil
					.getDatasourceInformation();
			dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
			dsConnection.getConnection();
			licenseWarden = new JdbcLicenseWarden(dsConnection);
			licenseWarden.deleteLicenseElement(element);
		} catch (Exception ex) {
			log.error("Error while deleting License: " + ex);
			throw new Exception(ex);

		} finally {
			if (dsConnection != null) {
				dsConnection.close();
			}
		}
		this.configEntry.applyChanges();
	}
	
	/**
	 * Reads the remote-source settings from the license XML file with the same parsing as
	 * loadFromStream.
	 */
	public void loadLicensesFromXmlFile() {
		InputStream in = null;
		try {
			in = new FileInputStream(ConfigurationUtils.getLicenseXml());
			LicenseXmlLoader licenseXmlLoader = new com.vmware.o11n.model.license.LicenseXmlLoader();
			licenseXmlLoader.parseFromInputStream(in, "UTF-8");
			setUrl(licenseXmlLoader.getUrl());
			if (getUrl() != null && getUrl().length() > 0) {
				// MalformedURLException is an IOException, so a bad URL here is caught below and
				// stops username, password and vcLicense from loading.
				java.net.URL url = new java.net.URL(licenseXmlLoader.getUrl());
				setHost(url.getHost());
				setPort(Integer.toString(url.getPort()));
				setSecureChannel(url.getProtocol().equalsIgnoreCase("https"));
				setPath(url.getPath());
			}
			setUsername(licenseXmlLoader.getUsername());
			if (licenseXmlLoader.getPassword() != null && licenseXmlLoader.getPassword().length() > 0) {
				setPassword(EncryptHelper.decrypt(licenseXmlLoader.getPassword()));
			}
			setVcLicense(licenseXmlLoader.isVcLicense());
		} catch (FileNotFoundException e) {
			//no vc license
			this.setVcLicense(false);
			log.info("License XML file not found");
		} catch (IOException e) {
			log.error("Error loading License XML file" + e);
		} finally {
			if (in != null) {
				try {
					// A failure while closing is ignored because the read has already finished.
					in.close();
				} catch (IOException e) {
				}
			}
		} 

	}

	
	
	public void saveLicensesToXml() {
		// Writes the current fields, password encrypted, to the license XML file; errors are
		// logged and not rethrown.
		LicenseXmlWriter licenseXmlWriter = new LicenseXmlWriter(isVcLicense(), getUrl(), getUsername(), EncryptHelper.encrypt(getPassword()));
		File f = new File(ConfigurationUtils.getLicenseXml());
		try {
			licenseXmlWriter.saveToFile(f);
		}
		catch (Exception e) {
			log.error("Error saving License XML file" + e);
		}

	}
	
	/**
	 * Generate and set the url from the given host and port.
	 */
	public boolean updateUrlField() {
		// Rebuilds url from secureChannel, host, port and path and reports whether it parses; for
		// example, secureChannel true, host h, port "8443" and path "\sdk" give a url with scheme
		// https, host h, port 8443 and path /sdk.
		String protocol = (this.secureChannel) ? "https" : "http";
		boolean validUrl = true;
		int thePort;
		
		// validate the port
		try {
			// A non-numeric port becomes -1, which java.net.URL treats as no port, so the result
			// has no explicit port.
			thePort = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			thePort = -1;
		}
		
		try {
			String thePath = this.path;
			// replace backslashes with forward slashes
			thePath = thePath.replace('\\', '/');
			
			if (thePath.startsWith("/")) {
				thePath = thePath.substring(1);
			}
			
			URL urlCheck = new URL(protocol, this.host, thePort, thePath
					.equals("") ? "" : "/" + thePath);
			
			this.url = urlCheck.toExternalForm();
			// now check for valid url
			new URL(this.url);			
		} catch (MalformedURLException e) {
			// On failure an earlier url is kept; only a null url becomes "Invalid URL".
			if (this.url == null) {
				this.url = "Invalid URL";
			}
			validUrl = false;
		} 
		return validUrl;
	}
	
	public String getUrl() {
		return url;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public boolean isSecureChannel() {
		return secureChannel;
	}

	public void setSecureChannel(boolean secureChannel) {
		this.secureChannel = secureChannel;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	


	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordSecured() {
		// Returns eight tab characters whenever a password is set, so the real password is not
		// handed out; an empty or null password gives an empty string.
		return StringUtils.isEmpty(this.password) ? "" : "\t\t\t\t\t\t\t\t";
	}
	
	public void setPasswordSecured(String password) {
		// Ignores empty input and the eight-tab string from getPasswordSecured, so an untouched
		// field keeps the stored password; a null stored password becomes empty.
		if (!StringUtils.isEmpty(password) && !"\t\t\t\t\t\t\t\t".equals(password)) {
			this.password = password;
		} else if (this.password == null) {
			this.password = "";
		}
	}

	public boolean isVcLicense() {
		return vcLicense;
	}

	public void setVcLicense(boolean vcLicense) {
		this.vcLicense = vcLicense;
	}
	
	public boolean getEnabled() {
		// True only when a dependency entry named database exists and its element reports an
		// external database; the first such entry decides, and its element must be a
		// Config_Database.
		List<ConfigurationEntry> entries = this.configEntry.getDependencyEntries();
		
		for (ConfigurationEntry configEntry : entries) {
			if ("database".equals(configEntry.getName())) {
				return ((Config_Database) configEntry.getConfigElement()).isExternalDatabase();
			}
		}
		return false;
	}
}
