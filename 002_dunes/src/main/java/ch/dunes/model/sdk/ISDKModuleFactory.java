package ch.dunes.model.sdk;

/**
 * Marks the server object that holds the installed plug-in modules and gives access to their
 * finders.
 */
public interface ISDKModuleFactory {
}
