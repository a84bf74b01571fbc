package ch.dunes.model.client;

import ch.dunes.util.security.AccessPointType;

/**
 * A factory client that connects through a given access point (web, internal, REST...), which
 * the server uses for its access checks and session accounting.
 */
public class VSOAccessPointAwareFactoryClient extends VSOFactoryClient {

    private final AccessPointType accessType;

    public VSOAccessPointAwareFactoryClient(boolean cacheEnabled, AccessPointType accessType, InVMJmsClient jmsClient) {
        super(cacheEnabled, accessType, jmsClient);
        // The access type goes to the base class, which uses it for the connection. It is also
        // kept here so that callers can read it back.
        this.accessType = accessType;
    }

    public AccessPointType getAccessType() {
        return accessType;
    }
}
