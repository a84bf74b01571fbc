package ch.dunes.model.workflow;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

/**
 * Helpers on workflow runs and their attributes.
 */
public final class WorkflowTokenHelper {

    private static final String SECURE_STRING = "SecureString";
    private static final String ARRAY_PREFIX = "Array/";

    private WorkflowTokenHelper() {
    }

    /**
     * True for the states of an ended run: completed, failed, canceled.
     */
    public static boolean isStateFinished(String state) {
        // Running and waiting states, and null, are not finished.
        return WorkflowToken.STATE_COMPLETED.equals(state) || WorkflowToken.STATE_FAILED.equals(state)
                || WorkflowToken.STATE_CANCELED.equals(state);
    }

    /**
     * True when the values of the type must not be kept once a run is over.
     */
    public static boolean isSensitiveType(String type) {
        if (type == null) {
            return false;
        }
        // Array/SecureString gives SecureString. Only one Array/ prefix is removed, so an array of
        // arrays does not count as sensitive.
        String elementType = type.startsWith(ARRAY_PREFIX) ? type.substring(ARRAY_PREFIX.length()) : type;
        return SECURE_STRING.equals(elementType);
    }

    /**
     * Empties the value of a secure string attribute (an empty array for an array of them).
     */
    public static void cleanSensitiveValues(WorkflowTokenAttribute attribute) throws ConvertorException {
        if (attribute == null || !isSensitiveType(attribute.getType())) {
            return;
        }
        // An array gets the converter's string for an empty array rather than null, so the value
        // still parses as an array of its type.
        if (attribute.getType().startsWith(ARRAY_PREFIX)) {
            StringBuffer buffer = new StringBuffer();
            try {
                TypeConverter.getSharedConverter().toString(buffer, attribute.getType(), new Object[0], new ConvertorContext());
            } catch (UnsupportedTypeException e) {
                throw new ConvertorException("Unable to clean attribute '" + attribute.getName() + "' : " + e.getMessage());
            }
            attribute.setValue(buffer.toString());
        } else {
            attribute.setValue(null);
        }
    }
}
