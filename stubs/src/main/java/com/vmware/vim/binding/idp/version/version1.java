// Stand-in for the SOAP binding version marker version1 (idp namespace).
package com.vmware.vim.binding.idp.version;

import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes API version version1 of the idp namespace.
 */
@versionId("version1")
@wsdlName("idp")
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version1 {
}
