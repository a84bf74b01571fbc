/*
 * Describes one plugin bundle as an XML type whose fields are mapped directly, with element names
 * taken from the field names. PluginBundleList carries a list of these as "plugin" elements. Three
 * text fields (module name, display name and info text) pass through the UnsafeCharacterTrimmer
 * adapter when marshalled and unmarshalled; url and version have no adapter. The rest of the class
 * is plain getters and setters with no checks.
 */
package com.vmware.o11n.web.plugins.model;

import com.vmware.o11n.web.UnsafeCharacterTrimmer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(name = "plugin-bundle")
@XmlAccessorType(XmlAccessType.FIELD)
public class PluginBundleMetadata {

    @XmlElement
    private String url;

    @XmlElement
    private String version;

    @XmlElement
    private long buildNumber;

    @XmlElement
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String moduleName;

    @XmlElement
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String displayName;

    @XmlElement
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    protected String infoText;

    /**
     * Primitive flags such as this one default to false when their element is missing from the
     * XML.
     */
    @XmlElement
    protected boolean enabled;
    
    @XmlElement
    private boolean hasValidation;
    
    @XmlElement
    private boolean configurable;
    
    @XmlElement
    private boolean hasInstallActions;
    
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public long getBuildNumber() {
		return buildNumber;
	}
	public void setBuildNumber(long buildNumber) {
		this.buildNumber = buildNumber;
	}
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getInfoText() {
		return infoText;
	}
	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * The name follows the bean "is" pattern for the boolean field hasValidation.
	 */
	public boolean isHasValidation() {
		return hasValidation;
	}
	public void setHasValidation(boolean hasValidation) {
		this.hasValidation = hasValidation;
	}
	public boolean isConfigurable() {
		return configurable;
	}
	public void setConfigurable(boolean configurable) {
		this.configurable = configurable;
	}
	public boolean isHasInstallActions() {
		return hasInstallActions;
	}
	public void setHasInstallActions(boolean hasInstallActions) {
		this.hasInstallActions = hasInstallActions;
	}

}
