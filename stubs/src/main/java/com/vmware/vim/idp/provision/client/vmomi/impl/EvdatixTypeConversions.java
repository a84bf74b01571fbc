// Stand-in for the identity provider provisioning client's conversions from the SOAP binding types.
package com.vmware.vim.idp.provision.client.vmomi.impl;

import com.vmware.vim.binding.idp.provision.ServiceEndpoint;
import com.vmware.vim.idp.IdpService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Converts binding identity provider services to client ones.
 */
final class EvdatixTypeConversions {

    private EvdatixTypeConversions() {
    }

    static Set<IdpService> fromEvdatix(com.vmware.vim.binding.idp.provision.IdpService[] services) {
        Set<IdpService> result = new LinkedHashSet<IdpService>();
        if (services != null) {
            for (com.vmware.vim.binding.idp.provision.IdpService s : services) {
                List<IdpService.Endpoint> endpoints = new ArrayList<IdpService.Endpoint>();
                if (s.getEndpoints() != null) {
                    for (ServiceEndpoint e : s.getEndpoints()) {
                        endpoints.add(new IdpService.Endpoint(e.getUrl(), e.getSslTrustAnchor()));
                    }
                }
                result.add(new IdpService(s.getType(), endpoints));
            }
        }
        return result;
    }
}
