/*
 * Implements LockoutPolicyConfigurator over a remote LockoutPolicyService. Reads convert the
 * service's policy with VmodlTypeConversions.fromEvdatix, and updates convert the caller's policy
 * with toEvdatix and send it. Each call runs inside an anonymous VmomiClientCommand, with
 * NotAuthenticatedException as the only exception class passed.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.LockoutPolicyService;
import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.sso.admin.LockoutPolicy;
import com.vmware.vim.sso.admin.LockoutPolicyConfigurator;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;

final class LockoutPolicyConfiguratorImpl implements LockoutPolicyConfigurator {

    private final LockoutPolicyService _vmomiService;

    public LockoutPolicyConfiguratorImpl(LockoutPolicyService vmomiService) {
        // The assert runs only with assertions enabled; otherwise a null service is stored as is.
        assert vmomiService != null;
        this._vmomiService = vmomiService;
    }

    @Override
    public LockoutPolicy getLockoutPolicy() throws SystemException, NotAuthenticatedException {
        return new VmomiClientCommand<LockoutPolicy>() {

            @Override
            public LockoutPolicy actionCommand() throws ServiceFault, SystemException {
                // actionCommand declares ServiceFault and SystemException, while only
                // NotAuthenticatedException is handed to executeEnsuringDomainErrorIs.
                return VmodlTypeConversions.fromEvdatix(_vmomiService.getLockoutPolicy());
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
    }

    @Override
    public void updateLockoutPolicy(final LockoutPolicy policy)
            throws SystemException, NotAuthenticatedException {
        // A null policy is rejected locally, before it is converted to EVDATIX and sent.
        ValidateUtil.validateNotNull(policy, "Lockout policy");

        new VmomiClientCommand<Void>() {

            @Override
            public Void actionCommand() throws ServiceFault, SystemException {
                _vmomiService.updateLockoutPolicy(VmodlTypeConversions.toEvdatix(policy));
                return null;
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
    }

}
