package ch.dunes.model;

/**
 * Reads the allowed-operations text of objects.
 */
public final class OperationsUtilities {

    public static final char VIEW = 'v';
    public static final char EDIT = 'e';

    private OperationsUtilities() {
    }

    /**
     * True when the object may be edited: its operations are not restricted, or they include edit.
     */
    public static boolean isEditable(IOperationsVerifier object) {
        return isAllowed(object, EDIT);
    }

    public static boolean isAllowed(IOperationsVerifier object, char operation) {
        if (object == null) {
            return false;
        }
        String operations = object.getAllowedOperations();
        // No object allows nothing; null or empty operations allow everything; otherwise the
        // letter must be present, so "v" allows view but not edit.
        return operations == null || operations.length() == 0 || operations.indexOf(operation) >= 0;
    }
}
