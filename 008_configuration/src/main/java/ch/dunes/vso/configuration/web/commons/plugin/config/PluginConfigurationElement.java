package ch.dunes.vso.configuration.web.commons.plugin.config;

import ch.dunes.log.IgnoredException;
import ch.dunes.net.URLHelper;
import ch.dunes.plugin.database.DatabasePluginAdaptor;
import ch.dunes.vso.configuration.sdkdb.GenericDatabaseConfig;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;
import ch.dunes.vso.sdk.conf.ConfigurationError;
import ch.dunes.vso.sdk.conf.IConfigurationAdaptor;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a configurable vCO module. A module is a collection of classes
 * that can be added to a vCO server - They have the '.dar' extension
 * 
 * 
 */
public class PluginConfigurationElement implements Closeable{
	/**
	 * Describes one plug-in archive: its classpath entries, declared datasources and configuration
	 * adaptor. initialize() must run before any adaptor is loaded, because both adaptor loaders
	 * resolve classes through pluginClassLoader, which is null until then.
	 */
	private static Logger log = LoggerFactory.getLogger(PluginConfigurationElement.class);
	
	/**
	 * The Module description file used to find the module extension within the bundle directory
	 */
	public static final String BASE_XML_FILE = "/VSO-INF/vso.xml";
	
	/**
	 * Description for the URL of the module within its root directory
	 */
	protected URL m_moduleUrl;
	
	private boolean m_loaded; // If the definitions for this configuration entry are loaded or not
	/**
	 * Per-thread flag: a value set by setLoggingEnabled is seen only by the thread that set it, so
	 * other threads keep logging off for the optional lib-directory errors.
	 */
	private static ThreadLocal loggingEnabled = new ThreadLocal<>();
	
	/**
	 * The module CLASSPATH
	 */
	private Vector<String> m_moduleClassPaths = new Vector<>();
	
	/**
	 * The module name
	 */
	private String m_moduleName;

	/**
	 * The module configuration adaptor class
	 */
	private String m_moduleConfigurationAdaptorClassName;

	/**
	 * The module configuration adaptor instance
	 */
	private IConfigurationAdaptor m_moduleConfigurationAdaptor;

	private Hashtable<String, PluginDatasource> datasources = new Hashtable<>();

	private String version;
	private long buildNumber;
	private String displayName;

	private ClassLoader pluginClassLoader;

	private boolean hasConfig;

	private String configurationWar;

	private boolean hasValidation;

	private boolean configurable;

	private boolean hasInstallActions;

	protected Vector<InstallationAction> installationActions = new Vector<>();

	protected boolean enabled;

	protected String infoText;
	
	/**
	 * Private field of URLClassLoader that holds its URL class path; close() reads it to reach the
	 * open jar files. It stays null when reflective access is refused, and close() then only
	 * warns.
	 */
	private static Field ucp = null;

	static {
		// Runs once per class load. Any failure, including a refused setAccessible, is caught so
		// that the class still loads.
		try {
			Class clazz = URLClassLoader.class;
			ucp = clazz.getDeclaredField("ucp");
			ucp.setAccessible(true);
		} catch (Throwable tr) {
			logIncompatibleWarning();
		}
	}

	/**
	 * Checks if the module has a configuration adaptor
	 */
	protected boolean hasConfiguration() {
		return this.hasConfig;
	}

	public void setHasConfiguration(boolean value) {
		this.hasConfig = value;
	}

	public void setHasInstallActions(boolean flag) {
		this.hasInstallActions = flag;
	}

	public boolean hasInstallActions() {
		return this.hasInstallActions;
	}

	/**
	 * Creates a new ConfigurationElement within the given URL
	 */
	protected PluginConfigurationElement(URL baseUrl) {
		m_moduleUrl = baseUrl;
	}

	protected PluginConfigurationElement() {
		m_moduleUrl = null;
	}

