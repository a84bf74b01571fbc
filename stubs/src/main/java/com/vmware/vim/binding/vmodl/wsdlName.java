// Stand-in for the SOAP binding annotation @wsdlName of the wire-type model.
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding marker @wsdlName: read by the in-process SOAP stand-in through reflection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface wsdlName {
    String value();
}
