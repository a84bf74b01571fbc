// Stand-in for the sign-on server's admin client API data type IdentitySources.
package com.vmware.vim.sso.admin;

import java.util.Set;

/**
 * All identity sources of the server, by role.
 */
public class IdentitySources {

    private final Set<IdentitySource> _all;
    private final IdentitySource _system;
    private final IdentitySource _localOS;
    private final Set<LdapIdentitySource> _ldaps;
    private final IdentitySource _nativeAD;

    public IdentitySources(Set<IdentitySource> all, IdentitySource system, IdentitySource localOS, Set<LdapIdentitySource> ldaps, IdentitySource nativeAD) {
        _all = all;
        _system = system;
        _localOS = localOS;
        _ldaps = ldaps;
        _nativeAD = nativeAD;
    }

    public Set<IdentitySource> getAll() {
        return _all;
    }

    public IdentitySource getSystem() {
        return _system;
    }

    public IdentitySource getLocalOS() {
        return _localOS;
    }

    public Set<LdapIdentitySource> getLdaps() {
        return _ldaps;
    }

    public IdentitySource getNativeAD() {
        return _nativeAD;
    }

    /**
     * Name of the local OS domain, or null when there is none.
     */
    public String getLocalOSDomainName() {
        if (_localOS == null || _localOS.getDomains() == null || _localOS.getDomains().isEmpty()) {
            return null;
        }
        return _localOS.getDomains().iterator().next().getName();
    }
}
