// Stand-in for the automation platform's REST connection settings (timeouts and pool size).
package com.vmware.vcac.platform.rest.client;

/**
 * Timeouts and connection pool limits of a REST client. Defaults come from the system properties
 * rest.client.connect.timeout.ms, rest.client.socket.timeout.ms and rest.client.max.connections.
 */
public class ConnectionConfiguration {

    private int connectTimeoutMillis = Integer.getInteger("rest.client.connect.timeout.ms", 30000);
    private int socketTimeoutMillis = Integer.getInteger("rest.client.socket.timeout.ms", 60000);
    private int maxConnections = Integer.getInteger("rest.client.max.connections", 20);

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    public int getSocketTimeoutMillis() {
        return socketTimeoutMillis;
    }

    public void setSocketTimeoutMillis(int socketTimeoutMillis) {
        this.socketTimeoutMillis = socketTimeoutMillis;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }
}
