package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

/**
 * Options giving the SSO server's admin and token service URLs.
 */
public class SsoParametersDelegate {

    /**
     * Both URLs are required; JCommander refuses the command line when either is missing.
     */
    @Parameter(names = "--sso-admin-url", description = "URL of the SSO admin service", required = true)
    public String adminUrl;

    @Parameter(names = "--sso-sts-url", description = "URL of the SSO token service", required = true)
    public String stsUrl;
}
