package ch.dunes.vso.sdk.api;

/**
 * Implemented by plug-in adaptors that contribute finders at run time.
 */
public interface IRuntimeFinders {

    /**
     * The server hands over the contributor that takes the plug-in's run-time finders.
     */
    public void setRuntimeFinderContributer(IRuntimeFinderContributor contributor);
}
