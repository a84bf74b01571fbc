// Stand-in for the infrastructure (licence) server, not rebuilt: it always refuses, so no licence is valid through it.
package com.vmware.vim.sso.standin;

import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.inprocess.InProcessServer;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.UUID;

/**
 * The licence server stand-in. It tells what it is (its service content), but refuses every login
 * and every other call, so a licence check through it never succeeds.
 */
public final class LicenseServerStandIn implements InProcessServer {

    private final String _instanceUuid = UUID.randomUUID().toString();

    private static ManagedObjectReference ref(Class<?> type, String value) {
        return new ManagedObjectReference(VmodlTypeMap.Factory.getTypeMap().getEvdatixType(type).getWsdlName(), value);
    }

    @Override
    public boolean answers(URI endpoint) {
        return endpoint != null;
    }

    @Override
    public Object invoke(Object sessionKey, ManagedObjectReference moRef, Method method, Object[] args,
            RequestContext requestContext) {
        String name = method.getName();
        if ("getContent".equals(name)) {
            return new ServiceInstanceContent(new ServiceInstanceContent.AboutInfo("VirtualCenter", _instanceUuid),
                    ref(SessionManager.class, "SessionManager"), ref(LicenseManager.class, "LicenseManager"));
        }
        if (method.getDeclaringClass() == SessionManager.class && name.startsWith("login")) {
            throw new InvalidLogin("The licence server stand-in accepts no login: no licence can be checked");
        }
        if (method.getDeclaringClass() == LicenseManager.class || name.startsWith("is") || name.startsWith("query")
                || "getSessionList".equals(name) || "logout".equals(name)) {
            throw new NoPermission("Not logged in to the licence server stand-in");
        }
        throw new NoPermission(name + " is refused by the licence server stand-in");
    }
}
