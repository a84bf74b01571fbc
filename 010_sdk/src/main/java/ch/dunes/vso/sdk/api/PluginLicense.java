package ch.dunes.vso.sdk.api;

import java.io.Serializable;

/**
 * A licence entry given to a plug-in: a name and its licence key.
 */
public class PluginLicense implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Name and key are set only in the constructor. The class has no setters.
     */
    private String name;
    private String key;

    public PluginLicense(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
