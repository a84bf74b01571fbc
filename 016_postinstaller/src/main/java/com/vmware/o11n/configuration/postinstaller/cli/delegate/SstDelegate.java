package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

/**
 * Options of the self-test: the database the server uses.
 */
public class SstDelegate {

    /**
     * All three are required; the values are taken as given, with no check of the URL's form while
     * parsing.
     */
    @Parameter(names = "--jdbc-url", description = "JDBC URL of the server database", required = true)
    public String jdbcUrl;

    @Parameter(names = "--db-username", description = "Database user name", required = true)
    public String dbUsername;

    @Parameter(names = "--db-password", description = "Database password", required = true)
    public String dbPassword;
}
