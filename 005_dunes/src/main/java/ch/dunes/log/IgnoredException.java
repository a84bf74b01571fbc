package ch.dunes.log;

/**
 * TODO
 */
public class IgnoredException extends Exception {

    private static final long serialVersionUID = 1L;
}
