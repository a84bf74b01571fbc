// Stand-in for the sign-on server's SOAP binding service SsoSessionManager.
package com.vmware.vim.binding.sso;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Logs sessions in (with the token of the signed request) and out.
 */
@managed
@wsdlName("SsoSessionManager")
public interface SessionManager extends ManagedObject {

    void login();

    void logout();
}
