package ch.dunes.scripting.common;

/**
 * A script object coming from a plug-in.
 */
public interface ISDKObject {

    /**
     * Name of the plug-in that provides this script object.
     */
    String getPluginName();
}
