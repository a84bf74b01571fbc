// Stand-in for the servers the SOAP client talks to (not rebuilt): which in-process server answers which binding.
package com.vmware.vim.vmomi.client.inprocess;

import com.vmware.vim.sso.standin.LicenseServerStandIn;
import com.vmware.vim.sso.standin.SsoAdminStandIn;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of in-process servers by binding package: the sign-on bindings go to the sign-on
 * stand-in, the infrastructure server bindings to the licence server stand-in (which refuses).
 */
public final class InProcessServers {

    private static final Map<String, InProcessServer> SERVERS = new LinkedHashMap<String, InProcessServer>();

    static {
        SERVERS.put("com.vmware.vim.binding.sso.", new SsoAdminStandIn());
        SERVERS.put("com.vmware.vim.binding.vim.", new LicenseServerStandIn());
    }

    private InProcessServers() {
    }

    /**
     * The server for the binding type at the endpoint, or null when none answers there.
     */
    public static InProcessServer lookup(Class<?> bindingType, URI endpoint) {
        String name = bindingType.getName();
        synchronized (SERVERS) {
            for (Map.Entry<String, InProcessServer> e : SERVERS.entrySet()) {
                if (name.startsWith(e.getKey())) {
                    return e.getValue().answers(endpoint) ? e.getValue() : null;
                }
            }
        }
        return null;
    }
}
