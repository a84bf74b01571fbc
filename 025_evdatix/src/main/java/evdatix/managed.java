package evdatix;

import java.lang.annotation.Documented;

/**
 * Marks a managed object type: an interface whose methods are its operations.
 */
@Documented
public @interface managed {
}
