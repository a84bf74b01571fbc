package ch.dunes.util.security;

/**
 * TODO
 */
public class FileHandlerAccessRights {
}
