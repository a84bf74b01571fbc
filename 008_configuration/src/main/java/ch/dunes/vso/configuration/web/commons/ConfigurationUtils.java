/*
 * Resolves the server's file locations by joining VSOPathConstants.getInstallPath() with relative
 * paths under the app-server and configuration directories, and holds the names of configuration
 * property keys. Each getter builds its string on every call, so it reflects the current install
 * path and whatever value a public non-final constant holds at that moment. lookupServerVersion
 * and getWebviewAddress both load the main properties file and the boot properties file, then
 * combine the bind address from the boot file with a port from the main file. isPluginEnabled
 * reads an XML plugin state file, and getServiceStatus asks the service manager, turning its
 * failure into -1.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.io.FileHelper;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerException;
import ch.dunes.vso.configuration.web.commons.services.ServiceManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ConfigurationUtils {
    // Some paths
    private static final String SERVER_BASE_DIR = "app-server";
    private static final String PLUGINS_PATH = SERVER_BASE_DIR + "/plugins";
    /**
     * Public and non-final, so reassigning it moves the result of getPluginConfigurationPath and
     * of the plugin state and installed-version file getters, which are all built from it.
     */
    public static String PLUGIN_CONFIG_PATH = SERVER_BASE_DIR + "/conf/plugins";
    private static final String CONFIGURATOR_BASE_DIR = "configuration";
    private static final String WEBAPPS_PATH = CONFIGURATOR_BASE_DIR + "/webapps";
    private static final String CONFIGURATION_LOG_PATH = CONFIGURATOR_BASE_DIR + "/logs";
    private static final String SERVER_CONFIG_DIRECTORY = SERVER_BASE_DIR + "/conf";
    private static final String LOG_DIRECTORY = SERVER_BASE_DIR + "/logs";
    /**
     * Relative to the install path. getServiceLogDirectory and the service install and uninstall
     * script getters all append it, so changing it moves all of them.
     */
    public static String BIN_DIRECTORY = SERVER_BASE_DIR + "/bin";
    /**
     * File name only. getBootProperties places it in the server base conf directory.
     */
    public static String BOOT_PROPERTIES_FILE = "catalina.properties";
    public static String LICENSE_CONFIG_PATH = SERVER_BASE_DIR + "/conf/license.xml";
    public static @Deprecated
    String LDAP_PROPERTIES_FILE = SERVER_BASE_DIR + "/conf/ldap.properties";
    /**
     * Read once when the class loads. getDunesPropertiesFile treats it as relative to the install
     * path.
     */
    public static String DUNES_PROPERTIES_FILE = VSOPathConstants.getConfigFile(); // get it from here.
    /**
     * Fixed at class load from the initial DUNES_PROPERTIES_FILE, so a later reassignment of
     * DUNES_PROPERTIES_FILE does not change this name.
     */
    public static String DUNES_DEFAULT_PROPERTIES_FILE = DUNES_PROPERTIES_FILE + ".default";
    public static String LOG_XML_FILE = SERVER_BASE_DIR + "/conf/log4j.xml";
    public static String SERVER_LOG_FILE = LOG_DIRECTORY + "/server.log";
    public static String BOOT_LOG_FILE = LOG_DIRECTORY + "/boot.log";
    @Deprecated
    public final static String LDAPSoftware = "ch.dunes.ldap.ldap-software";
    /**
     * These are property key names, not values. This one is read from the boot properties, while
     * the port keys below are read from the main properties file.
     */
    public static String SERVER_BIND_ADDRESS = "server.bind.address";
    public static String RMI_BIND_ADDRESS = "java.rmi.server.hostname";
    public static String SERVER_JMX_ADDRESS = "jboss.jmx.address";
    public static String JNDILookupPort = "ch.dunes.net.jboss-server.port";
    public static String HTTPPort = "ch.dunes.http-server.port";
    public static String HTTPSPort = "ch.dunes.https-server.port";
    public static String LOG_EXPIRATION_DAYS = "com.vmware.o11n.log-events-expiration-days";
    public final static String CAFE_VCO_SERVICE_HOST_PROPERTY = "vco.cafe.service.host";
    public final static String CAFE_COMPONENT_REGISTRY_URL_PROPERTY = "vco.cafe.component-registry.url";
    public final static String CAFE_COMPONENT_REGISTRY_CERT_ALIAS  = "vco.cafe.component-registry.ssl.certificate";
    public final static String CAFE_VCO_SERVICE_REGISTRATION_ID_PROPERTY = "vco.cafe.service.registrationid";
    public final static String CAFE_VCO_IS_EMBEDDED = "vco.cafe.property.is-embedded";
    public final static String CAFE_VCO_WAIT_SECONDS = "vco.cafe.try-to-register.wait.seconds";
    public final static String CAFE_VCO_CALL_RETRIES = "vco.cafe.try-to-register.call.retries";
    public static String MaxLog = "ch.dunes.max-log-events";
    // Make workflow token configurable
    public static String MaxWorkflow = "ch.dunes.task.max-workflow-tokens";
    /* Properties for default login */
    public static String AutoLoginUserName = "ch.dunes.weboperator.autologin.user";
    public static String AutoLoginPassword = "ch.dunes.weboperator.autologin.password";
    // Local webview configuration
    public static final String WebViewCacheDisable = "org.apache.tapestry.disable-caching";
    public static final String WebViewDevPath = "ch.dunes.vso.webview.engine.webviews-folder-path";
    public static final String WebViewDisplayTab = "ch.dunes.config.display-webview-tab";
    // Files to install/uninstall service
    public static String INSTALL_LINUX_SERVICE_FILE = "vco-server";
    /**
     * The value carries a command-line flag after the script name, so getInstallNSServiceBat
     * returns a command string such as <install>/app-server/bin/wrapper-run.bat -i rather than a
     * bare file path.
     */
    public static String INSTALL_NT_SERVICE_FILE = "wrapper-run.bat -i";
    public static String UNINSTALL_NT_SERVICE_FILE = "wrapper-run.bat -r";
    public final static String NT_SERVICE_NAME = "VMwareOrchestrator";
    private static final String WEB_SERVER_PATH = CONFIGURATOR_BASE_DIR;
    public static String LINUX_WEB_SERVER_FILE = "vco-configurator";
    public static String APP_SUFFIX = ".vmoapp";
    public static String PLUGIN_SUFFIX = ".dar";
    /**
     * The driver class names come from JDBCHelper rather than being repeated here.
     */
    public static final String DBHSQLDBDriverClassName = ch.dunes.tools.util.JDBCHelper.JDBC_DRIVER_HSQLDB;
    public static final String DBPostgresqlDriverClassName = ch.dunes.tools.util.JDBCHelper.JDBC_DRIVER_POSTGRESQL;
    public static final String DBOracleDriverClassName = ch.dunes.tools.util.JDBCHelper.JDBC_DRIVER_ORACLE;
    public static final String DBSQLServerDriverClassName = ch.dunes.tools.util.JDBCHelper.JDBC_DRIVER_SQLSERVER;
    public static final String DBMysqlDriverClassName = ch.dunes.tools.util.JDBCHelper.JDBC_DRIVER_MYSQL;
    public final static String SAVED_PASSWORD_MASK = "\t\t\t\t\t\t\t\t";

    public static String getPluginInstallPath()
    {
        // With install path /opt/x this gives /opt/x/app-server/plugins. The separator inserted
        // here is always a forward slash, whatever the platform.
        return (VSOPathConstants.getInstallPath() + "/" + PLUGINS_PATH);
    }

    public static String getPluginConfigurationPath()
    {
        return (VSOPathConstants.getInstallPath() + "/" + PLUGIN_CONFIG_PATH);
    }

    public static String getPluginStateConfigurationFile()
    {
        String configFile = getPluginConfigurationPath() + "/" + "_VSOPluginState.xml";
        // Backslashes from a Windows install path become forward slashes, so C:\x gives
        // C:/x/app-server/conf/plugins/_VSOPluginState.xml. Most other path getters do not
        // normalise this way.
        configFile = configFile.replace('\\','/');
        return(configFile);
    }

    public static String getPluginInstalledVersionFile()    {
        String configFile = getPluginConfigurationPath() + "/" + "_VSOPluginInstallationVersion.xml";
        // Same normalisation as the plugin state file, in the same plugin configuration directory.
        configFile = configFile.replace('\\','/');
        return configFile;
    }
    /**
     * Get the Server base directory
     */
    public static String getServerBaseDir() {
        return VSOPathConstants.getInstallPath() + "/" + SERVER_BASE_DIR;
    }

    public static String getConfiguratorBaseDir() {
        return VSOPathConstants.getInstallPath() + "/" + CONFIGURATOR_BASE_DIR;
    }

    public static String getLicenseXml() {
        return VSOPathConstants.getInstallPath() + "/" + LICENSE_CONFIG_PATH;
    }

    public static String getDunesPropertiesFile() {
        return VSOPathConstants.getInstallPath() + "/" + DUNES_PROPERTIES_FILE;
    }

    public static String getDunesDefaultPropertiesFile() {
        return VSOPathConstants.getInstallPath() + "/" + DUNES_DEFAULT_PROPERTIES_FILE;
    }

    public static String getLogXMLFile() {
        return VSOPathConstants.getInstallPath() + "/" + LOG_XML_FILE;
    }

    public static String getServerLogFile() {
        return VSOPathConstants.getInstallPath() + "/" + SERVER_LOG_FILE;
    }

    public static String getBootLogFile() {
        return VSOPathConstants.getInstallPath() + "/" + BOOT_LOG_FILE;
    }

    public static String getLogDirectory() {
        return VSOPathConstants.getInstallPath() + "/" + LOG_DIRECTORY;
    }

    public static String getServiceLogDirectory() {
        // Resolves to the bin directory under the server base, not to a logs directory.
        return VSOPathConstants.getInstallPath() + "/" + BIN_DIRECTORY;
    }

    /**
     * Get the directory where configuration files are stored
     */
    public static String getServerConfigDirectory() {
        return VSOPathConstants.getInstallPath() + "/" + SERVER_CONFIG_DIRECTORY;
    }

    public static String getServerRelativePath(String add) {
        // Unlike the other getters, this joins through FileHelper.appendToPath instead of
        // inserting a slash itself. The argument add is taken as relative to the install path.
        return FileHelper.appendToPath(VSOPathConstants.getInstallPath(),add);
    }

    public static String[] getTemporaryDirectories() {
        // Returns two directories under the server base, temp and work, in that order.
        return new String[] {getServerBaseDir() + "/temp",
                getServerBaseDir() + "/work"
        };
    }

    /**
     * Get the path to the webapps directory
     * @return Path to the webapps directory
     */
    public static String getWebappsPath()
    {
        return(VSOPathConstants.getInstallPath() + "/" + WEBAPPS_PATH);
    }

    /**
     * Get the path to the configurator logs directory
     * @return Path to the logs directory
     */
    public static String getConfigurationLogPath()
    {
        return(VSOPathConstants.getInstallPath() + "/" + CONFIGURATION_LOG_PATH);
    }

    public static String getBootProperties() {
        // Built from getServerBaseDir, giving <install>/app-server/conf/catalina.properties.
        return (getServerBaseDir() + "/conf/" + BOOT_PROPERTIES_FILE);
    }

    public static String getInstallLinuxServiceScript() {
        return (VSOPathConstants.getInstallPath() + "/" + BIN_DIRECTORY + "/" + INSTALL_LINUX_SERVICE_FILE);
    }

    public static String getLinuxSystemServiceScript()
    {
        // Uses the fixed system init directory, independent of the install path. The file name is
        // the same as in getInstallLinuxServiceScript, which points at the copy in the bin
        // directory.
        return("/etc/init.d/" + INSTALL_LINUX_SERVICE_FILE);
    }

    public static String getLinuxWebServerScript() {
        return("/etc/init.d/" + LINUX_WEB_SERVER_FILE);
    }

    public static String getInstallNSServiceBat() {
        return (VSOPathConstants.getInstallPath() + "/" + BIN_DIRECTORY + "/" + INSTALL_NT_SERVICE_FILE);
    }

    public static String getUninstallNSServiceBat() {
        return (VSOPathConstants.getInstallPath() + "/" + BIN_DIRECTORY + "/" + UNINSTALL_NT_SERVICE_FILE);
    }

    public static int getServiceStatus()
    {
        try {
            // A new service manager is created on each call. Any ServiceManagerException, from
            // creating it or from serviceStatus, is reported as -1.
            return(ServiceManagerFactory.createServiceManager().serviceStatus());
        } catch (ServiceManagerException e) {
            return(-1);
        }
    }

    /**
     * Finds the running server through JNDI and asks it for its version string. This needs both
     * properties files to be readable and a naming server listening at the bind address and JNDI
     * port.
     */
    public static String lookupServerVersion()
            throws NamingException, FileNotFoundException, IllegalStateException {
        Properties dunesProperties= new Properties();
        Properties boot= new Properties();
        try {
            // The main file is read before the boot file, and each stream is closed in its finally
            // block. Any exception from either, including a missing file, is rethrown as
            // IllegalStateException without the original cause.
            InputStream isDunes= new FileInputStream(getDunesPropertiesFile());
            try {
                dunesProperties.load(isDunes);
            }
            finally {
                isDunes.close();
            }
            InputStream isBoot= new FileInputStream(getBootProperties());
            try {
                boot.load(isBoot);
            }
            finally {
                isBoot.close();
            }
        }
        catch(Exception ex) {
            throw new IllegalStateException("Unable to load configuration files");
        }
        String jndiPort= dunesProperties.getProperty(ConfigurationUtils.JNDILookupPort);
        String ipAddress= boot.getProperty(ConfigurationUtils.SERVER_BIND_ADDRESS);
        String url= ipAddress + ":" + jndiPort;
        // create properties necessary for InitialContext so that we can
        // access jboss server
        Properties props= new Properties();
        // System properties take precedence over these defaults, so a JVM started with its own
        // naming factory settings keeps them.
        String initial= System.getProperty("java.naming.factory.initial","org.jnp.interfaces.NamingContextFactory");
        props.setProperty("java.naming.factory.initial", initial);
        String pkgs= System.getProperty("java.naming.factory.url.pkgs","org.jboss.naming:org.jnp.interfaces");
        props.setProperty("java.naming.factory.url.pkgs", pkgs);
        if( url!=null ) {
            props.setProperty(Context.PROVIDER_URL, url);
        }
        Context ctx= new InitialContext(props);
        // The bound object is cast to String. A non-String binding throws ClassCastException, and
        // a failed lookup throws NamingException to the caller.
        String ver = (String) ctx.lookup("dunes-vso-version");
        return ver;
    }

    /**
     * Plugins default to enabled. A missing file, a file that cannot be read or parsed (only
     * reported on standard error), a missing key and any value other than disabled all give true.
     */
    public static boolean isPluginEnabled(String pluginName)
    {
        // If there is no state file assumed plugins are enabled
        String pluginEnablePath = getPluginStateConfigurationFile();
        File enableFile = new File(pluginEnablePath);
        if (!enableFile.exists())
        {
            return(true);
        }
        // All plugins enabled unless we disable otherwise
        Properties properties = new Properties();
        try {
            FileInputStream in = new FileInputStream(pluginEnablePath);
            try {
                // The state file must use the XML format read by Properties.loadFromXML.
                properties.loadFromXML(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            System.err.println("Unable to open or process plugin state configuration file : " + e.getMessage());
        }
        // The key is the lowercased plugin name plus .state, so plugin Mail is looked up as
        // mail.state. A null pluginName throws NullPointerException here, which is reached only
        // when the file exists.
        String key = pluginName.toLowerCase() + ".state";
        String value = properties.getProperty(key);
        if (value != null)
        {
            // The match ignores case, so Disabled or DISABLED also disables the plugin.
            return(!value.toLowerCase().equals("disabled"));
        }
        return(true);
    }

    /**
     * Loads both properties files exactly as lookupServerVersion does, with the same
     * IllegalStateException on any failure, but performs no naming lookup.
     */
    public static String getWebviewAddress()
            throws NamingException, FileNotFoundException, IllegalStateException {
        Properties dunesProperties= new Properties();
        Properties boot= new Properties();
        try {
            InputStream isDunes= new FileInputStream(getDunesPropertiesFile());
            try {
                dunesProperties.load(isDunes);
            }
            finally {
                isDunes.close();
            }
            InputStream isBoot= new FileInputStream(getBootProperties());
            try {
                boot.load(isBoot);
            }
            finally {
                isBoot.close();
            }
        }
        catch(Exception ex) {
            throw new IllegalStateException("Unable to load configuration files");
        }
        String httpPort= dunesProperties.getProperty(ConfigurationUtils.HTTPPort);
        String ipAddress= boot.getProperty(ConfigurationUtils.SERVER_BIND_ADDRESS);
        String url= "http://"+ipAddress + ":" + httpPort+"/vmo";
        return url;
    }

    public static @Deprecated String getLdapPropertiesFile() {
        return (VSOPathConstants.getInstallPath() + "/" + LDAP_PROPERTIES_FILE);
    }
}
