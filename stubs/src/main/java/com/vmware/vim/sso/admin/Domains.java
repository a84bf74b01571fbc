// Stand-in for the sign-on server's admin client API data type Domains.
package com.vmware.vim.sso.admin;

import java.util.Set;

/**
 * The domains of the server: external, system and local OS.
 */
public class Domains {

    private final Set<ExternalDomain> _externalDomains;
    private final String _systemDomainName;
    private final String _localOSDomainName;
    private final Set<String> _systemDomainUpnSuffixes;

    public Domains(Set<ExternalDomain> externalDomains, String systemDomainName, Set<String> systemDomainUpnSuffixes) {
        _externalDomains = externalDomains;
        _systemDomainName = systemDomainName;
        _localOSDomainName = null;
        _systemDomainUpnSuffixes = systemDomainUpnSuffixes;
    }

    public Domains(Set<ExternalDomain> externalDomains, String systemDomainName, String localOSDomainName, Set<String> systemDomainUpnSuffixes) {
        _externalDomains = externalDomains;
        _systemDomainName = systemDomainName;
        _localOSDomainName = localOSDomainName;
        _systemDomainUpnSuffixes = systemDomainUpnSuffixes;
    }

    public Set<ExternalDomain> getExternalDomains() {
        return _externalDomains;
    }

    public String getSystemDomainName() {
        return _systemDomainName;
    }

    public String getLocalOSDomainName() {
        return _localOSDomainName;
    }

    public Set<String> getSystemDomainUpnSuffixes() {
        return _systemDomainUpnSuffixes;
    }
}
