package com.vmware.o11n.service.cluster;

import com.vmware.o11n.model.server.NodeState;
import com.vmware.o11n.model.server.ServerInfo;

/**
 * Node state and identity of this server.
 */
public interface INodeService {

    String getInstanceId();

    ServerInfo getServerInfo();

    /**
     * Takes the state to switch to and returns a NodeState, while getState returns a String.
     */
    NodeState switchNodeState(NodeState newState);

    boolean isNodeRunning();

    String getState();

    boolean isInClusterNode();
}
