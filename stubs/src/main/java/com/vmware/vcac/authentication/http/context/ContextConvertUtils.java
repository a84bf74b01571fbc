// Stand-in for the automation platform's converters between REST membership data and security-context types.
package com.vmware.vcac.authentication.http.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.vmware.vcac.authentication.context.Subtenant;
import com.vmware.vim.sso.PrincipalId;

/**
 * Converts REST principal ids and subtenant ids into the security-context and SSO types.
 */
public final class ContextConvertUtils {

    private ContextConvertUtils() {
    }

    public static Collection<Subtenant> toContextSubtenants(Collection<String> subtenantIds) {
        List<Subtenant> result = new ArrayList<Subtenant>();
        if (subtenantIds != null) {
            for (String id : subtenantIds) {
                result.add(new Subtenant(id));
            }
        }
        return result;
    }

    public static PrincipalId toSsoPrincipalId(com.vmware.vcac.platform.rest.data.PrincipalId principalId) {
        if (principalId == null) {
            return null;
        }
        return new PrincipalId(principalId.getName(), principalId.getDomain());
    }

    public static Collection<PrincipalId> toSsoPrincipalIds(
            Collection<com.vmware.vcac.platform.rest.data.PrincipalId> principalIds) {
        List<PrincipalId> result = new ArrayList<PrincipalId>();
        if (principalIds != null) {
            for (com.vmware.vcac.platform.rest.data.PrincipalId principalId : principalIds) {
                result.add(toSsoPrincipalId(principalId));
            }
        }
        return result;
    }
}
