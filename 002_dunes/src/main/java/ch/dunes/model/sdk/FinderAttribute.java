package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * Description of one property of the objects of a plug-in type, and how it is shown.
 */
public class FinderAttribute implements Serializable {

    /**
     * The id is fixed at 1. Instances serialized before a field is added can still be read, and
     * the new field keeps its default.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    private String displayName;

    private String description;

    private int type;

    private String possibleResultType;

    private boolean showInTable;

    private boolean showInDescription;

    /**
     * No-argument constructor for filling the bean through setters. The flags start false and the
     * type starts at 0.
     */
    public FinderAttribute() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        // Falls back to the name while no display name is set, so this is null only when the name
        // is null as well.
        return displayName == null ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Same as getDescription (name kept for existing callers).
     */
    public String getDdescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Kind of the property: 0 for a simple value.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPossibleResultType() {
        return possibleResultType;
    }

    public void setPossibleResultType(String possibleResultType) {
        this.possibleResultType = possibleResultType;
    }

    public boolean isShowInTable() {
        return showInTable;
    }

    public void setShowInTable(boolean showInTable) {
        this.showInTable = showInTable;
    }

    public boolean isShowInDescription() {
        return showInDescription;
    }

    public void setShowInDescription(boolean showInDescription) {
        this.showInDescription = showInDescription;
    }
}
