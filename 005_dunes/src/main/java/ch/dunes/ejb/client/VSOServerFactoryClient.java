package ch.dunes.ejb.client;

import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

import ch.dunes.model.client.InVMJmsClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.util.security.AccessPointType;

/**
 * The factory client used inside the server (workflow engine, policies, web views): it reaches
 * the model of its own server, as a user or on an existing session.
 */
public class VSOServerFactoryClient extends VSOFactoryClient {

    /** The URL naming the server of this VM. */
    public static final String LOCAL_SERVER_URL = "local";

    public VSOServerFactoryClient() {
        this(AccessPointType.server);
    }

    protected VSOServerFactoryClient(AccessPointType accessPointType) {
        // Each client gets its own in-VM JMS client instead of one reached over the network.
        super(false, accessPointType, new InVMJmsClient());
    }

    /**
     * Connects as the given user.
     */
    public void connect(IUserToken user) throws RemoteException, LoginException, DunesServerException {
        // The "local" URL targets the server running in this VM.
        connectInternal(LOCAL_SERVER_URL, user);
    }

    /**
     * Attaches to an existing session (the session a run was started in).
     */
    public void connect(String sessionId) throws RemoteException, LoginException, DunesServerException {
        // No login is done; the client joins the session with this id.
        connectInternal(LOCAL_SERVER_URL, sessionId);
    }
}
