/*
 * Holds the process-wide configuration model as a lazily built singleton. Building it sets up
 * certificates and a plug-in loader, reads the XML list of configuration entries into a
 * ConfigurationPanel, then adds one entry per configurable plug-in. Export writes the
 * password-encryptor key, each entry's saved configuration and two certificate entries into an
 * in-memory zip, wrapped in a password-derived cipher when a password is given. The two import
 * methods read such a zip back, and importConfiguration loads all matching entries before applying
 * any of them. The panel and loader are per-instance state, while the singleton reference and its
 * lock are static.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.log.IgnoredException;
import ch.dunes.util.EncryptHelper;
import ch.dunes.util.PasswordEncryptor;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.authentication.BaseConfig_Authentication;
import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;
import ch.dunes.vso.configuration.web.commons.authentication.Config_ComponentRegistry;
import ch.dunes.vso.configuration.web.commons.authentication.Config_SSO;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.database.DB_Generic;
import ch.dunes.vso.configuration.web.commons.plugin.config.ConfigurationElement_Plugin;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationLoader;
import ch.dunes.vso.configuration.web.commons.xml.XmlConfigurationReader;
import ch.dunes.vso.sdk.conf.IConfigurationAdaptor;
import ch.dunes.vso.sdk.conf.WebConfigurationAdaptor;

import com.vmware.o11n.configuration.VcoConfiguration;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.action.GenerateSSLCertAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class VSOConfiguration {
	/**
	 * Zip entry name for identity certificate data; export writes it, and only
	 * importGeneralConfiguration reads it, and then only when importIdentity is true.
	 */
	private static final String DUNES_PK_FILE_NAME = "dunes-pk";
	private static Logger log = LoggerFactory.getLogger(VSOConfiguration.class);
	private static Marker fatal = MarkerFactory.getMarker("FATAL");
	private PluginConfigurationLoader sdkLoader;
	/**
	 * Guards creation and clearing of the singleton reference.
	 */
	private static Object VSO_CONFIGURATION_LOCK = new Object();
	private static transient VSOConfiguration _configuration;
	private ConfigurationPanel configurationPanel;
	private GenerateSSLCertAction sslAction = new GenerateSSLCertAction();
	/**
	 * Only stored and returned by its accessors in this class.
	 */
	private boolean resetConfig = false;

	/**
	 * Private, so instances come from getConfiguration; startup is not called here but by
	 * getConfiguration right after construction.
	 */
	private VSOConfiguration() {
		setupDefaults();
		this.configurationPanel = new ConfigurationPanel();
	}

	public PluginConfigurationLoader getSdkLoader() {
		return sdkLoader;
	}

	/**
	 * The SSL certificate action and the CA cache refresh run before the plug-in loader is built.
	 * The plug-in configuration directory is created with any missing parents when absent.
	 */
	private void setupDefaults() {
		sslAction.execute();
		JSSECACertsCache.getInstance().refreshCache();

		sdkLoader = new PluginConfigurationLoader(ConfigurationUtils.getPluginInstallPath());
		String path = ConfigurationUtils.getPluginConfigurationPath();
		File pluginConfigDir = new File(path);
		if (!pluginConfigDir.exists()) {
			log.info("Creating Plugin default configuration path : " + path);
			(new File(path)).mkdirs();
		}
	}

	/**
	 * Lazy creation inside the lock. startup() runs inside the lock, so no other caller sees a
	 * half-built instance; it waits until startup() is done.
	 */
	public static VSOConfiguration getConfiguration() {
		synchronized (VSO_CONFIGURATION_LOCK) {
			if (_configuration == null) {
				_configuration = new VSOConfiguration();
				_configuration.startup();
			}
		}
		return _configuration;
	}

	/**
	 * Only drops the static reference, so the next getConfiguration builds and starts a fresh
	 * instance; this instance's state is left as it is.
	 */
	public void resetConfiguration() {
		synchronized (VSO_CONFIGURATION_LOCK) {
			_configuration = null;
		}
	}

	/**
	 * A parse result of -1 is only logged, and processing goes on with whatever entries the reader
	 * returns. Each entry's element class is created reflectively, so a failure on one entry is
	 * logged and skips only that entry.
	 */
	private void startConfigurationXML(String configurationXMLLocation) {
		XmlConfigurationReader reader = new XmlConfigurationReader(configurationPanel);
		int result = reader.parseWithResource(configurationXMLLocation);
		if (result == -1) {
			log.error(fatal, "Cannot parse xml file. File not found or invalid: " + configurationXMLLocation);
		}

		List<ConfigurationEntry> entries = reader.getEnries();
		String confAuthClassName = Config_Authentication.class.getName();
		for (ConfigurationEntry entry : entries) {
			String className = entry.getElementClassName();

			// Swap the authentication element for the default authentication mode
			try {
				// Example: with default mode "sso" an entry naming Config_Authentication becomes
				// Config_SSO, "cafe" gives Config_ComponentRegistry, and any other mode keeps
				// Config_Authentication. If the mode lookup throws, the original class name is
				// kept.
				if (className.equals(confAuthClassName)
						&& BaseConfig_Authentication.getDefaultAuthenticationMode().equals("sso")) {
					className = Config_SSO.class.getName();
					entry.setElementClassName(className);
				} else if (className.equals(confAuthClassName)
						&& BaseConfig_Authentication.getDefaultAuthenticationMode().equals("cafe")) {
					className = Config_ComponentRegistry.class.getName();
					entry.setElementClassName(className);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			try {
				// Needs a public no-argument constructor and a ConfigurationElement subtype;
				// otherwise the exception is logged and the entry is not added.
				Class<?> clazz = Class.forName(className);
				entry.setConfigElement((ConfigurationElement) clazz.newInstance());
				addConfigurationEntry(entry);
			}

			catch (Exception e) {
				log.error(e.getMessage(), e);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Order matters: plug-in elements must be loaded before initPluginsConfiguration lists them,
	 * and the XML entries, including "server", must exist before plug-in entries are linked to it.
	 * The XML location comes from the bootstrap bean, or else from the bundled classpath resource.
	 */
	protected void startup() {
		this.sdkLoader.loadConfigurationElements();
		String xmlLocation = ConfigurationBootstrap.getBean("configurationXMLLocation", String.class);
		if (xmlLocation == null) {
			xmlLocation = "/ch/dunes/vso/configuration/web/commons/resources/Configuration.xml";
		}
		startConfigurationXML(xmlLocation);
		initPluginsConfiguration();
	}

	/**
	 * Sets server.home.dir only when it is absent. Each configurable plug-in gets an entry
	 * wrapping ConfigurationElement_Plugin, and links run both ways: "server" depends on each
	 * plug-in entry and each plug-in entry depends on "plugins". A "server" entry must already be
	 * in the panel, since its dependency list is updated for every plug-in.
	 */
	public void initPluginsConfiguration() {

		String serverHomeDir = System.getProperty("server.home.dir");
		if (serverHomeDir == null) {
			String base = ConfigurationUtils.getServerBaseDir();
			System.setProperty("server.home.dir", base);
		}

		ConfigurationEntry pluginEntry = this.configurationPanel.getConfigurationEntry("server");

		List<PluginConfigurationElement> elements = this.sdkLoader.getConfigurableConfigurationElements();
		for (PluginConfigurationElement element : elements) {
			IConfigurationAdaptor configAdaptor = null;
			// A failing adaptor lookup counts as no adaptor, so the plug-in still gets its entry.
			try {
				configAdaptor = element.getConfigurationAdaptor();
			} catch (Exception e) {
				configAdaptor = null;
			}
			if (configAdaptor != null && configAdaptor instanceof WebConfigurationAdaptor) {
				try {
					((WebConfigurationAdaptor) element.getConfigurationAdaptor()).setWebConfiguration(true);
				} catch (Exception e) {
					log.debug("initPluginsConfiguration() --> Unable to set the flag 'Web Configuration' to true for plug-in '"
							+ element.getPluginName() + "'");
				}
			}
			ConfigurationElement_Plugin cep = new ConfigurationElement_Plugin(element);
			ConfigurationEntry entry = new ConfigurationEntry(this.configurationPanel, element.getDisplayName(), cep);
			entry.setName(element.getConfigurationName());
			// Mode 1 when the plug-in enables validation, 0 otherwise.
			if (element.getValidationEnabled())
				entry.setValidationMode(1);
			else {
				entry.setValidationMode(0);
			}
			entry.setplugin(true);
			pluginEntry.addDependency(entry.getName());
			entry.addDependency("plugins");
			// The entry description carries the plug-in version.
			entry.setDescription(element.getVersion());
			entry.setScrollable(true);
			addConfigurationEntry(entry);
		}
	}

	public void addConfigurationEntry(ConfigurationEntry entry) {
		this.configurationPanel.addConfigurationEntry(entry);
	}

	public ConfigurationEntry getConfigurationEntry(String name) {
		return this.configurationPanel.getConfigurationEntry(name);
	}

	public Collection<ConfigurationEntry> getConfigurationEntries() {
		return this.configurationPanel.getConfigurationEntries();
	}

	/**
	 * Returns the property as stored, still encoded; null when it is absent or the properties
	 * cannot be read.
	 */
	public String getEncodedDBPassword() {
		VcoConfiguration vco = null;
		try {
			vco = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath());
			Properties prop = vco.getProperties();
			String encodedPassword = prop.getProperty("encoded.vco.db.password");
			return encodedPassword;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Copies every configuration property into prop, overwriting keys it already has; a null prop
	 * is ignored and I/O errors are only logged.
	 */
	public void fillFromDunesProperties(Properties prop) {
		if (prop != null) {
			try {
				VcoConfiguration vco = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath());
				Properties properties = vco.getProperties();
				prop.putAll(properties);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public List<PluginConfigurationElement> getAllConfigurationElement() {
		return this.sdkLoader.getAllConfigurationElements();
	}

	public void loadConfigurationElements() {
		this.sdkLoader.loadConfigurationElements();
	}

	public boolean isResetConfig() {
		return this.resetConfig;
	}

	public void setResetConfig(boolean resetConfig) {
		this.resetConfig = resetConfig;
	}

	public Hashtable<String, PluginConfigurationElement> getPluginConfigElements() {
		return this.sdkLoader.getPluginConfigElements();
	}

	/**
	 * Export all configuration in a zip file, encrypted when a password is given
	 */
	public OutputStream exportConfiguration(String pwd) throws InvalidKeyException, InvalidKeySpecException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IOException,
			KeyStoreException, CertificateException, UnrecoverableEntryException {
		// The whole archive is built in memory, and the caller receives this stream holding the
		// finished zip bytes, encrypted when a password was given.
		OutputStream dest = new ByteArrayOutputStream();
		ZipOutputStream zos = null;
		if (pwd != null && pwd.length() > 0) {
			// The zip is written through the cipher, so the whole archive, headers included, is
			// encrypted, and import needs the same password to read any entry.
			Cipher cipher = KeyStoreManager.createPasswordSymetricCipher(pwd, Cipher.ENCRYPT_MODE);
			CipherOutputStream cipherOut = new CipherOutputStream(dest, cipher);
			zos = new ZipOutputStream(cipherOut);
		} else {
			zos = new ZipOutputStream(dest);
		}
		if (zos != null) {
			Iterator<ConfigurationEntry> it = this.configurationPanel.entriesIterator();
			try {
				// The key entry is written first, before any configuration entry.
				exportPasswordEncryptor(zos);
				zos.flush();
				while (it.hasNext()) {
					ConfigurationEntry entry = it.next();
					// A failure on one entry is logged and export moves on to the next entry.
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						entry.saveConfiguration(out);
						// Importers strip everything up to the first '/' of this name to find the
						// panel entry.
						zos.putNextEntry(new ZipEntry(entry.getConfigurationExportName()));
						zos.write(out.toByteArray());
					} catch (Exception e) {
						log.error("Unable to export the configuraiton of " + entry.getConfigurationExportName(), e);
					}
				}

				// add JSSECACERTS
				zos.putNextEntry(new ZipEntry("jssecacerts"));
				XmlCertificateExporter.exportJSSECACERTS(zos);

				zos.putNextEntry(new ZipEntry(VSOConfiguration.DUNES_PK_FILE_NAME));
				XmlCertificateExporter.exportJSSECACERTS_DUNES_PK(zos);
				zos.flush();
			} finally {
				// Closing the zip also closes the cipher stream, which writes the final cipher
				// block into dest.
				zos.close();
			}
		}
		return dest;
	}

	/**
	 * Copies the key file into a "passwordencryptor.key" entry; when the file is missing, the
	 * entry is left empty.
	 */
	private void exportPasswordEncryptor(ZipOutputStream zos) throws IOException  {
		ZipEntry passwordEncryptor = new ZipEntry("passwordencryptor.key");
		zos.putNextEntry(passwordEncryptor);
		try {
			IOUtils.copy(new FileInputStream(VSOPathConstants.getPasswordEncryptorFileName()), zos);
		} catch (FileNotFoundException e) {
			// A missing key file leaves the entry empty
			IgnoredException.ignore(e);
		}
	}

	/**
	 * No filter, so every zip entry is processed.
	 */
	public void importGeneralConfiguration(InputStream importConfigFile, String pwd, Boolean importIdentity)
			throws Exception {
		importGeneralConfiguration(importConfigFile, pwd, importIdentity, null);

	}

	/**
	 * Narrower import: only "general" is loaded and applied at once, along with the "jssecacerts"
	 * certificates and, when importIdentity is true, the identity entry; other entries are read
	 * past.
	 */
	public void importGeneralConfiguration(InputStream importConfigFile, String pwd, Boolean importIdentity,
			Set<String> filter) throws Exception {
		ZipInputStream zis = null;
		if (pwd != null && pwd.length() > 0) {
			Cipher cipher = KeyStoreManager.createPasswordSymetricCipher(pwd, Cipher.DECRYPT_MODE);
			CipherInputStream cipherIn = new CipherInputStream(importConfigFile, cipher);
			zis = new ZipInputStream(cipherIn);
		} else {
			zis = new ZipInputStream(importConfigFile);
		}
		try {
			ZipEntry ze = zis.getNextEntry();
			// An empty first read, such as from a wrong password or a stream that is not a zip, is
			// reported as one combined error.
			if (ze == null) {
				throw new Exception("Invalid file or password");
			}
			while (ze != null) {
				String name = ze.getName();
				// Skip entries not contained in the filter
				if (isFiltered(name, filter)) {
					log.info("Filtering " + name);
					System.out.println("Filtering " + name);
					ze = zis.getNextEntry();
					continue;
				}
				log.info("Processing " + name);
				System.out.println("Processing " + name);
				// Example: "conf/general" gives "general"; with no '/', indexOf returns -1 and the
				// whole name is kept.
				int index = name.indexOf('/');
				String configName = name.substring(index + 1);
				// The lookup runs for every processed name, so "sso" or "ldap" rewrites the
				// panel's ldap entry even though only "general" is loaded here.
				ConfigurationEntry ce = internalGetConfigurationEntry(configName);
				if (ce != null && configName.equals("general")) {
					log.debug("Importing : " + configName);
					ce.loadConfiguration(zis);
					ce.applyChanges();
				} else if (configName.equalsIgnoreCase("jssecacerts")) {
					log.debug("Importing : " + configName);
					XmlCertificateImporter.importJSSECACERTS(zis);
				} else if (importIdentity && configName.equalsIgnoreCase(DUNES_PK_FILE_NAME)) {
					log.debug("Importing : " + configName);
					XmlCertificateImporter.importJSSECACERTS_DUNES_PK(zis);
				}
				zis.closeEntry();
				ze = zis.getNextEntry();
			}
		} finally {
			zis.close();
		}

	}

	public void importConfiguration(InputStream importConfigFile, String pwd, Boolean importIdentity) throws Exception {
		importConfiguration(importConfigFile, pwd, importIdentity, null);
	}

	/**
	 * True means skip: a non-null filter that lacks the key. Example: filter {"general"} skips
	 * "network", and a null filter skips nothing.
	 */
	private boolean isFiltered(String key, Set<String> filter) {
		return null != filter && !filter.contains(key);
	}

	/**
	 * Import the server configuration
	 *
	 * @param importConfigFile
	 *            zip stream of the exported configuration
	 * @param pwd
	 *            - password for zip file
	 */
	public void importConfiguration(InputStream importConfigFile, String pwd, Boolean importIdentity,
			Set<String> filter) throws Exception {

		ZipInputStream zis = null;
		if (pwd != null && pwd.length() > 0) {
			Cipher cipher = KeyStoreManager.createPasswordSymetricCipher(pwd, Cipher.DECRYPT_MODE);
			CipherInputStream cipherIn = new CipherInputStream(importConfigFile, cipher);
			zis = new ZipInputStream(cipherIn);
		} else {
			zis = new ZipInputStream(importConfigFile);
		}

		try {
			ZipEntry ze = zis.getNextEntry();
			if (ze == null) {
				throw new Exception("Invalid file or password");
			}
			// Collects the loaded entries, so applyChanges runs only after the whole archive has
			// been read.
			List<ConfigurationEntry> zipEntries = new ArrayList<ConfigurationEntry>();
			while (ze != null) {
				String name = ze.getName();

				// Skip entries not contained in the filter
				if (isFiltered(name, filter)) {
					log.info("Filtering " + name);
					System.out.println("Filtering " + name);
					ze = zis.getNextEntry();
					continue;
				}
				log.info("Processing " + name);
				System.out.println("Processing " + name);
				// Matched on the full entry name. Export writes this entry first, so the encryptor
				// is reloaded before the later entries are loaded.
				if (name.equals("passwordencryptor.key")) {
					log.info("Importing : " + name);
					importPasswordEncryptor(zis);
					ze = zis.getNextEntry();
					continue;
				}

				int index = name.indexOf('/');
				String configName = name.substring(index + 1);
				ConfigurationEntry ce = internalGetConfigurationEntry(configName);
				if (ce != null) {
					// Without identity import, the network entry is not loaded at all.
					if (!importIdentity && configName.equalsIgnoreCase("network")) {
						log.info("Skipping because of user preference: " + configName);
					} else if (!importIdentity && configName.equalsIgnoreCase("VC")) {
						log.info("Importing : " + configName);
						// without identities the vc guid is regenerated
						String vcXml = new String(loadStreamInByteArray(zis));
						// When the text has content before <guid> and after </guid>, the captured
						// value is replaced throughout the XML by a new random UUID; otherwise the
						// XML is loaded unchanged. The bytes are decoded and re-encoded with the
						// platform default charset.
						Pattern pattern = Pattern.compile("(?s).+<guid>(.+)</guid>.+");
						Matcher matcher = pattern.matcher(vcXml);
						if (matcher.matches()) {
							UUID guid = UUID.randomUUID();
							String newGuid = vcXml.replaceAll(matcher.group(1), guid.toString());
							log.info(String.format("Regenerating VC plugin GUID: old %1$s new %2$s", matcher.group(1),
									guid.toString()));
							if (log.isDebugEnabled()) {
								log.debug("Old config " + vcXml);
								log.debug("New config " + newGuid);
							}
							vcXml = newGuid;
						}
						ByteArrayInputStream is = new ByteArrayInputStream(vcXml.getBytes());
						ce.loadConfiguration(is);
						// changes are applied after all entries have been loaded
						zipEntries.add(ce);
					} else {
						log.info("Importing : " + configName);
						ce.loadConfiguration(zis);
						zipEntries.add(ce);
					}
				} else if (configName.equalsIgnoreCase("jssecacerts")) {
					log.debug("jssecacerts already imported!");
				} else {
					log.debug("Nothing found for configuration : " + configName);
				}
				zis.closeEntry();
				ze = zis.getNextEntry();
			}

			// Second pass in archive order: a "database" entry whose loaded DB has no password
			// gets the decrypted stored password, then every loaded entry is applied. The cast
			// assumes the database entry's element is a Config_Database.
			for (ConfigurationEntry configE : zipEntries) {
				// fall back to the stored db password when the imported config has none

				if ("database".equalsIgnoreCase(configE.getTitle())) {
					String encodedPasswordFromCfg = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath())
							.getProperties().getProperty("encoded.vco.db.password");
					DB_Generic db = ((Config_Database) configE.getConfigElement()).getCurrentDB();
					if (null != db && db.getPassword() == null && encodedPasswordFromCfg != null) {
						db.setPassword(EncryptHelper.decrypt(encodedPasswordFromCfg));
					}
				}
				configE.applyChanges();
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Reads in 256-byte chunks until -1; on a ZipInputStream that is the end of the current entry,
	 * so only that entry's bytes are returned.
	 */
	private byte[] loadStreamInByteArray(InputStream stream) throws IOException {
		ByteArrayOutputStream readStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int len = stream.read(buffer);
		while (len != -1) {
			readStream.write(buffer, 0, len);
			len = stream.read(buffer);
		}
		return readStream.toByteArray();
	}

	/**
	 * Overwrites the key file with the rest of the current entry, creating parent directories,
	 * then reloads the encryptor. I/O failures are only logged so the import carries on.
	 */
	private void importPasswordEncryptor(ZipInputStream zis) {
		OutputStream out = null;
		try {
			String fileName = VSOPathConstants.getPasswordEncryptorFileName();
			out = FileUtils.openOutputStream(new File(fileName));
			IOUtils.copy(zis, out);
			PasswordEncryptor.reload();
		} catch (IOException e) {
			// we don't want to throw exception on that!
			log.warn("Can NOT write the passwordenkryptor.key to disk.");
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * "sso" and "ldap" both resolve to the panel's "ldap" entry, switching its element class and
	 * replacing the element when it is of the other type. The later of these two names in an
	 * archive therefore decides the authentication element. Other names are looked up directly and
	 * may give null.
	 */
	private ConfigurationEntry internalGetConfigurationEntry(String configName) throws IOException {
		ConfigurationEntry ce = null;
		if ("sso".equals(configName)) {
			ce = this.configurationPanel.getConfigurationEntry("ldap");
			ce.setElementClassName(Config_SSO.class.getName());
			if (ce.getConfigElement() == null || !(ce.getConfigElement() instanceof Config_SSO)) {
				Config_SSO configElement = new Config_SSO();
				configElement.initialize(ce);
				ce.setConfigElement(configElement);
			}
		} else if ("ldap".equals(configName)) {
			ce = this.configurationPanel.getConfigurationEntry("ldap");
			ce.setElementClassName(Config_Authentication.class.getName());
			if (ce.getConfigElement() == null || !(ce.getConfigElement() instanceof Config_Authentication)) {
				Config_Authentication configElement = new Config_Authentication();
				configElement.initialize(ce);
				ce.setConfigElement(configElement);
			}
		} else {
			ce = this.configurationPanel.getConfigurationEntry(configName);
		}
		return ce;
	}

	public void setNoValidation() {
		this.configurationPanel.setNoValidation();
	}

	/**
	 * Replaces the singleton reference without taking the lock and without calling startup.
	 */
	public static void set_configuration(VSOConfiguration configuration) {
		_configuration = configuration;
	}

}
