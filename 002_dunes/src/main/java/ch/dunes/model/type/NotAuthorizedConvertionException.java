package ch.dunes.model.type;

/**
 * Raised when the user of a conversion is not allowed to see the object the string points to.
 */
public class NotAuthorizedConvertionException extends ConvertorException {

    private static final long serialVersionUID = 1L;

    /**
     * Being a ConvertorException, it is also caught by handlers of that type.
     */
    public NotAuthorizedConvertionException(String message) {
        super(message);
    }
}
