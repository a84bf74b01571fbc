/*
 * Implements PasswordPolicyConfigurator over a remote PasswordPolicyService for the local password
 * policy. Reads convert the service's policy with VmodlTypeConversions.fromEvdatix. Updates reject
 * a null policy, convert it with toEvdatix and send it. Each call runs inside an anonymous
 * VmomiClientCommand whose allowed exception classes are passed to executeEnsuringDomainErrorIs.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.PasswordPolicyService;
import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.sso.admin.PasswordPolicy;
import com.vmware.vim.sso.admin.PasswordPolicyConfigurator;
import com.vmware.vim.sso.admin.exception.InvalidPasswordPolicyException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

final class PasswordPolicyConfiguratorImpl implements PasswordPolicyConfigurator {

    private final PasswordPolicyService _vmomiService;

    public PasswordPolicyConfiguratorImpl(PasswordPolicyService vmomiService) {
        // The assert runs only with assertions enabled; otherwise a null service is stored as is.
        assert vmomiService != null;
        this._vmomiService = vmomiService;
    }

    @Override
    public PasswordPolicy getLocalPasswordPolicy() throws SystemException,
    NotAuthenticatedException
            {
        return new VmomiClientCommand<PasswordPolicy>() {

            @Override
            public PasswordPolicy actionCommand() throws ServiceFault, SystemException {
                return VmodlTypeConversions.fromEvdatix(_vmomiService.getLocalPasswordPolicy());
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
    }

    @Override
    public void updateLocalPasswordPolicy(final PasswordPolicy policy)
            throws InvalidPasswordPolicyException, NotAuthenticatedException, SystemException
             {
        // Checked before the command is built, so a null policy never reaches the conversion or
        // the service.
        ValidateUtil.validateNotNull(policy, "Password policy");

        new VmomiClientCommand<Void>() {

            @Override
            public Void actionCommand() throws ServiceFault, SystemException {
                // Updates allow both InvalidPasswordPolicyException and NotAuthenticatedException,
                // while reads allow only NotAuthenticatedException.
                _vmomiService.updateLocalPasswordPolicy(VmodlTypeConversions.toEvdatix(policy));
                return null;
            }
        }.executeEnsuringDomainErrorIs(
                InvalidPasswordPolicyException.class,
                NotAuthenticatedException.class);
    }

}
