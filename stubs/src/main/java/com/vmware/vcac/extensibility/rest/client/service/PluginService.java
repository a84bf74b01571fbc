// Stand-in for the extensibility service's plugin client: registered plugins are kept in an in-process record (the server is not rebuilt).
package com.vmware.vcac.extensibility.rest.client.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.vcac.extensibility.rest.stubs.Plugin;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

/**
 * Registers UI plugins. The extensibility server is not rebuilt: plugins are kept by id in an
 * in-process record; registering an id again replaces the earlier plugin.
 */
public class PluginService extends AbstractService {

    private static final Logger logger = LoggerFactory.getLogger(PluginService.class);
    private static final Map<String, Plugin> PLUGINS = new LinkedHashMap<String, Plugin>();

    public PluginService(RestClient restClient) {
        super(restClient);
    }

    public void registerPlugin(Plugin plugin) {
        synchronized (PLUGINS) {
            PLUGINS.put(plugin.getId(), plugin);
        }
        logger.info("Plugin {} registered at {}", plugin.getId(), plugin.getPluginUrl());
    }

    public static List<Plugin> getPlugins() {
        synchronized (PLUGINS) {
            return Collections.unmodifiableList(new ArrayList<Plugin>(PLUGINS.values()));
        }
    }
}
