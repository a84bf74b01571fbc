package com.vmware.o11n.service.cluster;

import com.vmware.o11n.integration.initialization.INodeServiceDelegate;
import com.vmware.o11n.integration.initialization.NodeService;
import com.vmware.o11n.model.server.NodeState;
import com.vmware.o11n.model.server.ServerInfo;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NodeServiceImpl implements INodeServiceDelegate, INodeService, InitializingBean{

	@Autowired
	INodeManager nodeManager;

	@Autowired
	private NodeService baseNodeService;
	@Autowired
	VcoServerInstanceIdHolder vcoIdHolder;

	@Override
	public void afterPropertiesSet() throws Exception {
		// Registers itself as the delegate once its dependencies are injected.
		baseNodeService.setNodeServiceDelegate(this);
	}

	@Override
	public String getInstanceId() {
		return vcoIdHolder.getInstanceId();
	}

	@Override
	public ServerInfo getServerInfo() {
		return nodeManager.getNodeInfo();
	}

	@Override
	public NodeState switchNodeState(NodeState newState) {
		return nodeManager.switchNodeState(newState);
	}

	@Override
	public boolean isNodeRunning() {
		return nodeManager.isNodeRunning();
	}

	
	
	@Override
	public String getState() {
		return getServerInfo().getState().toString();
	}

	@Override
	public boolean isInClusterNode() {
		// Case-insensitive match; any other mode, such as "standalone", gives false.
		if ("cluster".equalsIgnoreCase(getServerInfo().getMode())) {
			return true;
		}
		return false;
	}

}
