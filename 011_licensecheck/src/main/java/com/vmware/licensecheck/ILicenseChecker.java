package com.vmware.licensecheck;

/**
 * consumers of the licensecheck class will generally invoke this interface and
 * supply each of the four arguments
 * 
 */
public interface ILicenseChecker {

    public LicenseAttributes checkSerial(String serialNumber,
            String productName, String majorVersion, String rootPath)
            throws DLFException, SerialNumException;

    /**
     * Throws SerialNumException when the serial is malformed or no supplied license matches it.
     */
    public LicenseAttributes checkSerial(String serialNumber,
            IDLFFactory dlfFactory) throws DLFException, SerialNumException;

}
