// Stand-in for the sign-on admin client's system management over the system service.
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.admin.SystemManagementService;
import com.vmware.vim.sso.admin.SystemManagement;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Reads system facts from the server's system service.
 */
final class SystemManagementImpl implements SystemManagement {

    private final SystemManagementService _service;

    SystemManagementImpl(SystemManagementService service) {
        _service = service;
    }

    @Override
    public String[] getRunningServices() throws NotAuthenticatedException, SystemException {
        return new VmomiClientCommand<String[]>() {
            @Override
            public String[] actionCommand() {
                return _service.getRunningServices();
            }
        }.executeEnsuringDomainErrorIs(NotAuthenticatedException.class);
    }
}
