package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

/**
 * Options of the certificate check: the keystore holding the SSL identity and whether to import it.
 */
public class CertificateValidatorDelegate {

    /**
     * The kinds of file the identity can be read from: a Java keystore or an exported server
     * configuration.
     */
    public enum KeystoreType {
        JKS, VCOCONFIG
    }

    @Parameter(names = "--keystore", description = "Path of the keystore or configuration file", required = true)
    public String keystore;

    /**
     * Converted to the enum by name; JKS when the option is not given.
     */
    @Parameter(names = "--keystore-type", description = "JKS or VCOCONFIG")
    public KeystoreType keystoreType = KeystoreType.JKS;

    @Parameter(names = "--keystore-password", description = "Password of the keystore or configuration file")
    public String keystorePassword;

    @Parameter(names = "--key-password", description = "Password of the key (JKS only)")
    public String keyPassword;

    /**
     * A flag without a value: false unless given, so by default nothing is imported.
     */
    @Parameter(names = "--import", description = "Import the certificate as the server's SSL identity")
    public boolean doImport;
}
