package evdatix;

import java.lang.annotation.Documented;

/**
 * Marks a type, property or method that is not part of the published API.
 */
@Documented
public @interface internal {
}
