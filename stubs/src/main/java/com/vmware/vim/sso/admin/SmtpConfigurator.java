// Stand-in for the sign-on server's admin client API (SmtpConfigurator).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Mail sending through the server.
 */
public interface SmtpConfigurator {

    void sendMail(MailContent content) throws NotAuthenticatedException, SystemException;
}
