package ch.dunes.scripting.jsmodel;

/**
 * TODO
 */
public class JSSDKTypeDescription {
}
