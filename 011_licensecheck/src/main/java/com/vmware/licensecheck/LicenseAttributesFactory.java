/*
 * Builds a LicenseAttributes from a DormantLicense by copying its fields. It also parses the
 * license's data string into key/value extended attributes and, if set, its option number.
 * Serial-number fields stay unset until addSerialAttributes fills them.
 */
package com.vmware.licensecheck;

import java.util.HashMap;

public class LicenseAttributesFactory {

	   public static LicenseAttributes createLicenseAttributes(DormantLicense dlf)
		throws DLFException {
	        
	        LicenseAttributes attributes = new LicenseAttributes();
	        
            attributes.setHash(dlf.getHash());
            attributes.setData(dlf.getData());
            attributes.setDataHash(dlf.getDataHash());
            
            attributes.setEpoch(dlf.getEpoch());
            
            // Without data, extended attributes stay null, so getEnabledFeatures and
            // getAddonFeatures return null.
            if (dlf.getData() != null) {
                attributes.setExtendedAttributes(createExtendedAttributes(dlf.getData()));
            }
        
            attributes.setLicenseEdition(dlf.getLicenseEdition());
            attributes.setLicenseType(dlf.getLicenseType());
    
            attributes.setProductName(dlf.getProductId());
            attributes.setLicenseVersion(dlf.getLicenseVersion());
            
            attributes.setPath(dlf.getPath());
            
            if (dlf.getOption() != null) {
                // setOption uses Integer.parseInt, so a non-numeric option throws
                // NumberFormatException rather than DLFException.
                attributes.setOption(dlf.getOption());
            }
    
	        return(attributes);
	    }

	   private static HashMap<String, String> createExtendedAttributes(String data) throws DLFException {

	        HashMap<String, String> extendedAttributes = new HashMap<String, String>();
	        
	        if (data == null) {
                throw new DLFException(5L, "Cannot read Extended Attributes from Dormant License File");
            }
	        
            // The format is key=value pairs split by ";", e.g. "enable=a,b;addon=c" maps enable to
            // "a,b"; an entry like "x" or "x=" throws, a trailing ";" is dropped by split, and a
            // repeated key keeps its last value.
            String[] options = data.split(";");
            for (int i = 0; i < options.length; i++) {
                String[] opts = options[i].split("=");
    
                if (opts == null || opts.length != 2) {
                    throw new DLFException(5L, "Cannot read options from Dormant License File");
                }
                    
                extendedAttributes.put(opts[0], opts[1]);
            }
	        
	        return(extendedAttributes);
	    }
}
