/*
 * Names the Properties keys a DLF is read by, the separator for field lists and the option bit
 * flags, each flag a distinct power of two so they can be combined with |.
 */
package com.vmware.licensecheck;

public  class DLFConstants {

	/**
	 * StartFields holds the comma-separated key list that DormantLicense.parseLicense expands into
	 * its output string.
	 */
	public static final String DLF_START_FIELDS = "StartFields";
	public static final String DLF_COPYRIGHT = "Cpt";
	public static final String DLF_PRODUCT_ID = "ProductID";
	public static final String DLF_LICENSE_VERSION = "LicenseVersion";
	public static final String DLF_LICENSE_TYPE = "LicenseType";
	public static final String DLF_EPOCH = "Epoch";
	public static final String DLF_LICENSE_EDITION = "LicenseEdition";
	public static final String DLF_OPTION = "Option";
	public static final String DLF_DATA = "Data";
	public static final String DLF_DATA_HASH = "DataHash";
	public static final String DLF_HASH = "Hash";
	public static final String DLF_HASH2 = "Hash2";
	
	
	
	public static final String DLF_FIELD_CONTENT_SEPARATOR = ",";
	public static final String DLF_FIELD_EXT_ENABLE = "enable";
	public static final String DLF_FIELD_EXT_ADDON = "addon";
	
	/**
	 * Not present in a DLF itself: DLFReader and DLFZipInputStreamReader add it to record the file
	 * or entry name, and DLFAbstractFactory logs it when a license fails.
	 */
	public static final String _PATH = "_path";
	
	//flags to check options
	/// none option
	public static int LICENSECHECK_OPTION_NONE = 0;
	/// 1 for dlf
	public static int LICENSECHECK_OPTION_KVPAIR = 0x1;
	/// 2 for uc
	public static int LICENSECHECK_OPTION_25CHAR = 0x2;
	// 4 for reserve
	public static int LICENSECHECK_OPTION_RESERVED = 0x4;
	/// hash2 option
	public static int LICENSECHECK_OPTION_HASH2	= 0x8;	
	/// float mode
	public static int LICENSECHECK_OPTION_FLOAT = 0x10;

}
