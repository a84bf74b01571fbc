package ch.dunes.model.dunes;

/**
 * TODO
 */
public class ContentSignatureException extends Exception {

    private static final long serialVersionUID = 1L;
}
