package ch.dunes.query;

/**
 * A query tree cannot be turned into a database query.
 */
public class DunesQueryFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public DunesQueryFormatException(String message) {
        super(message);
    }
}