	@Override
	public void close() {
		try {
			if (ucp == null) {
				logIncompatibleWarning();
				return;
			}
			// Walks ucp, then its "loaders" list, then each loader's "jar" field and closes that
			// JarFile, so extracted archives can be deleted or overwritten afterwards. If
			// pluginClassLoader is null or the layout differs, the outer catch turns the failure
			// into a warning.
			Object urlClassPath = ucp.get(pluginClassLoader);
			Field loaders = urlClassPath.getClass().getDeclaredField("loaders");
			loaders.setAccessible(true);
			Object loaderList = loaders.get(urlClassPath);
			// Works on a snapshot array so the loader list is not iterated while it may change.
			for (Object jarLoader : ((Collection) loaderList).toArray()) {

				try {
					// Loaders without a "jar" field, such as directory entries, throw here and are
					// skipped one at a time, so the remaining jars still get closed.
					Field jarField = jarLoader.getClass().getDeclaredField("jar");
					jarField.setAccessible(true);
					Object jarFile = jarField.get(jarLoader);
					((JarFile) jarFile).close();
				} catch (Throwable t) {
					// if we got this far, this is probably a non JAR loader so
					// skip it
					IgnoredException.ignore(t);
				}
			}

		} catch (Throwable t) {
			logIncompatibleWarning();
		}
	}

	/**
	 * Initialize the state of the plug-in from its definition - in order to be
	 * usable the plugin need to be initialized
	 * 
	 */
	public synchronized void initialize() {
		// Idempotent: the class loader is built once per element unless setLoaded(false) resets
		// the flag. The classpath order is the declared entries, then every /lib entry, then
		// /classes/, then /commons/resources/, and the class loader searches in that order.
		if (!m_loaded) {
			int i = 0;
			Vector<URL> allCp = new Vector<>(m_moduleClassPaths.size());
			Iterator<String> iter = m_moduleClassPaths.iterator();
			while (iter.hasNext()) {
				String path = iter.next();
				// findUrl returns null when the path is neither an absolute URL nor resolvable
				// against the module URL, and url.toString() then throws NullPointerException.
				URL url = findUrl(path);
				allCp.add(url);
				log.debug("Adding to classpath : " + url.toString());
				i++;
			}

			// Adding libraries within the dar plugin
			try {
				URL libUrl = URLHelper.appendPath(m_moduleUrl, "/lib");
				URL[] libs = URLHelper.subUrl(libUrl);
				if (libs != null) {
					for (int j = 0; j < libs.length; j++) {
						URL url = libs[j];
						allCp.add(url);
					}
				} else {
					log.debug("No lib directory in module : " + m_moduleName);
				}
			} catch (MalformedURLException e1) {
				// The lib directory is optional, so a missing one is logged only when the current
				// thread turned logging on.
				if (isLoggingEnabled()) {
					log.error(e1.getMessage(), e1);
				}
			} catch (FileNotFoundException e1) {
				if (isLoggingEnabled()) {
					log.error("No lib directory in module : " + m_moduleName);
				}
			} catch (IOException e1) {
				if (isLoggingEnabled()) {
					log.error("Error reading lib directory in module : " + m_moduleName + " - " + e1);
				}
			}

			// Adding classes within the dar plugin
			try {
				// The trailing slash matters: URLClassLoader treats a URL ending in "/" as a
				// directory and any other URL as a jar.
				URL classesUrl = URLHelper.appendPath(m_moduleUrl, "/classes/");
				allCp.add(classesUrl);
			} catch (MalformedURLException e1) {
				log.error(e1.getMessage(), e1);
			}

			// Adding resources within the dar plugin
			try {
				URL classesUrl = URLHelper.appendPath(m_moduleUrl, "/commons/resources/");
				allCp.add(classesUrl);
			} catch (MalformedURLException e1) {
				log.error(e1.getMessage(), e1);
			}

			URL[] urls = new URL[allCp.size()];
			allCp.toArray(urls);

			for (int j = 0; j < urls.length; j++) {
				URL url = urls[j];
				log.debug("Library added for module " + m_moduleName + " -> " + url);
			}

			// create the plug-in class loader
			this.pluginClassLoader = new URLClassLoader(urls, this.getClass().getClassLoader());

			m_loaded = true;
		}
	}

