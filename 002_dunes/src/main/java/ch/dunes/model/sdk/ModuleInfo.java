package ch.dunes.model.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a client knows of an installed plug-in: its name, display name, declared types, whether it
 * has an inventory, named binary data (icons, "icon:...") and a local cache for values made from
 * them.
 */
public class ModuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String moduleName;

    private final String moduleDisplayName;

    private final boolean inventory;

    private SDKTypeDescription[] declaredSDKTypes = new SDKTypeDescription[0];

    /**
     * Sent along with the object. A name that was never set gives null.
     */
    private final Map<String, byte[]> data = new HashMap<String, byte[]>();

    /**
     * Transient, so it is never serialized. It is null until the first setCache, and it is empty
     * again after deserialization.
     */
    private transient Map<String, Object> cache;

    public ModuleInfo(String moduleName, String moduleDisplayName, boolean inventory) {
        this.moduleName = moduleName;
        this.moduleDisplayName = moduleDisplayName;
        this.inventory = inventory;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getModuleDisplayName() {
        // The module name stands in while no display name is given.
        return moduleDisplayName == null ? moduleName : moduleDisplayName;
    }

    public boolean hasInventory() {
        return inventory;
    }

    public SDKTypeDescription[] getDeclaredSDKTypes() {
        return declaredSDKTypes;
    }

    public void setDeclaredSDKTypes(SDKTypeDescription[] declaredSDKTypes) {
        this.declaredSDKTypes = declaredSDKTypes;
    }

    public byte[] getData(String name) {
        return data.get(name);
    }

    public void setData(String name, byte[] value) {
        data.put(name, value);
    }

    /**
     * Synchronized with setCache because the map is created lazily and may be shared between
     * threads.
     */
    public synchronized Object getCache(String name) {
        return cache == null ? null : cache.get(name);
    }

    public synchronized void setCache(String name, Object value) {
        if (cache == null) {
            cache = new HashMap<String, Object>();
        }
        cache.put(name, value);
    }
}
