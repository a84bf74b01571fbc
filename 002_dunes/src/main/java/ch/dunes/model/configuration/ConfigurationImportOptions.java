package ch.dunes.model.configuration;

import ch.dunes.model.tagging.TagImportMode;

import java.io.Serializable;

/**
 * How configuration elements are imported: with or without the values of their attributes, and
 * what is done with their tags.
 */
public class ConfigurationImportOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Attribute values are imported unless this is turned off.
     */
    private boolean importAttributeValues = true;

    /**
     * Null until set; there is no default mode.
     */
    private TagImportMode tagImportMode;

    public boolean getImportAttributeValues() {
        return importAttributeValues;
    }

    public void setImportAttributeValues(boolean importAttributeValues) {
        this.importAttributeValues = importAttributeValues;
    }

    public TagImportMode getTagImportMode() {
        return tagImportMode;
    }

    public void setTagImportMode(TagImportMode tagImportMode) {
        this.tagImportMode = tagImportMode;
    }
}
