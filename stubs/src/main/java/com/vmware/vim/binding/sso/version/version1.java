// Stand-in for the SOAP binding version marker version1 (sso namespace).
package com.vmware.vim.binding.sso.version;

import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes API version version1 of the sso namespace.
 */
@versionId("version1")
@wsdlName("sso")
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version1 {
}
