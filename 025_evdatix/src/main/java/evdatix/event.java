/*
 * Documented annotation whose single required value is an array of classes.
 */
package evdatix;

import java.lang.annotation.Documented;

@Documented
public @interface event {
   Class[] value();
}
