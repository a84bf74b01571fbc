package ch.dunes.scripting.common;

/**
 * TODO
 */
public class ScriptInterruptedException extends Exception {

    private static final long serialVersionUID = 1L;
}
