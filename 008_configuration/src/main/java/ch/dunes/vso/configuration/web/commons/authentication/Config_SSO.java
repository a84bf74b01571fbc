/*
 * Authentication configuration for the "sso" mode. The constructor takes the SSO configuration,
 * keystore and admin services from the shared bootstrap and loads an SsoConfiguration from the
 * install path. Most accessors forward to that object, and the URL setters log malformed input
 * instead of throwing. Test login and user validation both go through validateUserLogin, which
 * checks the inputs locally before asking the admin service. The admin group choice list is built
 * from the roles that the configuration service reports for ssoGroupsFilter. Import and export
 * move the properties and the keystore bytes together as one serialized
 * SsoConfigSeriallizationBean. A successful import also makes "sso" the default authentication
 * provider.
 */
package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.Holder;
import ch.dunes.util.Localizator;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import com.vmware.o11n.configuration.authentication.sso.SsoConfiguration;
import com.vmware.o11n.configuration.cm.ICmService;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.security.services.ISsoKeystoreService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_SSO extends BaseConfig_Authentication {

    private static Logger                         log            = LoggerFactory.getLogger(Config_SSO.class);
    private final SsoConfiguration                sso;
    /**
     * Choice list for the admin group, keyed domain\group with the label "domain group";
     * LinkedHashMap keeps the order in which setAdminGroups adds entries.
     */
    private final Map<String, String>             adminGroups    = new LinkedHashMap<>();
    /**
     * Messages come from the LDAP resource bundle, which all instances share.
     */
    private static Localizator                    _localldap     = new Localizator(Config_SSO.class.getClassLoader(),
            "ch/dunes/vso/configuration/web/commons/ldap/LDAP");

    /**
     * Passed to getSSORoles by initGroupList; a non-empty value also stops getAdminGroups from
     * filling the list on its own.
     */
    private String                                ssoGroupsFilter;

    private final ISsoConfigurationService        ssoConfigService;
    private final ISsoKeystoreService             ssoKeystoreService;
    private final ISsoAdminService                ssoAdminService;

    public Config_SSO() throws IOException {
        super();

        // The three security services come from the shared bootstrap, while the cm service comes
        // from the configuration bootstrap; an IOException from the initial load propagates out of
        // the constructor.
        ssoConfigService = SharedBootstrap.getBean(ISsoConfigurationService.class);
        ssoKeystoreService = SharedBootstrap.getBean(ISsoKeystoreService.class);
        ssoAdminService = SharedBootstrap.getBean(ISsoAdminService.class);

        ICmService cmService = ConfigurationBootstrap.getBean(ICmService.class);
        sso = new SsoConfiguration(VSOPathConstants.getInstallPath(), cmService);

        sso.load();
    }

    @Override
    public String getAuthenticationMode() {
        return "sso";
    }

    @Override
    public String testLogin(Holder<Boolean> successResult) {
        // Uses the credentials stored in the base class test fields.
        return validateUserLogin(successResult, getTestUsername(), getTestPassword());
    }

    @Override
    public void validateUser(String username, String password) throws Exception {
        // Only an "approved" SSO mode allows validation; any other mode fails with
        // IllegalStateException before the credentials are looked at.
        if ("approved".equals(sso.getSsoMode())) {
            Holder<Boolean> result = new Holder<Boolean>();
            String validationError = validateUserLogin(result, username, password);

            // A false result turns the returned message, such as "Validation error" or a service
            // exception's message, into the message of the thrown exception.
            if (!result.value) {
                throw new Exception(validationError);
            }
        } else {
            throw new IllegalStateException("SSO configuration is not accepted.");
        }
    }

    public String validateUserLogin(Holder<Boolean> successResult, String username, String password) {

        // Reset first, so every early return below reports failure.
        successResult.value = Boolean.FALSE;

        // The checks run in the order username, password, host, and the first blank value decides
        // the message; e.g. a blank username together with a blank password yields only
        // USER_EMPTY.
        if (StringUtils.isBlank(username)) {
            return _localldap.getResourceString("USER_EMPTY");
        }

        if (StringUtils.isBlank(password)) {
            return _localldap.getResourceString("PASSWORD_EMPTY");
        }

        // The basic host must be set, even though the login call below uses the token service URL.
        String hostName = getSsoBasicHost();

        if (StringUtils.isBlank(hostName)) {
            return _localldap.getResourceString("ERROR_EMPTY_HOST");
        }

        try {
            // Any exception from the service becomes a failed result whose message is the
            // exception's own message.
            boolean valid = ssoAdminService.validateUserLogin(username, password, this.getTokenServiceUrl());
            successResult.value = Boolean.valueOf(valid);

            return valid ? "User logged in successfully" : "Validation error";
        } catch (Exception e) {
            log.warn(e.getMessage());
            return e.getMessage();
        }
    }

    public String getAdminUrl() {
        return sso.getSsoAdminUrl();
    }

    /**
     * A MalformedURLException is logged and not rethrown, so the caller cannot tell that the value
     * was rejected; the basic host and token service URL setters behave the same way.
     */
    public void setAdminUrl(String adminUrl) {
        try {
            sso.setSsoAdminUrl(adminUrl);
        } catch (MalformedURLException e) {
            log.error(e.getMessage(), e);
        }
    }

    public String getSsoBasicHost() {
        return sso.getSsoBasicHost();
    }

    public void setSsoBasicHost(String ssoBasicHost) {
        try {
            sso.setSsoBasicHost(ssoBasicHost);
        } catch (MalformedURLException e) {
            log.error(e.getMessage(), e);
        }
    }

    public String getTokenServiceUrl() {
        return sso.getSsoTokenServiceUrl();
    }

    public void setTokenServiceUrl(String tokenServiceUrl) {
        try {
            sso.setSsoTokenServiceUrl(tokenServiceUrl);
        } catch (MalformedURLException e) {
            log.error(e.getMessage(), e);
        }
    }

    public String getSsoUsername() {
        return sso.getSsoUsername();
    }

    public void setSsoUsername(String ssoUsername) {
        sso.setSsoUsername(ssoUsername);
    }

    public String getSsoPassword() {
        return sso.getSsoPassword();
    }

    public void setSsoPassword(String ssoPassword) {
        sso.setSsoPassword(ssoPassword);
    }

    public String getSsoClockTolerance() {
        return sso.getSsoClockTolerance();
    }

    public void setSsoClockTolerance(String ssoClockTolerance) {
        sso.setSsoClockTolerance(ssoClockTolerance);
    }

    public String getAdminGroup() {
        return sso.getSsoAdminGroup();
    }

    public void setAdminGroup(String adminGroup) {
        sso.setSsoAdminGroup(adminGroup);
    }

    /**
     * @return the admin groups, loaded on first use when no filter is set
     */
    public Map<String, String> getAdminGroups() {
        // Filled lazily only when the list is empty and no filter is set; with a filter, the list
        // stays as the last initGroupList or setAdminGroups call left it.
        if (adminGroups.isEmpty() && StringUtils.isEmpty(ssoGroupsFilter)) {
            this.initGroupList();
        }

        return adminGroups;
    }

    public void setAdminGroups(Map<String, List<String>> adminGroupRoles) {
        // Replaces the whole list; each domain and group pair becomes a key and a label, e.g.
        // domain corp with group admins gives the key corp\admins and the label "corp admins".
        adminGroups.clear();

        StringBuilder sb = new StringBuilder();

        for (String domain : adminGroupRoles.keySet()) {
            List<String> groups = adminGroupRoles.get(domain);
            for (String group : groups) {
                sb.append(domain).append("\\").append(group);
                adminGroups.put(sb.toString(), domain + " " + group);
                // Clearing the builder after each entry leaves it empty after the loop, and the
                // current-group key built below relies on that.
                sb.delete(0, sb.length());
            }
        }

        // retaining currently assigned admin group in the choice list
        // in case it might go missing
        String currentDomain = ssoConfigService.getVCOAdministratorDomain();
        String currentGroup = ssoConfigService.getVCOAdministratorGroup();
        // Needs both the domain and the group to be non-null; an existing key is not overwritten.
        if (currentDomain != null && currentGroup != null) {
            String current = sb.append(currentDomain).append("\\").append(currentGroup).toString();
            if (!adminGroups.containsKey(current)) {
                adminGroups.put(current, currentDomain + " " + currentGroup);
            }
        }
    }

    public void setSsoMode(String ssoMode) {
        sso.setSsoMode(ssoMode);
    }

    public String getSsoMode() {

        return sso.getSsoMode();
    }

    public boolean isAdvancedSSO() {
        return sso.isAdvancedSSO();
    }

    public void setAdvancedSSO(boolean advancedSSO) {
        sso.setAdvancedSSO(advancedSSO);
    }

    public boolean isAdvancedSSOMode() {
        return this.isAdvancedSSO();
    }

    public void setAdvancedSSOMode(boolean advancedSSOMode) {
        this.setAdvancedSSO(advancedSSOMode);
    }

    public boolean initGroupList() {

        // In "registered" mode a placeholder domain "---" with the group "---" is added, which
        // setAdminGroups turns into the key ---\--- with the label "--- ---".
        boolean withEmpty = "registered".equals(sso.getSsoMode());

        // The returned map is changed by the put below and then rebuilt into adminGroups; the
        // method always returns true.
        final Map<String, List<String>> adminGroupRoles = this.ssoConfigService.getSSORoles(this.ssoGroupsFilter);

        if (withEmpty) {
            adminGroupRoles.put("---", new ArrayList<String>() {

                {
                    add("---");
                }
            });
        }

        this.setAdminGroups(adminGroupRoles);

        return true;
    }

    /**
     * Load failures are logged only at debug level, and the caller then goes on with whatever sso
     * holds.
     */
    private void reload() {
        try {
            sso.load();
        } catch (IOException e) {
            log.debug("Error while loading the configuration!", e);
        }
    }

    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry configEntry) {

        List<ValidationElement> errors = new ArrayList<ValidationElement>();
        // Reloads the configuration before checking it.
        reload();

        // Unless the mode is already "new", a null or empty role list for an empty filter resets
        // the mode to "new", stores it through saveState, flags the error and returns that single
        // error.
        if (!"new".equals(this.sso.getSsoMode())) {
            Map<String, ?> roles = this.ssoConfigService.getSSORoles("");
            if (roles == null || roles.size() == 0) {
                this.sso.setSsoMode("new");
                configEntry.createErrorValidationElement(errors, _localldap.getResourceString("ERROR_SSO_SOLUTION_USER_PROBLEM.1"),
                        _localldap.getResourceString("ERROR_SSO_SOLUTION_USER_PROBLEM.2"));
                this.setHasError(true);
                this.saveState();
                return errors;
            }
        }

        // Any mode other than "approved" adds the not-configured error, e.g. "registered" or a
        // mode left at "new".
        if (!"approved".equals(sso.getSsoMode())) {
            setHasError(true);
            configEntry.createErrorValidationElement(errors, _localldap.getResourceString("ERROR_SSO_NOT_CONFIGURED_MAIN"),
                    _localldap.getResourceString("ERROR_SSO_NOT_CONFIGURED_DESCRIPTION"));
        }

        return errors;
    }

    @Override
    public void saveToStream(OutputStream stream) {
        try {
            SsoConfigSeriallizationBean bean = new SsoConfigSeriallizationBean();
            bean.properties = sso.getProperties();
            bean.keyStore = ssoKeystoreService.getKeyStoreAsBytes();
            // The bean holds the configuration properties and the keystore bytes; any failure is
            // rethrown as an IllegalStateException, and the stream may be partly written.
            ObjectOutputStream objOut = new ObjectOutputStream(stream);
            // The stream is flushed but not closed, so the caller keeps ownership of it.
            objOut.writeObject(bean);

            objOut.flush();
        } catch (Exception e) {
            log.error("Error while saving the SSO values", e);
            throw new IllegalStateException("Error while saving the SSO values", e);
        }
    }

    @Override
    public void loadFromStream(InputStream stream) {
        try {
            // A null stream is passed to sso.load as is, and the default provider is still set to
            // "sso".
            if (stream == null) {
                sso.load(stream);

                saveDefaultAuthenticationMode(getAuthenticationMode());
            } else {
                ObjectInputStream objIn = new ObjectInputStream(stream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Only the bean class, Properties with its Hashtable superclass, and byte
                        // arrays ("[B") can be resolved; any other class in the stream fails with
                        // InvalidClassException before it is loaded.
                        String name = desc.getName();
                        if (!SsoConfigSeriallizationBean.class.getName().equals(name) && !"java.util.Properties".equals(name)
                                && !"java.util.Hashtable".equals(name) && !"[B".equals(name)) {
                            throw new InvalidClassException(name, "Unexpected class in SSO configuration");
                        }
                        return super.resolveClass(desc);
                    }
                };
                SsoConfigSeriallizationBean bean = (SsoConfigSeriallizationBean) objIn.readObject();

                // The properties are applied before the keystore is restored, and the default mode
                // is saved last; if a later step fails, the earlier ones have already taken
                // effect.
                sso.setProperties(bean.properties);
                ssoKeystoreService.restoreKeystoreFromBytes(bean.keyStore);

                saveDefaultAuthenticationMode(getAuthenticationMode());
            }
        } catch (Exception e) {
            // Any failure, including a rejected class, is logged and rethrown as an
            // IllegalStateException, so callers can tell that loading failed.
            log.error("Error while loading the SSO values", e);
            throw new IllegalStateException("Error while loading the SSO values", e);
        }
    }

    @Override
    public boolean saveState() {
        try {
            // Returns false instead of throwing when storing fails; validateConfiguration calls
            // this to persist a mode reset to "new".
            sso.store();
            return true;
        } catch (IOException e) {
            log.error("Error while storing the configuration!", e);
        }
        return false;
    }

    @Override
    public void willStartValidation() {

    }

    /**
     * @return the ssoGroupsFilter
     */
    public String getSsoGroupsFilter() {
        return ssoGroupsFilter;
    }

    /**
     * @param ssoGroupsFilter the ssoGroupsFilter to set
     */
    public void setSsoGroupsFilter(String ssoGroupsFilter) {
        this.ssoGroupsFilter = ssoGroupsFilter;
    }
}
