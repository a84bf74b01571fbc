package evdatix;

import java.lang.annotation.Documented;

/**
 * Privilege required to call a method, or to read a property or pass a parameter.
 */
@Documented
public @interface privilege {
   /**
    * Name of the required privilege, such as "VirtualMachine.Interact.PowerOn".
    */
   String value();
}
