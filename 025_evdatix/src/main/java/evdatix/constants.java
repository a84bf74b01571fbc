package evdatix;

import java.lang.annotation.Documented;

/**
 * Marks an enum whose constants are the values of an enumerated type.
 */
@Documented
public @interface constants {
}
