// Stand-in for the SOAP binding annotation @name of the wire-type model.
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding marker @name: read by the in-process SOAP stand-in through reflection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface name {
    String value();
}
