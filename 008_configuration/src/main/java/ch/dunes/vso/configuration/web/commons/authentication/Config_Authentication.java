package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.login.ldap.LdapFactory;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.util.Holder;
import ch.dunes.util.Localizator;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import com.vmware.o11n.configuration.authentication.ldap.LdapConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LDAP authentication mode ("ldap"): the directory settings of ldap.properties, checked by
 * connecting to the directory; a user may log in when the directory accepts its password and it
 * is a member of the server administrators group.
 */
public class Config_Authentication extends BaseConfig_Authentication {

    private static Logger log = LoggerFactory.getLogger(Config_Authentication.class);

    private static Localizator _localldap = new Localizator(Config_Authentication.class.getClassLoader(),
            "ch/dunes/vso/configuration/web/commons/ldap/LDAP");

    private final LdapConfiguration ldap;

    /**
     * The ldap.properties file of the install path is loaded at once. An unreadable file fails
     * construction with IOException.
     */
    public Config_Authentication() throws IOException {
        super();
        ldap = new LdapConfiguration(VSOPathConstants.getInstallPath());
        ldap.load();
    }

    @Override
    public String getAuthenticationMode() {
        return "ldap";
    }

    @Override
    public String testLogin(Holder<Boolean> status) {
        return validateUserLogin(status, getTestUsername(), getTestPassword());
    }

    @Override
    public void validateUser(String username, String password) throws Exception {
        Holder<Boolean> result = new Holder<Boolean>();
        String message = validateUserLogin(result, username, password);
        // validateUserLogin always sets the holder. Any value other than TRUE means refused, and
        // the returned text becomes the exception message.
        if (!Boolean.TRUE.equals(result.value)) {
            throw new Exception(message);
        }
    }

    /**
     * Logs the user in to the directory and checks it is in the administrators group. The status
     * is set to false first, so every early return reports a failure; the text tells why.
     */
    public String validateUserLogin(Holder<Boolean> status, String username, String password) {
        status.value = Boolean.FALSE;
        if (StringUtils.isBlank(username)) {
            return _localldap.getResourceString("USER_EMPTY");
        }
        if (StringUtils.isBlank(password)) {
            return _localldap.getResourceString("PASSWORD_EMPTY");
        }
        // This is checked before building the factory, so a missing directory URL gives a
        // localized message instead of a connection error.
        if (StringUtils.isBlank(ldap.getLdapUrl())) {
            return _localldap.getResourceString("ERROR_EMPTY_HOST");
        }
        LdapFactory factory = new LdapFactory(ldap.getProperties());
        try {
            // Any exception from the login or the group lookup leaves the status false and returns
            // its message.
            LdapUser user = factory.loginUser(username, password.toCharArray());
            String adminGroupDn = ldap.getVSOAdmin();
            // With no administrators group configured, any user the directory accepts is let in.
            if (StringUtils.isNotBlank(adminGroupDn)) {
                LdapGroup adminGroup = factory.findGroup(adminGroupDn);
                // A group that cannot be found refuses every user, the same as for a non-member.
                if (adminGroup == null || !user.isMemberOf(adminGroup)) {
                    return "User '" + username + "' is not a member of the group " + adminGroupDn;
                }
            }
            status.value = Boolean.TRUE;
            return "User logged in successfully";
        } catch (Exception e) {
            log.warn(e.getMessage());
            return e.getMessage();
        } finally {
            // Disconnect runs on success and on failure. Its own failure goes only to the debug
            // log.
            try {
                factory.disconnect();
            } catch (Exception e) {
                log.debug("Unable to close the LDAP connection", e);
            }
        }
    }

    @Override
    public void saveToStream(OutputStream stream) {
        try {
            ldap.store(stream);
        } catch (IOException e) {
            log.debug("Error while saving the LDAP values", e);
        }
    }

    @Override
    public void loadFromStream(InputStream stream) {
        try {
            // A null stream reloads the settings from the file.
            if (stream == null) {
                ldap.load();
            } else {
                ldap.load(stream);
            }
            // Loading these settings makes "ldap" the default mode. This is skipped when loading
            // fails.
            saveDefaultAuthenticationMode(getAuthenticationMode());
        } catch (IOException e) {
            log.debug("Error while loading the LDAP values", e);
        }
    }

    /**
     * The directory must be set, reachable with the search account, and hold the administrators
     * group.
     */
    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry configEntry) {
        List<ValidationElement> errors = new ArrayList<ValidationElement>();
        // A blank URL ends validation without trying to connect.
        if (StringUtils.isBlank(ldap.getLdapUrl())) {
            configEntry.createErrorValidationElement(errors, "LDAP", _localldap.getResourceString("ERROR_EMPTY_HOST"));
            setHasError(true);
            return errors;
        }
        LdapFactory factory = new LdapFactory(ldap.getProperties());
        try {
            // No user password is checked here; only the connection with the configured settings
            // and the group lookup are tried.
            factory.connect();
            String adminGroupDn = ldap.getVSOAdmin();
            if (StringUtils.isNotBlank(adminGroupDn) && factory.findGroup(adminGroupDn) == null) {
                configEntry.createErrorValidationElement(errors, "LDAP", "Group not found: " + adminGroupDn);
            }
        } catch (Exception e) {
            configEntry.createErrorValidationElement(errors, "LDAP", "Unable to connect to the directory: "
                    + e.getMessage());
        } finally {
            try {
                factory.disconnect();
            } catch (Exception e) {
                log.debug("Unable to close the LDAP connection", e);
            }
        }
        // The error flag follows the list, so an empty list clears it.
        setHasError(!errors.isEmpty());
        return errors;
    }

    @Override
    public boolean saveState() {
        try {
            ldap.store();
            return true;
        } catch (IOException e) {
            log.error("Error while storing the configuration!", e);
        }
        return false;
    }

    @Override
    public void willStartValidation() {
    }
}
