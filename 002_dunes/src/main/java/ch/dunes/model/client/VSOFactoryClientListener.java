package ch.dunes.model.client;

/**
 * Receives the notifications of a factory client: changed server objects, other server messages
 * and the state of the connection.
 */
public interface VSOFactoryClientListener {

    void factoryObjectsChanged(VSOFactoryClient factory, VSOFactoryChangeToken token);

    /**
     * Gets every server message that is not an object change; object changes come through
     * factoryObjectsChanged as a token.
     */
    void factoryJMSReceived(VSOFactoryClient factory, VSOFactoryMessage message);

    void factoryConnectionAvailable(VSOFactoryClient factory);

    void factoryConnectionLost(VSOFactoryClient factory, Exception ex);

    void factoryError(VSOFactoryClient factory, Exception ex);
}
