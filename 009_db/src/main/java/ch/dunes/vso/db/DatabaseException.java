package ch.dunes.vso.db;

/**
 * Failure of a database check, install or update, with an error code: 3 tables not created,
 * 4 update not possible, 5 no update needed, 6 no connection, 9 version mismatch, 10 no schema.
 */
public class DatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The values are the codes listed in the class comment. toString ends with, for example, " -
     * ErrorCode:5".
     */
    private final long errorCode;

    public DatabaseException(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DatabaseException(long errorCode, String message, Exception cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return super.toString() + " - ErrorCode:" + errorCode;
    }
}
