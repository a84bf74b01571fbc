package evdatix;

import java.lang.annotation.Documented;

/**
 * Marks a property, parameter or result that may be absent (unset).
 */
@Documented
public @interface optional {
}
