package ch.dunes.query;

/**
 * A query tree cannot be turned into a database query (unchecked: repository queries do not declare it).
 */
public class DunesQueryFormatException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; there is no constructor taking a cause.
     */
    public DunesQueryFormatException(String message) {
        super(message);
    }
}
