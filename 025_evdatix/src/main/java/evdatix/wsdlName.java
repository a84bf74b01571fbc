package evdatix;

import java.lang.annotation.Documented;

/**
 * Name of a type, method, package or version in the WSDL, when it differs from the Java name.
 */
@Documented
public @interface wsdlName {
   /**
    * The name used in the WSDL instead of the Java name.
    */
   String value();
}
