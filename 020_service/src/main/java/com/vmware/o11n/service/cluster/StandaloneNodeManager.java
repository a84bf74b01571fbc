package com.vmware.o11n.service.cluster;

import com.vmware.o11n.model.server.NodeState;
import com.vmware.o11n.model.server.ServerInfo;
import com.vmware.o11n.model.server.ServerNode;
import com.vmware.o11n.service.event.ServerReadyToStartEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandaloneNodeManager extends BaseNodeManager implements
		INodeManager {
	private static final Logger log = LoggerFactory
			.getLogger(StandaloneNodeManager.class);

	private final ServerNode currentNode;

	public StandaloneNodeManager(VcoServerInstanceIdHolder vcoIdHolder) {
		super(vcoIdHolder);
		// Each node starts in STARTING; BaseNodeManager needs this state before it will publish
		// readiness.
		currentNode = new ServerNode(getVcoIdHolder().getInstanceId(),
				NodeState.STARTING);
	}

	@Override
	protected void publishServerReadyToRun() {

		log.info("vCO server started in standalone mode.");
		if (VCO_LOGO != null) {
			System.out.println(VCO_LOGO);
		}
		System.out
				.println("==================================== vCO Server started ====================================");

		// Nested lock on the same monitor is reentrant.
		synchronized (currentNode) {
			switchNodeState(NodeState.RUNNING);
		}
		// The event is published after the state is RUNNING, so listeners see a running node.
		getApplicationEventPublisher().publishEvent(
				new ServerReadyToStartEvent(this));
	}

	@Override
	public NodeState switchNodeState(NodeState newState) {
		synchronized (currentNode) {
			currentNode.setState(newState);
		}
		return newState;
	}

	@Override
	public ServerInfo getNodeInfo() {
		ServerInfo info = new ServerInfo();
		// Read outside the lock; this can be null before the version is bound.
		info.setServerVersion(getServerVersion());
		synchronized (currentNode) {
			info.setInstanceId(currentNode.getInstanceId());
			info.setState(currentNode.getState());
			info.setMode("standalone");
		}
		return info;
	}

	@Override
	public boolean isNodeRunning() {
		// Read without the lock, so the result may briefly trail a concurrent switch.
		return currentNode.getState() == NodeState.RUNNING;
	}

	@Override
	public boolean isNodeStarting() {
		return currentNode.getState() == NodeState.STARTING;
	}

}
