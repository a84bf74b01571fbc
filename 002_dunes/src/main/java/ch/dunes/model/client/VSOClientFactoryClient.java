package ch.dunes.model.client;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

/**
 * Factory client used by server components acting for a client: connects as a user or onto the
 * session of a client.
 */
public class VSOClientFactoryClient extends VSOAccessPointAwareFactoryClient {

    public VSOClientFactoryClient() {
        // Uses the server access point, with the cache off and a JMS client of its own.
        // isInternal() is therefore false for this client.
        super(false, AccessPointType.server, new InVMJmsClient());
    }

    public void connect(String url, IUserToken user) throws RemoteException, LoginException, DunesServerException {
        connectInternal(url, user);
    }

    public void connect(String url, String sessionId) throws RemoteException, LoginException, DunesServerException {
        connectInternal(url, sessionId);
    }
}
