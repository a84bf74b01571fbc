package ch.dunes.model.debugger;

import java.io.Serializable;

/**
 * A variable shown by the debugger: its name, type and value as text, and its parent entry for members of objects.
 */
public class ScriptSlotEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Id of the entry this one is a member of.
     */
    private String parentId;
    private String name;
    private String type;
    private String value;
    /**
     * The full constructor leaves this false, so an entry built with it must be marked with
     * setHasChildren when it has members.
     */
    private boolean hasChildren;

    public ScriptSlotEntry() {
    }

    public ScriptSlotEntry(String id, String parentId, String name, String type, String value) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

}
