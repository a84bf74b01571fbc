/*
 * Authentication configuration for the "cafe" mode, backed by a ComponentRegistryConfiguration
 * that the constructor loads from the install path. The registry URL, registration id and service
 * host are read and written by passing them straight to that object, while the
 * certificate-imported flag is kept only in this instance. The SSO-style accessors return empty
 * strings, null or false, and their setters ignore their input. Stream export writes nothing,
 * validation returns no errors, and saveState reports success without storing anything.
 */
package ch.dunes.vso.configuration.web.commons.authentication;

import ch.dunes.util.Holder;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import com.vmware.o11n.configuration.authentication.componentregistry.ComponentRegistryConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_ComponentRegistry extends BaseConfig_Authentication {

    private static Logger                         log               = LoggerFactory.getLogger(Config_ComponentRegistry.class);

    private ComponentRegistryConfiguration        componentRegistry = null;

    private boolean                               componentRegistryrCertImported;

    /**
     * An IOException from creating or loading the registry configuration propagates out of the
     * constructor; null is passed as the second constructor argument.
     */
    public Config_ComponentRegistry() throws IOException {
        super();

        componentRegistry = new ComponentRegistryConfiguration(VSOPathConstants.getInstallPath(), null);
        componentRegistry.load();
    }

    @Override
    public void saveToStream(OutputStream stream) {
    }

    @Override
    public void loadFromStream(InputStream stream) {
        // A failed read is logged only at debug level and swallowed, so the caller is not told
        // that loading failed.
        try {
            componentRegistry.load(stream);
        } catch (IOException e) {
            log.debug("Error while loading the Component registry url", e);
        }
    }

    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry configEntry) {

        // Always returns an empty list, so this mode never reports validation errors.
        List<ValidationElement> errors = new ArrayList<ValidationElement>();

        return errors;
    }

    @Override
    public boolean saveState() {
        return true;
    }

    @Override
    public String getAuthenticationMode() {
        // Key that getAuthenticationModeName uses to look up this mode's label.
        return "cafe";
    }

    @Override
    public void willStartValidation() {

    }

    @Override
    public String testLogin(Holder<Boolean> successResult) {
        return "";
    }

    @Override
    public void validateUser(String username, String password) throws Exception {
    }

    /**
     * Flag held only in this object; nothing in this class persists it.
     */
    public boolean getComponentRegistryrCertImported() {
        return componentRegistryrCertImported;
    }

    public void setComponentRegistryrCertImported(boolean componentRegistryrCertImported) {
        this.componentRegistryrCertImported = componentRegistryrCertImported;
    }

    /**
     * Host, URL and registration id accessors delegate to the loaded registry configuration, with
     * no checks of their own.
     */
    public String getCafeVcoServiceHost() {
        return this.componentRegistry.getCafeVcoServiceHost();
    }

    public void setCafeVcoServiceHost(String cafeVcoServiceHost) {
        this.componentRegistry.setCafeVcoServiceHost(cafeVcoServiceHost);
    }

    public Config_SSO getSSOCongiguration() {
        return null;
    }

    /**
     * Any exception the registry configuration throws for the given URL propagates unchanged; the
     * same holds for the registration id setter.
     */
    public void setComponentRegistryUrl(String componentRegistryUrl) throws Exception {
        this.componentRegistry.setComponentRegistryUrl(componentRegistryUrl);
    }

    public String getComponentRegistryUrl() {
        return this.componentRegistry.getComponentRegistryUrl();
    }

    public void setCafeServiceRegistrationId(String cafeServiceRegistrationId) throws Exception {
        this.componentRegistry.setCafeServiceRegistrationId(cafeServiceRegistrationId);
    }

    public String getCafeServiceRegistrationId() {
        return this.componentRegistry.getCafeServiceRegistrationId();
    }

    public void setSsoMode(String ssoMode) {

    }

    public String getSsoMode() {
        return "";
    }

    public String getSsoUsername() {
        return "";
    }

    public void setSsoUsername(String ssoUsername) {

    }

    public String getSsoPassword() {
        return "";
    }

    public void setSsoPassword(String ssoPassword) {

    }

    public Map<String, String> getAdminGroups() {
        return null;
    }

    public String getAdminGroup() {
        return "";
    }

    public void setAdminGroup(String adminGroup) {

    }

    public String getTokenServiceUrl() {
        return "";
    }

    public String getAdminUrl() {
        return "";
    }

    public String getSssoPassword() {
        return "";
    }

    public boolean initGroupList() {
        return false;
    }

    public void setAdvancedSSO(boolean advancedSSO) {

    }

    public String getSsoClockTolerance() {
        return "";
    }

    public void setSsoBasicHost(String ssoBasicHost) {

    }

    public Properties getRemoteCertificateProps() {
        return null;
    }

    public String getSSOHost() throws Exception {
        return "";
    }

    public String getSsoGroupsFilter() {
        return "";
    }

    public void setSsoGroupsFilter(String ssoGroupsFilter) {

    }

}
