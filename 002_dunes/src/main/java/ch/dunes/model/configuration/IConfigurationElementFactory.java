package ch.dunes.model.configuration;

import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Gives configuration elements by id.
 */
public interface IConfigurationElementFactory {

    /**
     * The configuration element with the given id; lookup may fail remotely or on the server.
     */
    ConfigurationElement getConfigurationElementForId(String id) throws RemoteException, DunesServerException;
}
