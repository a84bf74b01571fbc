// Stand-in for the SOAP binding annotation @privilege of the wire-type model.
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding marker @privilege: read by the in-process SOAP stand-in through reflection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface privilege {
    String value();
}
