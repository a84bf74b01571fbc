// Stand-in for the SOAP binding version marker version9 (vim25 namespace).
package com.vmware.vim.binding.vim.version;

import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes API version version9 of the vim25 namespace.
 */
@versionId("version9")
@wsdlName("vim25")
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version9 {
}
