// Stand-in for the SOAP binding version marker version0 (vmodl namespace).
package com.vmware.vim.binding.vmodl.version;

import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes API version version0 of the vmodl namespace.
 */
@versionId("version0")
@wsdlName("vmodl")
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version0 {
}
