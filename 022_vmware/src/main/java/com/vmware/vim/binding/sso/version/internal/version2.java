/*
 * Tags internal SSO SDK version2, sharing WSDL name internalsso, as compatible with public SSO
 * version2 and version1_5; runtime retention keeps the values readable by reflection.
 */
package com.vmware.vim.binding.sso.version.internal;

import com.vmware.vim.binding.vmodl.compatible;
import com.vmware.vim.binding.vmodl.internal;
import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes version2 of internal SSO SDK
 *
 */
@versionId("version2")
@wsdlName("internalsso")
@internal
@compatible({
    // Fully qualified, since plain version2 would name this annotation.
    com.vmware.vim.binding.sso.version.version2.class,
    com.vmware.vim.binding.sso.version.version1_5.class
})
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version2 {
}
