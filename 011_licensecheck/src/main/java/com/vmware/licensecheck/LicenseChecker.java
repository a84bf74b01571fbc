/*
 * Matches a serial number against a list of dormant licenses and returns the merged attributes of
 * the first match. The serial is normalized, syntax-checked and decoded once. It is then compared
 * with each license's hash, falling back to a second hash when that license's option enables it.
 * One LicenseHandle per checker is passed into each match, where floating evaluations record their
 * first-use date; its state can be seeded through the constructor and read back.
 */
package com.vmware.licensecheck;

public class LicenseChecker implements ILicenseChecker {

    private LicenseHandle _handle;
    
    public LicenseChecker() {
        _handle = new LicenseHandle();
    }
    
    public LicenseChecker(String state) {
        _handle = new LicenseHandle();
        if (state != null) {
            _handle.setState(state);
        }
    }
    
    public boolean isDirty() {
        return(_handle.isDirty());
    }
    
    public String getState() {
        return(_handle.getState());
    }
    
    public LicenseHandle getHandle() {
        return(_handle);
    }
    
    public LicenseAttributes checkSerial(String serialNumber, IDLFFactory dlfFactory)
            throws DLFException, SerialNumException {

        serialNumber = SerialNumChecker.formatSerial(serialNumber);

        if (SerialNumChecker.checkSerialNumberSyntax(serialNumber)) {

            SerialNumber sn = SerialNumChecker.serialDecode(serialNumber);

            // List order decides which license wins when more than one matches.
            for (DormantLicense dlf : dlfFactory.getDLFList()) {
                LicenseAttributes attributes = LicenseAttributesFactory.createLicenseAttributes(dlf);

                boolean checkValidDlfWithSN = SerialNumChecker.checkValidDlfWithSN(sn,dlf.getHash());
                if (!checkValidDlfWithSN) {

                    if ((attributes.getOption() & DLFConstants.LICENSECHECK_OPTION_HASH2) != 0) {
                        String hash2 = dlf.getHash2();
                        if (hash2 != null) {
                            checkValidDlfWithSN = SerialNumChecker.checkValidDlfWithSN(sn, hash2);
                        }
                    }
                    
                }

                if (checkValidDlfWithSN) {

                    // This must run before getExpirationDate, which reads the issue and expiration
                    // copied from the serial here.
                    attributes.addSerialAttributes(sn.getAtts(),_handle);

                    // A lifetime license has no date, and hasExpired(null) is false; an expired
                    // one throws code 4 carrying the attributes.
                    if (ExpirationDateHelper.hasExpired(attributes.getExpirationDate())) {
                    	throw (new DLFException(4L,attributes));
                    }

                    return(attributes);
                }

            }

        } else {
        	throw (new SerialNumException("Invalid Serial Number Format"));
        }

        // Reached when no license matches, including an empty list.
        throw(new SerialNumException("Invalid serial number: no dormant license file corresponding to the serial number"));

    }

    /**
     * checks the serial number against the dormant license files found under
     * the given root path.
     * 
     * @returns
     *   on successful completion, returns a LicenseAttributes object which has all
     *   of the fields required by client software packages.
     * @throws DLFException
     * @throws SerialNumException 
     */
    public synchronized LicenseAttributes checkSerial(String serialNumber, String productName, String majorVersion, String rootPath)
            throws DLFException, SerialNumException {

        return(checkSerial(serialNumber, new DLFPathFactory(rootPath,productName,majorVersion)));

    }

}
