package com.vmware.o11n.model.server;

import java.io.Serializable;

/**
 * One node of the server: its instance id, state and host.
 */
public class ServerNode implements Serializable {

    /**
     * Kept fixed so serialized nodes still read after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String instanceId;
    private NodeState state;
    private String hostName;
    /**
     * Kept as text that is already formatted; nothing here parses it.
     */
    private String hostAddressesFormatted;

    /**
     * Leaves every field null until its setter is called.
     */
    public ServerNode() {
    }

    /**
     * The host name and addresses stay null until their setters are called.
     */
    public ServerNode(String instanceId, NodeState state) {
        this.instanceId = instanceId;
        this.state = state;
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

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostAddressesFormatted() {
        return hostAddressesFormatted;
    }

    public void setHostAddressesFormatted(String hostAddressesFormatted) {
        this.hostAddressesFormatted = hostAddressesFormatted;
    }
}
