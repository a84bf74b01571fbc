// Stand-in for the SOAP binding annotation @versionId of the wire-type model.
package com.vmware.vim.binding.vmodl;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding marker @versionId: read by the in-process SOAP stand-in through reflection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface versionId {
    String value();
}
