/*
 * Annotation for packages or types giving the service name and namespace they belong to; neither
 * value has a default, so both must be given.
 */
package evdatix;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.PACKAGE, ElementType.TYPE})
public @interface service {
   String name();
   String namespace();
}
