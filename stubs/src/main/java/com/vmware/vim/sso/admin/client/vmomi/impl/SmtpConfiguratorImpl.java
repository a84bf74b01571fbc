// Stand-in for the sign-on admin client's mail sender over the SMTP service.
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.SmtpManagementService;
import com.vmware.vim.sso.admin.MailContent;
import com.vmware.vim.sso.admin.SmtpConfigurator;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;

/**
 * Sends mails through the server's SMTP service.
 */
final class SmtpConfiguratorImpl implements SmtpConfigurator {

    private final SmtpManagementService _service;

    SmtpConfiguratorImpl(SmtpManagementService service) {
        _service = service;
    }

    @Override
    public void sendMail(final MailContent content) throws NotAuthenticatedException, SystemException {
        ValidateUtil.validateNotNull(content, "Mail content");
        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() {
                _service.sendMail(SdkEvdatixTypeConversions.toEvdatix(content));
                return null;
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
    }
}
