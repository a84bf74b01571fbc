/*
 * Annotation allowed only on annotation types, giving a version string; reflect version1 uses it
 * with the value 1.0.
 */
package evdatix;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.ANNOTATION_TYPE)
public @interface versionId {
   String value();
}
