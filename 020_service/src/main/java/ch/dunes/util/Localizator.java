package ch.dunes.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the texts of a resource bundle (a properties file on the class path), in the default
 * locale. A missing key gives the key itself.
 */
public class Localizator {

    private static final Logger log = LoggerFactory.getLogger(Localizator.class);

    private final ClassLoader classLoader;
    private final String bundleName;
    private ResourceBundle bundle;

    public Localizator(ClassLoader classLoader, String bundleName) {
        this.classLoader = classLoader;
        this.bundleName = bundleName;
    }

    private synchronized ResourceBundle getBundle() {
        // Loaded once on first use. A missing bundle leaves this null, so it is looked up, and
        // warned about, again on every call.
        if (bundle == null) {
            try {
                bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), classLoader);
            } catch (MissingResourceException e) {
                log.warn("Resource bundle '" + bundleName + "' not found");
            }
        }
        return bundle;
    }

    public String getResourceString(String key) {
        ResourceBundle b = getBundle();
        if (b == null) {
            // With no bundle the key itself is returned, as for a missing key.
            return key;
        }
        try {
            return b.getString(key);
        } catch (MissingResourceException e) {
            log.debug("Missing resource '" + key + "' in " + bundleName);
            return key;
        }
    }

    /**
     * The text of the key with its {0}, {1}... placeholders replaced by the arguments.
     */
    public String getResourceString(String key, Object... args) {
        // A call with only a key picks the overload above, not this one. The key returned for a
        // missing entry is formatted too, and MessageFormat needs '' for one single quote.
        return MessageFormat.format(getResourceString(key), args);
    }
}
