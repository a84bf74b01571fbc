package ch.dunes.model.license;

import java.util.Properties;

/**
 * One stored license: serial number, owner, target (the server or a plug-in name), description
 * and the attributes read from the license when it was checked.
 */
public class LicenseElement {

    /**
     * This stays null until the element is stored. JdbcLicenseWarden.insertLicenseElement creates
     * an id and sets it.
     */
    private String id;
    private String licenseString;
    private String owner;
    /**
     * This may be null; JdbcLicenseWarden counts rows with a null target as not being for any
     * target.
     */
    private String pluginTarget;
    private String licenseDescription;
    /**
     * JdbcLicenseWarden neither writes nor reads this, so it stays null on elements it loads.
     */
    private Properties properties;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLicenseString() {
        return licenseString;
    }

    public void setLicenseString(String licenseString) {
        this.licenseString = licenseString;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPluginTarget() {
        return pluginTarget;
    }

    public void setPluginTarget(String pluginTarget) {
        this.pluginTarget = pluginTarget;
    }

    public String getLicenseDescription() {
        return licenseDescription;
    }

    public void setLicenseDescription(String licenseDescription) {
        this.licenseDescription = licenseDescription;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
