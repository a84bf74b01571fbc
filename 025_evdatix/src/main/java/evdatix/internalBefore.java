/*
 * Documented annotation whose single value must be the class of an annotation type.
 */
package evdatix;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;

@Documented
public @interface internalBefore {
   Class<? extends Annotation> value();
}
