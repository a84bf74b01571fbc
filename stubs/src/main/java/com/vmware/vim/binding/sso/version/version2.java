// Stand-in for the SOAP binding version marker version2 (sso namespace).
package com.vmware.vim.binding.sso.version;

import com.vmware.vim.binding.vmodl.compatible;
import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes API version version2 of the sso namespace.
 */
@versionId("version2")
@wsdlName("sso")
@compatible({ version1_5.class })
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version2 {
}
