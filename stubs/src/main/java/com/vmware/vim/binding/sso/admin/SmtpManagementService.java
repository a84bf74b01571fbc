// Stand-in for the sign-on server's SOAP binding service SsoAdminSmtpManagementService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Sends mails through the server.
 */
@managed
@wsdlName("SsoAdminSmtpManagementService")
public interface SmtpManagementService extends ManagedObject {

    void sendMail(MailContent content);
}
