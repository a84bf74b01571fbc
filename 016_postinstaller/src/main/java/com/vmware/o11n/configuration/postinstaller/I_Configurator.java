package com.vmware.o11n.configuration.postinstaller;

/**
 * One step of the post-installer.
 */
public interface I_Configurator {

    /**
     * Runs the step with the installer's settings (which may be null for upgrades).
     *
     * @return true if the step succeeded; the post-installer stops at the first failing step
     */
    boolean configure(I_Properties prop);
}
