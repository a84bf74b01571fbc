package com.vmware.o11n.service.cluster;

import com.vmware.o11n.model.server.NodeState;
import com.vmware.o11n.model.server.ServerInfo;

/**
 * Controls one server node's lifecycle state and reports its info.
 */
public interface INodeManager {
	NodeState switchNodeState(NodeState newState);

	public ServerInfo getNodeInfo();

	public boolean isNodeRunning();

	public boolean isNodeStarting();

}
