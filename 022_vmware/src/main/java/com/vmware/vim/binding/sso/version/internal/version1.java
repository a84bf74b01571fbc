/*
 * Tags internal SSO SDK version1, with WSDL name internalsso, as compatible with public SSO
 * version1 and vmodl version0; runtime retention keeps the values readable by reflection.
 */
package com.vmware.vim.binding.sso.version.internal;

import com.vmware.vim.binding.vmodl.compatible;
import com.vmware.vim.binding.vmodl.internal;
import com.vmware.vim.binding.vmodl.version.version0;
import com.vmware.vim.binding.vmodl.versionId;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes version1 of internal SSO SDK
 *
 */
@versionId("version1")
@wsdlName("internalsso")
@internal
@compatible({
    // Fully qualified, since plain version1 would name this annotation.
    com.vmware.vim.binding.sso.version.version1.class,
    version0.class
})
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface version1 {
}
