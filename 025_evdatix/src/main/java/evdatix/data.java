package evdatix;

import java.lang.annotation.Documented;

/**
 * Marks a data object type: a class whose fields are its properties.
 */
@Documented
public @interface data {
}
