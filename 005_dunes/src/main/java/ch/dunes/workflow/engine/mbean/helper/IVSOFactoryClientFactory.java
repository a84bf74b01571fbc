package ch.dunes.workflow.engine.mbean.helper;

import ch.dunes.ejb.client.VSOServerFactoryClient;

/**
 * Creates the factory clients a workflow handler runs with.
 */
public interface IVSOFactoryClientFactory {

    /**
     * Handlers obtain their client through this method instead of building one.
     */
    VSOServerFactoryClient createFactoryClient();
}
