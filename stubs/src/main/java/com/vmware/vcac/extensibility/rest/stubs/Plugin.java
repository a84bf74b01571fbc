// Stand-in for the extensibility service's plugin data class.
package com.vmware.vcac.extensibility.rest.stubs;

import java.io.Serializable;

/**
 * A UI plugin: id, JSON metadata and the URL it is served from.
 */
public class Plugin implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String metadata;
    private String pluginUrl;

    public Plugin() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getPluginUrl() {
        return pluginUrl;
    }

    public void setPluginUrl(String pluginUrl) {
        this.pluginUrl = pluginUrl;
    }
}
