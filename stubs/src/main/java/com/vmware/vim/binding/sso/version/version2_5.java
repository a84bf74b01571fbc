// Stand-in for the SOAP binding version marker version2_5 (sso namespace).
package com.vmware.vim.binding.sso.version;

import com.vmware.vim.binding.vmodl.compatible;
import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes API version version2_5 of the sso namespace.
 */
@versionId("version2_5")
@wsdlName("sso")
@compatible({ version2.class })
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version2_5 {
}
