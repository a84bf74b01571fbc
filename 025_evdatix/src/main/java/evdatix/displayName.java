/*
 * Documented annotation holding a readable name; the version annotations use it for their vSphere
 * API release names.
 */
package evdatix;

import java.lang.annotation.Documented;

@Documented
public @interface displayName {
   String value();
}
