package ch.dunes.model.client;

import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

/**
 * Factory client for a server named by a connection string ("host:port"). Only the server of this
 * VM can be reached: the host must be an address of this machine.
 */
public class VSORemoteClientFactoryClient extends VSOClientFactoryClient {

    public VSORemoteClientFactoryClient() {
        super();
    }

    @Override
    public void connect(String url, IUserToken user) throws RemoteException, LoginException, DunesServerException {
        // The host is checked before connecting, so no connection is opened to another server.
        checkLocal(url);
        connectInternal(url, user);
    }

    @Override
    public void connect(String url, String sessionId) throws RemoteException, LoginException, DunesServerException {
        checkLocal(url);
        connectInternal(url, sessionId);
    }

    private void checkLocal(String url) throws DunesServerException {
        String host = url == null ? "" : url.trim();
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        int colon = host.lastIndexOf(':');
        // The port is cut only when there is exactly one colon, so an address with several colons
        // (IPv6) is kept whole.
        if (colon > 0 && host.indexOf(':') == colon) {
            host = host.substring(0, colon);
        }
        if (host.length() == 0 || "localhost".equalsIgnoreCase(host)) {
            return;
        }
        try {
            InetAddress address = InetAddress.getByName(host);
            // A loopback address, the wildcard address, or an address bound to one of this
            // machine's network interfaces counts as local.
            if (address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null) {
                return;
            }
        } catch (UnknownHostException e) {
            throw new DunesServerException("Unknown server host '" + host + "'");
        } catch (SocketException e) {
            throw new DunesServerException("Unable to check server host '" + host + "' : " + e.getMessage());
        }
        throw new DunesServerException("The server '" + url + "' is not this server; only the local server can be reached");
    }
}
