package com.vmware.o11n.integration.initialization;

import com.vmware.o11n.model.server.NodeState;
import com.vmware.o11n.model.server.ServerInfo;

/**
 * Node state for the parts that start before the service layer: it answers through the delegate
 * the service layer sets, and reports a starting node until then.
 */
public class NodeService {

    /**
     * Volatile so a delegate set on one thread is seen by calls on other threads.
     */
    private volatile INodeServiceDelegate nodeServiceDelegate;

    public void setNodeServiceDelegate(INodeServiceDelegate nodeServiceDelegate) {
        this.nodeServiceDelegate = nodeServiceDelegate;
    }

    public boolean isNodeRunning() {
        // The field is read once, so a delegate changed between the null check and the call cannot
        // cause a NullPointerException.
        INodeServiceDelegate delegate = nodeServiceDelegate;
        // Before a delegate is set, the node counts as not running and, below, as not in a
        // cluster.
        return delegate != null && delegate.isNodeRunning();
    }

    public String getState() {
        INodeServiceDelegate delegate = nodeServiceDelegate;
        return delegate != null ? delegate.getState() : NodeState.STARTING.toString();
    }

    public String getInstanceId() {
        INodeServiceDelegate delegate = nodeServiceDelegate;
        // Null until the service layer sets the delegate.
        return delegate != null ? delegate.getInstanceId() : null;
    }

    public ServerInfo getServerInfo() {
        INodeServiceDelegate delegate = nodeServiceDelegate;
        return delegate != null ? delegate.getServerInfo() : null;
    }

    public boolean isInClusterNode() {
        INodeServiceDelegate delegate = nodeServiceDelegate;
        return delegate != null && delegate.isInClusterNode();
    }
}
