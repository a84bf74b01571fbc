package ch.dunes.mbean.util;

/**
 * Reads server settings named in service attributes. A name may carry a prefix saying where the
 * value is: "sysprop:NAME" (a system property), "env:NAME" (an environment variable); a name
 * without prefix is a system property.
 */
public final class MBeanAttributeHelper {

    public static final String SYSTEM_PROPERTY_PREFIX = "sysprop:";
    public static final String ENVIRONMENT_PREFIX = "env:";

    private MBeanAttributeHelper() {
    }

    /**
     * The value of the named setting.
     *
     * @throws IllegalArgumentException when the setting is not defined
     */
    public static String parseMBeanAttribute(String attributeNameWithPrefix) {
        if (attributeNameWithPrefix == null) {
            throw new IllegalArgumentException("No attribute name");
        }
        String value;
        // Prefixes are case-sensitive. For example, "env:HOME" reads the environment variable
        // HOME, while "Env:HOME" is read as a system property named "Env:HOME".
        if (attributeNameWithPrefix.startsWith(ENVIRONMENT_PREFIX)) {
            value = System.getenv(attributeNameWithPrefix.substring(ENVIRONMENT_PREFIX.length()));
        } else if (attributeNameWithPrefix.startsWith(SYSTEM_PROPERTY_PREFIX)) {
            value = System.getProperty(attributeNameWithPrefix.substring(SYSTEM_PROPERTY_PREFIX.length()));
        } else {
            value = System.getProperty(attributeNameWithPrefix);
        }
        // Only an undefined setting is rejected; an empty value is returned as it is.
        if (value == null) {
            throw new IllegalArgumentException("Attribute '" + attributeNameWithPrefix + "' is not defined");
        }
        return value;
    }
}
