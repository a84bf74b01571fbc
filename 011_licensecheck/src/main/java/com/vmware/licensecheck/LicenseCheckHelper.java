package com.vmware.licensecheck;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class LicenseCheckHelper {

    /**
     * validate the contents of the dlf against the embedded digests.
     * 
     * @param license
     *      the license object obtained from the dlf's text
     * @throws DLFException
     */
    public static void validateLicense(DormantLicense license)
            throws DLFException {

        // Checks run in a fixed order: the main hash must be present, then the main digest must
        // match, then the data digest.
        String hash = license.getHash();

        if (hash == null) {
            throw new DLFException(2L,"Corrupted Dormant License File");
        }
        
        String digestData = license.parseLicense();

        String encoding = license.getEncoding();
       
        if (!hashCompare(digestData,encoding,hash)) {
            throw new DLFException(2L,"Corrupted Dormant License File");
        }

        int options = DLFConstants.LICENSECHECK_OPTION_NONE;
        
        String optionsS = license.getOption();
        if (optionsS != null) {
            // A non-numeric option string throws NumberFormatException rather than DLFException.
            options = Integer.parseInt(optionsS);
        }
            
        String data = license.getData();
            
        if (data != null) {

            String dataHash = license.getDataHash();

            if (dataHash == null) {
                throw new DLFException(2L,"Corrupted Dormant License File");
            }

            // The data digest covers the data, a ':' and then the main hash, which ties the data
            // to this DLF. Changing either part invalidates it.
            data = data + ":";

            if (!hashCompare(data+license.getHash(),license.getEncoding(),dataHash)) {
                throw new DLFException(2L,"Corrupted Dormant License File");
            }

        } else {

            // The KVPAIR option requires data to be present, so missing data counts as corruption.
            if ((options & DLFConstants.LICENSECHECK_OPTION_KVPAIR) != 0) {
                throw new DLFException(2L,"Corrupted Dormant License File");
            }
            
        }

    }

    /**
     * hashes the input data using the "magic" dlf key and the sha-1 algorithm
     * then compares the result with the expected value; returns true if the
     * values match; false if not.
     * 
     */
    public static boolean hashCompare(String data, String encoding, String expectedDigest) {

        // Any hashing failure returns false, and callers report that as a corrupted file.
        Logger log = Logger.getLogger(LicenseCheckHelper.class);
        
        byte[] digest;

        try {
            digest = HashUtil.hash(data,encoding, DormantLicense.getSecret());
        } catch (NoSuchAlgorithmException e) {
            log.warn(e.getMessage());
            log.debug(e.getMessage(),e);
            return(false);
        } catch (UnsupportedEncodingException e) {
            log.warn(e.getMessage());
            log.debug(e.getMessage(),e);
            return(false);
        }

        String hashString = HashUtil.hashToFormatedString(digest);

        // This is an exact match against the lowercase dashed form, so an uppercase expected value
        // never matches. A null expectedDigest throws.
        if (expectedDigest.equals(hashString)) {
            return(true);
        } 

        return(false);
    }
}
