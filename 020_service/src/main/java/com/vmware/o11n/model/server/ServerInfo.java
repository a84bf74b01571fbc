package com.vmware.o11n.model.server;

import java.io.Serializable;

/**
 * What a node tells about itself: version, instance id, state and mode (standalone or cluster).
 */
public class ServerInfo implements Serializable {

    /**
     * Kept fixed so serialized copies still read after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String serverVersion;
    private String instanceId;
    /**
     * Nothing here sets a default, so the state is null until setState is called.
     */
    private NodeState state;
    /**
     * Free text with no check against known modes.
     */
    private String mode;

    public ServerInfo() {
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public NodeState getState() {
        return state;
    }

    public void setState(NodeState state) {
        this.state = state;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
