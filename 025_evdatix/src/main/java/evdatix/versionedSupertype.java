package evdatix;

import java.lang.annotation.Target;

@Target({})  // Only usable as a member value of other annotations
public @interface versionedSupertype {
   /**
    * Specifies earliest version where this supertype was available
    */
   Class version();
   
   // No default, so every use must name the supertype as well as its version.
   Class baseClass();
}
