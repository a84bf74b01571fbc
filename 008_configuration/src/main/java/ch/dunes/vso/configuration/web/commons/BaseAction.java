/*
 * Base Struts action for the configuration pages. prepare() derives the title key, tab template
 * and selected tab from the subclass's package and simple name, and stops the request when the
 * server base directory is missing. The VSOConfiguration lives in the HTTP session under "CONFIG":
 * getConfig creates it on demand and rebuilds it after invalidateConfig flags it. The named
 * getters ("database", "ldap", "certificate", "network" and so on) fetch ConfigurationEntry
 * objects from that config and run validation only when requestType marks an AJAX call. The state
 * getters poll an entry until it leaves the testing state.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.util.StringUtil;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;
import ch.dunes.vso.configuration.web.commons.general.VSOAPPInstaller;
import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;
import ch.dunes.vso.sdk.conf.WebConfigurationAdaptor;
import ch.dunes.vso.sdk.helper.SDKHelper;

import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;
import com.vmware.o11n.configuration.VcoConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.struts2.interceptor.ParameterAware;
import org.apache.struts2.interceptor.SessionAware;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseAction extends ActionSupport implements IHttpRequestAware, SessionAware, ParameterAware, Preparable {
  private static final long serialVersionUID = 1L;

  /**
   * One static lock shared by every action instance in every session, so the check-and-create in
   * getConfig cannot interleave across requests.
   */
  private static final Object BASE_ACTION_CONFIG_LOCK = new Object();

  private static Logger log = LoggerFactory.getLogger(BaseAction.class);

  private Map<String, ?> session;
  /**
   * 1 means AJAX and 2 means plain HTTP, as tested by isAjaxRequest and isHttpRequest; the default
   * 2 makes execute return "general" unless a setter changes it.
   */
  private int requestType = 0x2;
  private int requestMethod = 0x3;
  private boolean multipartRequest = false;

  private String titleKey;
  private String templatePath;
  private String tabsTemplatePath;
  private String selectedTabName;
  private String selectedMenu;

  private boolean hasTabs;

  /**
   * Per-instance cache used only by getConfigurationEntry, so each entry name is fetched and
   * validated at most once during this action's life.
   */
  private final HashMap<String, ConfigurationEntry> configEntryList = new HashMap<String, ConfigurationEntry>();

  @Override
  public void prepare() throws Exception {
    // Init the JSP values
    String packageName = this.getClass().getPackage().getName();
    // Takes the text after the last dot, e.g. "ch.dunes.vso.configuration.web.commons" gives
    // "commons"; with no dot, lastIndexOf returns -1 and the whole name is kept.
    String lastPackagePart = packageName.substring(packageName.lastIndexOf(".") + 1);
    // replace removes every occurrence of "Action", so "DatabaseAction" becomes "Database".
    String shortClassName = this.getClass().getSimpleName().replace("Action", "");

    // The key has the form "<last package part>.<converted name>.title" and is resolved by
    // getTitle through getText.
    this.titleKey = lastPackagePart + "." + StringUtil.toPointCase(shortClassName) + ".title";

    this.tabsTemplatePath = "/WEB-INF/pages/" + lastPackagePart + "/tabs.jsp";

    this.hasTabs = true;
    this.selectedTabName = StringUtil.toUnderscoreCase(shortClassName);
    // A value already set through setParameters or setSelectedMenu is kept; only a missing one
    // falls back to the package part.
    if (this.selectedMenu == null) {
      this.selectedMenu = lastPackagePart;
    }

    String path = ConfigurationUtils.getServerBaseDir();

    // Throwing here makes the request fail in prepare, before execute runs, whenever the base
    // directory returned by ConfigurationUtils is absent.
    if (!(new File(path)).exists()) {
      log.debug("Invalid installation path");
      throw new InstallPathException("Invalid installation path");
    }
  }

  @Override
  public String execute() throws Exception {
    // Plain HTTP requests get the "general" result; any other request type, including AJAX (1),
    // gets SUCCESS.
    if (this.isHttpRequest()) {
      return "general";
    }

    return SUCCESS;
  }

  /**
   * Read-only lookup that returns null when there is no session map or no "CONFIG" attribute;
   * unlike getConfig it never creates a configuration.
   */
  private VSOConfiguration getVsoConfigFromSession() {

    Map sessionAtts = this.getSession();
    VSOConfiguration vc = null;
    if (sessionAtts != null) {
      vc = (VSOConfiguration) sessionAtts.get("CONFIG");
    }

    return vc;
  }

  public void invalidateConfig() {
    VSOConfiguration vsoConfig = this.getVsoConfigFromSession();
    if (vsoConfig != null) {
      // Only sets the flag; the rebuild itself happens on the next getConfig call in this session.
      vsoConfig.setResetConfig(true);
    }
  }

  public VSOConfiguration getConfig() {
    synchronized (BASE_ACTION_CONFIG_LOCK) {
      Map sessionAtts = this.getSession();
      VSOConfiguration vc = null;
      if (sessionAtts != null) {
        vc = (VSOConfiguration) sessionAtts.get("CONFIG"); // $NON-NLS-1$
      }

      // A flagged config is reset first; the check below then reads the flag again, so the same
      // object is kept if resetConfiguration cleared it, and a new one is fetched otherwise.
      if (vc != null && vc.isResetConfig()) {
        vc.resetConfiguration();
      }

      if (vc == null || vc.isResetConfig()) {
        log.debug("No config in context");
        vc = VSOConfiguration.getConfiguration();
        // Stores the new config under "CONFIG" so later calls in the same session reuse it instead
        // of calling VSOConfiguration.getConfiguration again.
        sessionAtts.put("CONFIG", vc); // $NON-NLS-1$
        this.setSession(sessionAtts);
      }

      return vc;
    }

  }

  /**
   * Replaces the session config directly, without taking BASE_ACTION_CONFIG_LOCK and without the
   * reset handling of getConfig.
   */
  public void setConfig(VSOConfiguration vsoconfig) {
    Map sessionAtts = this.getSession();
    sessionAtts.put("CONFIG", vsoconfig); // $NON-NLS-1$
    this.setSession(sessionAtts);
  }

  @Override
  public void setSession(Map session) {
    this.session = session;
  }

  @SuppressWarnings("rawtypes")
  public Map getSession() {
    return session;
  }

  /**
   * Builds the list of entries for configurable plug-ins, setting each display name, then blocks
   * on each plug-in whose entry exists. With three such plug-ins still testing, the call can take
   * up to about 60 seconds.
   */
  public List<ConfigurationEntry> getPlugins() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
    List<PluginConfigurationElement> plugins = this.getConfig().getAllConfigurationElement();
    List<ConfigurationEntry> pluginsEntries = new ArrayList<ConfigurationEntry>();
    for (PluginConfigurationElement plugin : plugins) {
      if (plugin.isConfigurable()) {
        ConfigurationEntry ce = this.getConfig().getConfigurationEntry(plugin.getConfigurationName());
        if (ce != null) {
          ce.setDisplayName(plugin.getDisplayName());
          pluginsEntries.add(ce);
          ce = null;
        }
      } else {
        log.debug("Plug-in " + plugin.getDisplayName() + " has no configuration interface."); //$NON-NLS-1$
      }
    }

    // wait for validations to finish (state 100), at most 20 seconds per plug-in
    for (PluginConfigurationElement plugin : plugins) {
      // Plug-ins without an entry are skipped here; for the others, getConfigurationEntry is
      // called again on every poll.
      if (this.getConfig().getConfigurationEntry(plugin.getConfigurationName()) == null) {
        continue;
      }
      Date startDate = new Date();
      long timer = 0;

      // Polls every 100 ms and measures elapsed wall-clock time from startDate; an interrupt is
      // only logged and the loop keeps going.
      while ((this.getConfig().getConfigurationEntry(plugin.getConfigurationName()).getState() == ConfigurationEntry.STATE_TESTING) && timer < 20000) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          log.error("Validation interrupted : " + e.getMessage()); //$NON-NLS-1$

        }
        timer = new Date().getTime() - startDate.getTime();
      }

    }
    return pluginsEntries;
  }

  /**
   * On the first call for a name, the entry is fetched and validated if the request is AJAX; later
   * calls return the cached object without validating again. When the request is not AJAX, a null
   * entry is cached as null.
   */
  public ConfigurationEntry getConfigurationEntry(String name) {
    if (!configEntryList.containsKey(name)) {
      ConfigurationEntry ce = this.getConfig().getConfigurationEntry(name);
      if (isAjaxRequest()) {
        ce.doValidation();
      }
      configEntryList.put(name, ce);
    }
    return configEntryList.get(name);
  }

  /**
   * GET the state for an entry, waiting at most 20 seconds while its
   * validation is running (state 100)
   * 
   * @param entry
   *          Entry name
   * @return the entry state
   */
  public int getState(String entry) {
    // For example, an entry still in STATE_TESTING is read again every 100 ms; after 20000 ms the
    // last read value is returned, which may still be STATE_TESTING.
    int state = this.getConfig().getConfigurationEntry(entry).getState();
    Date startDate = new Date();
    long timer = 0;

    while (state == ConfigurationEntry.STATE_TESTING && timer < 20000) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        log.error("Validation interrupted : " + e.getMessage()); //$NON-NLS-1$

      }
      state = this.getConfig().getConfigurationEntry(entry).getState();
      timer = new Date().getTime() - startDate.getTime();
    }
    return state;
  }

  /**
   * Unlike getAuthenticationConfig, this bypasses configEntryList, so every AJAX call validates
   * again; synchronized here only locks this action instance.
   */
  public synchronized ConfigurationEntry getDatabaseConfig() {
    ConfigurationEntry ce = this.getConfig().getConfigurationEntry("database"); //$NON-NLS-1$
    if (isAjaxRequest()) {
      ce.doValidation();
    }
    return ce;
  }

  public synchronized int getDatabaseConfigState() {
    return getState("database"); //$NON-NLS-1$
  }

  public synchronized ConfigurationEntry getAuthenticationConfig() {
    // The only named getter that goes through the per-action cache, so repeated reads of "ldap"
    // within one action validate once.
    return getConfigurationEntry("ldap"); //$NON-NLS-1$
  }

  public synchronized int getAuthenticationConfigState() {
    return getState("ldap"); //$NON-NLS-1$
  }

  public ConfigurationEntry getKeystoreConfig() {

    // The certificate entry's element must be a Config_KeyStore; clearing the loaded flag and
    // calling loadConfiguration(null) makes each call reload the keystore settings before any
    // validation.
    ConfigurationEntry ce = this.getConfig().getConfigurationEntry("certificate"); //$NON-NLS-1$

    ((Config_KeyStore) ce.getConfigElement()).setLoaded(false);

    ((Config_KeyStore) ce.getConfigElement()).loadConfiguration(null);


    if (isAjaxRequest()) {
      ce.doValidation();
    }
    return ce;
  }

  public synchronized int getKeystoreConfigState() {
    return getState("certificate"); //$NON-NLS-1$
  }

  public synchronized boolean getKeystoreConfigEnabled() {
    return this.getConfig().getConfigurationEntry("certificate").isEnabled(); //$NON-NLS-1$
  }

  public synchronized boolean getAvailabilityConfigEnabled() {
    return this.getConfig().getConfigurationEntry("availability").isEnabled(); //$NON-NLS-1$
  }

  public ConfigurationEntry getNetworkConfig() {
    ConfigurationEntry ce = this.getConfig().getConfigurationEntry("network"); //$NON-NLS-1$
    if (isAjaxRequest()) {
      ce.doValidation();
    }
    return ce;
  }

  public synchronized int getNetworkConfigState() {
    return getState("network"); //$NON-NLS-1$
  }

  public ConfigurationEntry getServerConfig() {
    ConfigurationEntry ce = this.getConfig().getConfigurationEntry("server");
    if (isAjaxRequest()) {
      ce.doValidation();
    }
    return ce;
  }

  public synchronized int getServerConfigState() {
    return getState("server");
  }

  public synchronized int getAvailabilityConfigState() {
    return getState("availability");
  }

  public ConfigurationEntry getPluginsConfig() {
    ConfigurationEntry ce = this.getConfig().getConfigurationEntry("plugins"); //$NON-NLS-1$
    if (isAjaxRequest()) {
      ce.doValidation();
    }
    return ce;
  }

  public synchronized int getPluginsConfigState() {
    return getState("plugins"); //$NON-NLS-1$
  }

  /**
   * For each configurable plug-in with an entry, this sets the display name and adaptor class
   * name, then chooses its web application: the configured war, or else the context of a
   * WebConfigurationAdaptor. A found web app is installed if needed and its validation reset;
   * otherwise the generic "action" path is used. An exception from one plug-in is logged and the
   * loop moves on to the next.
   */
  public synchronized void getStates() throws ClassNotFoundException,
      InstantiationException, IllegalAccessException, IOException {

    List<PluginConfigurationElement> plugins = this.getConfig()
        .getAllConfigurationElement();

    for (PluginConfigurationElement plugin : plugins) {
      if (plugin.isConfigurable()) {
        ConfigurationEntry ce = getConfig().getConfigurationEntry(
            plugin.getConfigurationName());
        if (ce != null) {
          ce.setDisplayName(plugin.getDisplayName());
          try {
            ce.setElementClassName(plugin.getConfigurationAdaptor().getClass().getName());
            log.debug("Plug-in adaptor class is " + ce.getElementClassName());

            String webapp = plugin.getConfigurationWar();

            // looks to the context to find the web application
            if ((webapp == null || webapp.equals("")) //$NON-NLS-1$
                // vCO 4.0
                && plugin.getConfigurationAdaptor() instanceof WebConfigurationAdaptor) {
              try {
                webapp = ((WebConfigurationAdaptor) plugin.getConfigurationAdaptor()).getWebAppContext();
                ((WebConfigurationAdaptor) plugin.getConfigurationAdaptor()).setWebConfiguration(true);
                if (webapp != null && !webapp.equals("")) { //$NON-NLS-1$
                  plugin.setConfigurationWar(webapp);
                }
              } catch (Exception e) {
                // A failed lookup sets webapp to null, so the plug-in falls back to the generic
                // "action" configuration below.
                webapp = null;
                log.warn("Unable to find the Web Application name for the vCO 4.0 plug-in '" //$NON-NLS-1$
                    + plugin.getPluginName() + "'", e); //$NON-NLS-1$
              }
            }

            if (webapp != null) {
              log.debug("Configuration Web Application (war) for the plug-in '" //$NON-NLS-1$
                  + plugin.getPluginName() + "' is '" + webapp + "'");
              VSOAPPInstaller.installWarIfNeeded(webapp, plugin);
              ce.resetValidation();
            } else {
              log.debug("Using the 'database' generic configuration for plug-in '" //$NON-NLS-1$
                  + plugin.getPluginName() + "'");
              // "action" is stored as the web app name for plug-ins configured through the generic
              // pages.
              webapp = "action";
            }

            ce.setWebapp(webapp);

            if (isAjaxRequest()) {
              // Reloads the adaptor's settings from its configuration file only when that file
              // exists at the path SDKHelper gives for the plug-in, then validates.
              if ((new File(SDKHelper.getConfigurationPathForPluginName(plugin.getConfigurationName()))).exists()) {
                plugin.getConfigurationAdaptor().loadConfiguration(null);
              }
              ce.doValidation();
            }
          } catch (Exception e) {
            log.error("getStates() --> "
                + "An error occurs with the plug-in '"
                + plugin.getPluginName() + "'", e); // $NON-NLS-1$
          }
        } else {
          log.error("Plug-in '" //$NON-NLS-1$
              + plugin.getDisplayName()
              + "' is configurable " //$NON-NLS-1$
              + "but has no configuration entry."); //$NON-NLS-1$
        }
      } else {
        log.info("Plug-in '" + plugin.getPluginName() //$NON-NLS-1$
            + "' has no configuration interface"); //$NON-NLS-1$
      }
    }

    // trigger the validation of all configuration entries
    if (isAjaxRequest()) {
      // Every entry is validated here, including plug-in entries already validated in the loop
      // above, so an AJAX call validates those twice.
      Collection<ConfigurationEntry> entries = this.getConfig().getConfigurationEntries();
      for (ConfigurationEntry entry : entries) {
        entry.doValidation();
      }
    }
  }

  public int getRequestType() {
    return requestType;
  }

  public void setRequestType(int requestType) {
    this.requestType = requestType;
  }

  public int getRequestMethod() {
    return requestMethod;
  }

  public void setRequestMethod(int requestMethod) {
    this.requestMethod = requestMethod;
  }

  public void setMultipartRequest(boolean multipart_post_request) {
    this.multipartRequest = multipart_post_request;
  }

  public boolean isMultipartRequest() {
    return multipartRequest;
  }

  /**
   * Any requestType other than 1 or 2 counts as neither AJAX nor HTTP.
   */
  public boolean isAjaxRequest() {
    return requestType == 1;
  }

  public boolean isHttpRequest() {
    return requestType == 2;
  }

  public String getTitleKey() {
    return titleKey;
  }

  public void setTitleKey(String titleKey) {
    this.titleKey = titleKey;
  }

  public String getTitle() {
    return getText(titleKey);
  }

  /**
   * Computed on first use from the class name, e.g. "DatabaseAction" in package "...commons" gives
   * "/WEB-INF/pages/commons/" plus the underscore form of "Database" plus ".jsp".
   */
  public String getTemplatePath() {
    if (templatePath == null) {
      setTemplatePath();
    }
    return templatePath;
  }

  public void setTemplatePath() {
    String shortClassName = this.getClass().getSimpleName().replace("Action", "");
    setTemplatePath(StringUtil.toUnderscoreCase(shortClassName) + ".jsp");
  }

  public void setTemplatePath(String fileName) {
    String packageName = this.getClass().getPackage().getName();
    String lastPackagePart = packageName.substring(packageName.lastIndexOf(".") + 1);

    setTemplatePath("/WEB-INF/pages/" + lastPackagePart, fileName);
  }

  public void setTemplatePath(String folderPath, String fileName) {
    this.templatePath = folderPath + "/" + fileName;
  }

  public String getTabsTemplatePath() {
    return tabsTemplatePath;
  }

  public void setTabsTemplatePath(String tabsTemplatePath) {
    this.tabsTemplatePath = tabsTemplatePath;
  }

  public String getSelectedTabName() {
    return selectedTabName;
  }

  public void setSelectedTabName(String selectedTabName) {
    this.selectedTabName = selectedTabName;
  }

  public boolean hasTabs() {
    return hasTabs;
  }

  public void setHasTabs(boolean hasTabs) {
    this.hasTabs = hasTabs;
  }

  public void addMessage(String type, String message) {
    MessageList messages = defineMessages();
    messages.add(type, message);
  }

  /**
   * Used for cache control
   *
   * @return current time in ms
   */
  public String getPreventCache() {
    // The current time in milliseconds, so each rendered value differs and a URL that carries it
    // is not served from a cache.
    long ts = (new Date()).getTime();
    return String.valueOf(ts);
  }

  @SuppressWarnings("unchecked")
  private MessageList defineMessages() {
    MessageList messages;
    if (this.getSession().containsKey("actionMessages")) {
      messages = (MessageList) this.getSession().get("actionMessages");
    } else {
      messages = new MessageList();
      this.getSession().put("actionMessages", messages);
    }
    return messages;
  }

  public MessageList getMessages() {
    return defineMessages();
  }

  public String getSelectedMenu() {
    return selectedMenu;
  }

  public void setSelectedMenu(String selectedMenu) {
    this.selectedMenu = selectedMenu;
  }

  @SuppressWarnings("rawtypes")
  public void setParameters(Map parameters) {
    // Struts passes each parameter as a String array; only the first value of "selectedMenu" is
    // used.
    if (parameters.containsKey("selectedMenu")) {
      this.selectedMenu = ((String[]) parameters.get("selectedMenu"))[0];
    }
  }

  public List<ConfigurationEntry> checkDependencies(ConfigurationEntry configurationEntry) {
    List<ConfigurationEntry> erroneous = new ArrayList<ConfigurationEntry>();
    for (String dep : configurationEntry.getDependencies()) {
      ConfigurationEntry entry = this.getConfig().getConfigurationEntry(dep);
      if (entry != null) {
        // A final state below -1 counts as a failed dependency, e.g. -2 is reported while -1 is
        // not; names with no entry are skipped.
        if (entry.getFinalState() < -1) {
          erroneous.add(entry);
        }
      }
    }
    return erroneous;
  }

  public boolean getDisplayWebviewTab() {
    String sBool = null;
    VcoConfiguration vco = null;
    try {
      // The flag is read from the installation's configuration properties on each call; a missing
      // property or an IOException yields false.
      vco = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath());
      Properties prop = vco.getProperties();
      sBool = prop.getProperty("ch.dunes.config.display-webview-tab");
    } catch (IOException e) {
      log.error(e.getMessage(), e);
    }

    if (sBool == null) {
      return false;
    }
    try {
      // parseBoolean returns true only for "true", ignoring case; any other text gives false.
      return Boolean.parseBoolean(sBool);
    } catch (Exception ex) {
      return false;
    }
  }

  public synchronized int getLicenseConfigState() {
    return getState("licenses");
  }

  public boolean getLicenseConfigEnabled() {
    return getConfig().getConfigurationEntry("licenses").isEnabled();
  }

  protected boolean isEmbeddedDatabaseSelected() {
    boolean isEmbeddedDatabase = false;
    try {
      // getDatabaseConfig also triggers validation on AJAX requests. The current database's JDBC
      // driver class is passed to isCheckpointForDatabaseNeeded, and any exception along the way
      // gives false.
      ConfigurationEntry databaseConfig = getDatabaseConfig();
      Config_Database dbConfig = (Config_Database) databaseConfig.getConfigElement();
      String driverName = dbConfig.getCurrentDB().getJdbcDriverClassName();
      isEmbeddedDatabase = DatasourceConnectionUtil.isCheckpointForDatabaseNeeded(driverName);
    } catch (Exception e) {
      isEmbeddedDatabase = false;
    }
    return isEmbeddedDatabase;
  }
}
