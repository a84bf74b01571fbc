package com.vmware.o11n.licensing;

/**
 * Checks a serial number against the DLFs of a factory.
 */
public interface ILicenseChecker {

    /**
     * @return the attributes of the license the serial number unlocks
     * @throws DLFException when no DLF is valid for the serial or the license has expired
     * @throws SerialNumException when the serial number is malformed or matches no DLF
     */
    LicenseAttributes checkSerial(String serialNumber, IDLFFactory dlfFactory);

    /**
     * @return the checker's persistent state (evaluation start dates), to be stored by the caller
     */
    String getState();

    /**
     * @return true when the state changed during the last checks and must be stored again
     */
    boolean isDirty();
}
