// Stand-in for the SOAP binding version marker version1_5 (sso namespace).
package com.vmware.vim.binding.sso.version;

import com.vmware.vim.binding.vmodl.compatible;
import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes API version version1_5 of the sso namespace.
 */
@versionId("version1_5")
@wsdlName("sso")
@compatible({ version1.class })
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version1_5 {
}
