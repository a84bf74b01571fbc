/*
 * Documented annotation whose value lists classes; the version annotations use it to name the
 * versions they are compatible with.
 */
package evdatix;

import java.lang.annotation.Documented;

@Documented
public @interface compatible {
   Class[] value();
}
