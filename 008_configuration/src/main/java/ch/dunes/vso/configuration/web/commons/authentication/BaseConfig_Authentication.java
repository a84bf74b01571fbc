/*
 * Base for the authentication configuration pages. Subclasses supply the mode key, a test login
 * and user validation, while this class holds the shared test credentials, error flag and cache
 * flag. It also reads and writes the default authentication provider in the configuration found
 * under the install path. At class load it checks whether an SSO configuration service bean exists
 * and switches SSO support in AuthenticationConfiguration on or off. getDefaultAuthenticationMode
 * then uses that result to replace "sso" with "ldap" when support is off.
 */
package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.Holder;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;

import com.vmware.o11n.configuration.VcoConfiguration;
import com.vmware.o11n.configuration.authentication.AuthenticationConfiguration;
import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseConfig_Authentication implements ConfigurationElement {

    private static final Logger log = LoggerFactory.getLogger(BaseConfig_Authentication.class);

    private ConfigurationEntry configEntry;
    private boolean            preventCache;
    private boolean            hasError       = false;
    private String             testUsername;
    private String             testPassword;

    /**
     * Set once by the static initializer below and read by getDefaultAuthenticationMode.
     */
    private static boolean     isSsoSupportEnabled;

    static {
        isSsoSupportEnabled = checkSsoSupport();
    }

    /**
     * Loads the configuration under the install path, sets the provider key and stores it; an
     * IOException is wrapped in a RuntimeException, so callers handle no checked exception.
     */
    public void saveDefaultAuthenticationMode(String authenticationMode) {
        try {
            VcoConfiguration vco = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath());
            vco.setAuthenticationProvider(authenticationMode);
            vco.store();
        } catch (IOException e) {
            throw new RuntimeException("Error storing vCO configuration!", e);
        }
    }

    /**
     * @return the name of the authentication mode
     */
    abstract public String getAuthenticationMode();

    /**
     * Subclasses return a message for display and may report the outcome through status.
     */
    abstract public String testLogin(Holder<Boolean> status);

    /**
     * perform the user authentication
     *
     * @throws Exception when the user is invalid (not allowed)
     */
    abstract public void validateUser(String username, String password) throws Exception;

    // get the name of the authentication mode
    public String getAuthenticationModeName() {
        // A null mode falls back to the label stored under the "ldap" key; a key missing from the
        // modes map yields null.
        String authenticationMode = getAuthenticationMode();
        if (authenticationMode == null) {
            return getEditModes().get("ldap");
        }
        return getEditModes().get(authenticationMode);
    }

    // get all modes for select
    public Map<String, String> getEditModes() {
        return AuthenticationConfiguration.getModes();
    }

    public boolean isPreventCache() {
        return preventCache;
    }

    public void setPreventCache(boolean preventCache) {
        this.preventCache = preventCache;
    }

    @Override
    public void initialize(ConfigurationEntry entry) {
        this.configEntry = entry;
    }

    public boolean hasError() {
        return hasError;
    }

    public void setHasError(boolean flag) {
        hasError = flag;
    }

    @Override
    public boolean getEnabled() {
        return true;
    }

    /**
     * initialize must have run first, since configEntry is only set there.
     */
    protected void applyChanges() {

        // let the configuration entry apply the changes
        this.configEntry.applyChanges();
    }

    /**
     * Falls back to "ldap" when the configuration cannot be read, when the stored key is blank, or
     * when it is "sso" while SSO support is off; e.g. a stored "sso" with no SSO configuration
     * bean gives "ldap", and a stored "cafe" is returned as is.
     */
    public static String getDefaultAuthenticationMode() {

        String key = null;

        try {
            VcoConfiguration vco = VcoConfiguration.getVcoConfiguration(VSOPathConstants.getInstallPath());

            key = vco.getAuthenticationProvider();
        } catch (IOException e) {
            // A failed read is only logged; key stays null, and the blank check below then picks
            // "ldap".
            log.error("Error loading vCO configuration!", e);
        }

        if (!StringUtils.isBlank(key)) {
            if (key.equals("sso") && !isSsoSupportEnabled) {
                return "ldap";
            }

            return key;
        } else {
            return "ldap";
        }
    }

    public String getTestPassword() {
        return testPassword;
    }

    public void setTestPassword(String testPassword) {
        this.testPassword = testPassword;
    }

    /**
     * Never returns the real password: a set password shows as eight tab characters, and an empty
     * or null one as an empty string.
     */
    public String getTestPasswordSecured() {
        return StringUtils.isEmpty(this.testPassword) ? "" : "\t\t\t\t\t\t\t\t";
    }

    public void setTestPasswordSecured(String password) {
        // Only a non-empty value other than the eight-tab placeholder replaces the password, so
        // posting the placeholder back keeps the stored one.
        if (!StringUtils.isEmpty(password) && !"\t\t\t\t\t\t\t\t".equals(password)) {
            this.testPassword = password;
        } else if (this.testPassword == null) {
            // an unchanged or empty password leaves an empty string instead of null
            this.testPassword = "";
        }
    }

    /**
     * @return the testUsername
     */
    public String getTestUsername() {
        return testUsername;
    }

    /**
     * @param testUsername the testUsername to set
     */
    public void setTestUsername(String testUsername) {
        this.testUsername = testUsername;
    }

    private static boolean checkSsoSupport() {
        // Support depends only on whether the shared bootstrap provides an
        // ISsoConfigurationService bean; the AuthenticationConfiguration switch is set as a side
        // effect, once per class load.
        final boolean enabled = SharedBootstrap.getBean(ISsoConfigurationService.class) != null;

        if (enabled) {
            AuthenticationConfiguration.enableSsoSupport();
        } else {
            AuthenticationConfiguration.disableSsoSupport();
        }

        return enabled;
    }
}
