// Stand-in for the infrastructure server's SOAP binding: the session manager (licence server API).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.fault.InvalidLocale;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Logs sessions in and out.
 */
@managed
@wsdlName("SessionManager")
public interface SessionManager extends ManagedObject {

    UserSession login(String userName, String password, String locale) throws InvalidLogin, InvalidLocale;

    UserSession loginByToken(String locale) throws InvalidLogin, InvalidLocale;

    void logout();

    UserSession[] getSessionList();
}
