package ch.dunes.mbean.util;

/**
 * TODO
 */
public class DunesMBeanException extends Exception {

    private static final long serialVersionUID = 1L;
}
