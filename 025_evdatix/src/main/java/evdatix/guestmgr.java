/*
 * Annotation usable only on types, carrying a security namespace that defaults to None and a
 * legacy flag that defaults to false.
 */
package evdatix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface guestmgr {
   enum SecurityNamespace {
      None,
      Global,
      Public,
      System,
   }

   SecurityNamespace securityNamespace() default SecurityNamespace.None;

   boolean legacy() default false;
}
