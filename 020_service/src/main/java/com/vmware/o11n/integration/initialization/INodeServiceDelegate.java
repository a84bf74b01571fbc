package com.vmware.o11n.integration.initialization;

import com.vmware.o11n.model.server.NodeState;
import com.vmware.o11n.model.server.ServerInfo;

/**
 * The node service of the running server, to which {@link NodeService} hands its calls.
 */
public interface INodeServiceDelegate {

    String getInstanceId();

    ServerInfo getServerInfo();

    NodeState switchNodeState(NodeState newState);

    boolean isNodeRunning();

    /**
     * The state as text. Before a delegate is set, NodeService answers with NodeState.STARTING as
     * text.
     */
    String getState();

    boolean isInClusterNode();
}
