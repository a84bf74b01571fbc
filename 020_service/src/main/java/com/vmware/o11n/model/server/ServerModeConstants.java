package com.vmware.o11n.model.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the server mode and cluster settings, as stored in the configuration items.
 */
public final class ServerModeConstants {

    /**
     * Stored items are named by these exact texts, and CONFIG_NAMES below is keyed by them.
     */
    public static final String SERVER_MODE = "com.vmware.o11n.server.mode";
    public static final String HEARTBEAT_INTERVAL = "com.vmware.o11n.cluster.heartbeat.interval";
    public static final String FAILOVER_HEARTBEATS = "com.vmware.o11n.cluster.failover.heartbeats";
    public static final String ACTIVE_NODES = "com.vmware.o11n.cluster.active.nodes";

    /**
     * Filled only by the static block and never written after, so reads need no lock.
     */
    private static final Map<String, String> CONFIG_NAMES = new HashMap<String, String>();

    static {
        CONFIG_NAMES.put(SERVER_MODE, "Server mode");
        CONFIG_NAMES.put(HEARTBEAT_INTERVAL, "Heartbeat interval");
        CONFIG_NAMES.put(FAILOVER_HEARTBEATS, "Failover heartbeats");
        CONFIG_NAMES.put(ACTIVE_NODES, "Number of active nodes");
    }

    private ServerModeConstants() {
    }

    /**
     * The display name of a setting key; the key itself for an unknown key.
     */
    public static String getConfigName(String key) {
        // An unknown key, and also null, gets no entry and falls back to the key itself.
        String name = CONFIG_NAMES.get(key);
        return name != null ? name : key;
    }
}
