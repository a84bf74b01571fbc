package ch.dunes.scripting.jsmodel;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * The root scope of a script run: it knows the factory the script works with and the id of the
 * run (for logs).
 */
public interface IScriptingRoot {

    IVSOFactoryClient getFactory();

    String getIdentifier();
}
