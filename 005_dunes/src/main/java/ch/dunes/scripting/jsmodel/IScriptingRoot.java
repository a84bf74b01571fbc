package ch.dunes.scripting.jsmodel;

/**
 * TODO
 */
public interface IScriptingRoot {
}
