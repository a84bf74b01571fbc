package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

/**
 * Option naming the service a command is about.
 */
public class ServiceDelegate {

    /**
     * The services known to the Component Manager.
     */
    public enum Service {
        VC, SSO, VCO
    }

    /**
     * Converted to the enum by name; any value other than VC, SSO or VCO fails parsing.
     */
    @Parameter(names = "--service", description = "Service: VC, SSO or VCO", required = true)
    public Service service;
}
