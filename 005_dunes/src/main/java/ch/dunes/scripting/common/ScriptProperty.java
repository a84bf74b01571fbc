package ch.dunes.scripting.common;

/**
 * TODO
 */
public class ScriptProperty {
}
