package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

/**
 * Options giving the Component Manager to talk to and the SSO administrator to log in as.
 */
public class CmParametersDelegate {

    /**
     * All three options are required; JCommander refuses a command line lacking any of them before
     * the command runs.
     */
    @Parameter(names = "--cm-url", description = "Component Manager host or URL", required = true)
    public String cmUrl;

    @Parameter(names = "--sso-admin-username", description = "SSO administrator user name", required = true)
    public String ssoAdminUsername;

    @Parameter(names = "--sso-admin-password", description = "SSO administrator password", required = true)
    public String ssoAdminPassword;
}
