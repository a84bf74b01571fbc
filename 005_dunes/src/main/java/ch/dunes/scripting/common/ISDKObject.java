package ch.dunes.scripting.common;

/**
 * TODO
 */
public interface ISDKObject {
}
