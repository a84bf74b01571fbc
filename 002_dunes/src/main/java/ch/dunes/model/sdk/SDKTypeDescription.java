package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * A type declared by a plug-in ("module:Type") and whether it is shown in the inventory.
 */
public class SDKTypeDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;

    /**
     * Applies to this one type. Whether the module as a whole has an inventory is held in
     * ModuleInfo.
     */
    private final boolean inInventory;

    public SDKTypeDescription(String type, boolean inInventory) {
        this.type = type;
        this.inInventory = inInventory;
    }

    public String getType() {
        return type;
    }

    public boolean isInInventory() {
        return inInventory;
    }
}
