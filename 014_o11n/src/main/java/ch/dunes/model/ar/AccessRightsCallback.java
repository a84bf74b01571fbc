package ch.dunes.model.ar;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * Work run by an {@link AccessRightsTemplate} while its access rights are granted.
 */
public interface AccessRightsCallback<T> {

    /**
     * Exceptions reach the caller after the granted rights are removed.
     */
    T execute(IVSOFactoryClient factory) throws Exception;
}