	/**
	 * Tries the name as an absolute URL first, for example "file:/opt/x.jar". If that fails, it
	 * resolves the name relative to the module root. Returns null when both fail.
	 */
	private URL findUrl(String name) {
		URL result = null;

		try {
			result = new URL(name);
		} catch (MalformedURLException e) {
			// Ignore
		}

		if (result == null) {

			try {
				result = URLHelper.appendPath(m_moduleUrl, name);
			} catch (MalformedURLException e) {
				// Ignore
			}
		}

		return result;
	}

	/**
	 * Gets the name as defined in the configuration file
	 */
	public String getConfigurationName() {
		return m_moduleName;
	}

	public boolean getState() {
		return ConfigurationUtils.isPluginEnabled(this.m_moduleName);
	}

	/**
	 * Returns the configuration adaptor instance used to configure the module -
	 * If any
	 * 
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public IConfigurationAdaptor getConfigurationAdaptor() throws InstantiationException, IllegalAccessException {
		// Created lazily and cached, so repeated calls return the same adaptor. A class that fails
		// to load is wrapped in IllegalArgumentException with the cause only logged, while
		// instantiation errors propagate to the caller.
		if (m_moduleConfigurationAdaptor == null) {
			if (m_moduleConfigurationAdaptorClassName == null) {
				throw new IllegalArgumentException("getConfigurationAdaptor() --> Configuration adaptor class is null");
			}

			Class<?> clazz = null;
			try {
				clazz = Class.forName(m_moduleConfigurationAdaptorClassName, true, this.getPluginClassLoader());
			} catch (Throwable e) {
				String error = "getConfigurationAdaptor() --> Unable to load configuration adaptor class '"
						+ m_moduleConfigurationAdaptorClassName + "' from the plug-in class loader";
				log.error(error, e);
				throw new IllegalArgumentException(error);
			}

			// Classe Ok

			// Instancier la classe adaptor
			m_moduleConfigurationAdaptor = (IConfigurationAdaptor) clazz.newInstance();

			// ajouter le nom du module au adaptor de configuration
			m_moduleConfigurationAdaptor.setPluginName(m_moduleName);
		}

		return m_moduleConfigurationAdaptor;
	}

	/**
	 * Gets all the plugin adaptors to be initialized
	 * 
	 * @return an array containing all the plugin adaptors.
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	public IPluginAdaptor[] getPluginAdaptors() throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Order follows Hashtable iteration, not insertion order. Each datasource builds its
		// adaptor at most once and returns the cached instance afterwards.
		int cnt = this.datasources.size();
		IPluginAdaptor[] result = new IPluginAdaptor[cnt];

		Collection<PluginDatasource> all = this.datasources.values();

		int i = 0;
		for (PluginDatasource datasource : all) {
			result[i] = datasource.load();
			i++;
		}

		return result;
	}

	/**
	 * Sets the name of the module
	 */
	public void setName(String name) {
		m_moduleName = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Sets the configuration adaptor for this module
	 */
	public void setConfigurationAdaptorClassName(String adaptorClass) {
		// The short name "GenericDatabaseConfig" maps to the built-in class. Any other value is
		// used as a fully qualified class name.
		if ("GenericDatabaseConfig".equals(adaptorClass)) {
			m_moduleConfigurationAdaptorClassName = GenericDatabaseConfig.class.getName();
		} else {
			m_moduleConfigurationAdaptorClassName = adaptorClass;
		}
	}

	public ClassLoader getPluginClassLoader() {
		return this.pluginClassLoader;
	}

	public String getDisplayName() {
		if (this.displayName != null) {
			return displayName;
		}

		return m_moduleName;
	}

	public String getPluginName() {
		return m_moduleName;
	}

	// enable validation
	public void setValidationEnabled(boolean b) {
		this.hasValidation = b;
	}

	public boolean getValidationEnabled() {
		return this.hasValidation;
	}

	public boolean isConfigurable() {
		return configurable;
	}

	public void addDatasource(String name, String className) {
		if (className.equals(DatabasePluginAdaptor.class.getName())) {
			log.debug("DATABASE");
		}
		// A second datasource with the same name replaces the first one.
		datasources.put(name, new PluginDatasource(className));
	}

	/**
	 * Lazily builds one IPluginAdaptor from a class name, using the outer element's class loader
	 * and module name.
	 */
	private class PluginDatasource {
		String className;
		IPluginAdaptor adaptor;
		boolean loaded = false;

		public PluginDatasource(String name) {
			this.className = name;
		}

		IPluginAdaptor load() throws ClassNotFoundException, InstantiationException, IllegalAccessException,
				IllegalArgumentException, InvocationTargetException {
			if (!loaded) {
				// The flag is set before loading, so a failed load is not retried. Later calls
				// return the null adaptor instead of throwing again.
				loaded = true;

				if (className == null) {
					throw new IllegalAccessException("Adapter class not set");
				}

				Class<?> clazz = Class.forName(className, true, pluginClassLoader);

				// see if it has a contructor for a classloader
				Constructor<?> constructor;

				try {
					// A public constructor taking a ClassLoader is preferred, and it receives the
					// plug-in class loader. Otherwise the no-argument constructor is used.
					constructor = clazz.getConstructor(new Class[] { ClassLoader.class });
				} catch (Exception e) {
					constructor = null;
				}

				if (constructor != null) {
					this.adaptor = (IPluginAdaptor) constructor.newInstance(new Object[] { pluginClassLoader });
				} else {
					this.adaptor = (IPluginAdaptor) clazz.newInstance();
				}

				this.adaptor.setPluginName(m_moduleName);
			}

			return adaptor;
		}
	}

	/**
	 * Installs the given licenses on all plugin adaptors
	 * @param entry - The configuration Entry
	 * @param licenses - the array of current License
	 * @return ConfigurationError[] the list of Configuration errors
	 * @throws PluginLicenseException
	 */
	public ConfigurationError[] validateLicenses(ConfigurationEntry entry, PluginLicense[] licenses)
			throws PluginLicenseException {
		// Always returns an empty array. Problems either surface as PluginLicenseException or, for
		// InvocationTargetException, are only logged.
		Vector<ConfigurationError> errors = new Vector<>();

		try {
			IPluginAdaptor[] adapters = getPluginAdaptors();
			for (IPluginAdaptor adaptor : adapters) {
				adaptor.installLicenses(licenses);
			}
		} catch (ClassNotFoundException e) {
			throw new PluginLicenseException("Missing class : " + e.getMessage());
		} catch (InstantiationException e) {
			throw new PluginLicenseException("Wrong class : " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new PluginLicenseException("InstantiationException : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new PluginLicenseException("IllegalArgumentException : " + e.getMessage());
		} catch (InvocationTargetException e) {
			log.error(e.getMessage(), e);
		}

		ConfigurationError[] ret = new ConfigurationError[errors.size()];
		return errors.toArray(ret);
	}

	public Vector<InstallationAction> getInstallationActions() {
		return this.installationActions;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public long getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(long buildNumber) {
		this.buildNumber = buildNumber;
	}

	public String getModuleUrl() {
		// Throws NullPointerException for elements built with the no-argument constructor.
		return m_moduleUrl.getFile();
	}

	public boolean isLoaded() {
		return m_loaded;
	}

	public void setLoaded(boolean loaded) {
		m_loaded = loaded;

	}

	public String getConfigurationWar() {
		return configurationWar;
	}

	public void setConfigurationWar(String configurationWar) {
		this.configurationWar = configurationWar;
	}

	public void setConfigurable(boolean configurable) {
		this.configurable = configurable;
	}

	public static void setLoggingEnabled(boolean enabled) {

		if (enabled) {
			loggingEnabled.set(Boolean.TRUE);
		} else {
			loggingEnabled.set(null);
		}
	}

	public static boolean isLoggingEnabled() {
		// Absent, null or FALSE all count as disabled.
		return Boolean.TRUE.equals(loggingEnabled.get());
	}

	private static void logIncompatibleWarning() {
		log.warn("Imcompatible JVM detected! Open file handler leak is possible!");
	}

}
