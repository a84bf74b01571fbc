package ch.dunes.model;

import ch.dunes.util.ServerModeCheckerException;
import java.util.Set;

/**
 * Checks the server mode and which factory methods it allows.
 */
public interface IServerModeChecker {

    void checkServerIntegrity() throws ServerModeCheckerException;

    Set<String> getLicensedServerTypes() throws ServerModeCheckerException;

    /**
     * A refused method is reported only by throwing ServerModeCheckerException; there is no
     * boolean answer.
     */
    void checkIfMethodAllowed(String methodId) throws ServerModeCheckerException;
}
