package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

/**
 * Options of the infrastructure server plug-in setup.
 */
public class VcPluginDelegate {

    /**
     * Kept as a string; nothing checks here that it is a number.
     */
    @Parameter(names = "--vc-http-port", description = "HTTP port of the infrastructure server", required = true)
    public String vcHttpPort;
}
