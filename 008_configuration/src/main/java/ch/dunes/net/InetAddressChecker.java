package ch.dunes.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks whether a host accepts TCP connections on a port.
 */
public final class InetAddressChecker {

    /** How long a connection attempt may take, in milliseconds. */
    public static final int TIMEOUT_MILLIS = 5000;

    private InetAddressChecker() {
    }

    /**
     * True when a connection to the port is accepted within {@link #TIMEOUT_MILLIS}.
     */
    public static boolean isReachable(InetAddress address, int port) {
        Socket socket = new Socket();
        try {
            // Connecting an unconnected socket with a timeout caps the wait at TIMEOUT_MILLIS.
            // Refused, unreachable and timed-out connections all give false.
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MILLIS);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // Closed even on success, since only whether the connection was accepted matters.
                socket.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
