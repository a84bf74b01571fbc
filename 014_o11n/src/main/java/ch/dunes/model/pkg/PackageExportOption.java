package ch.dunes.model.pkg;

import java.io.Serializable;

/**
 * What goes into a package export: the operations allowed on the imported elements, configuration
 * attribute values, global tags and version history.
 */
public class PackageExportOption implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Operations allowed on the elements once imported; left null unless set, as this class gives
     * no default.
     */
    private String allowedOperations;
    /**
     * A new option exports configuration attribute values, global tags and version history; each
     * can be turned off.
     */
    private boolean exportConfigurationAttributeValues = true;
    private boolean exportGlobalTags = true;
    private boolean exportVersionHistory = true;

    public PackageExportOption() {
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public boolean isExportConfigurationAttributeValues() {
        return exportConfigurationAttributeValues;
    }

    public void setExportConfigurationAttributeValues(boolean exportConfigurationAttributeValues) {
        this.exportConfigurationAttributeValues = exportConfigurationAttributeValues;
    }

    public boolean isExportGlobalTags() {
        return exportGlobalTags;
    }

    public void setExportGlobalTags(boolean exportGlobalTags) {
        this.exportGlobalTags = exportGlobalTags;
    }

    public boolean isExportVersionHistory() {
        return exportVersionHistory;
    }

    public void setExportVersionHistory(boolean exportVersionHistory) {
        this.exportVersionHistory = exportVersionHistory;
    }
}
