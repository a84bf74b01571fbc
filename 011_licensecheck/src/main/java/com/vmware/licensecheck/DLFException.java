package com.vmware.licensecheck;

/**
 * Exception thrown by DLF Parser when an error occur
 *
 */
public class DLFException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * transient has no effect on static fields. Only errorCode and licAttr are instance state.
	 */
	public final static transient long ERRORCODE_UNKNOWN = 0L;
	public final static transient long ERRORCODE_INVALID_PATH = 1L;
	public final static transient long ERRORCODE_CORRUPTED = 2L;
	public final static transient long ERRORCODE_NO_DLF = 3L;
	public final static transient long ERRORCODE_EXPIRED = 4L;
	public final static transient long ERRORCODE_UNREADABLE_PROPERTIES = 5L;
	
	/**
	 * Long value to identity errorType 
	 */
	private long errorCode = ERRORCODE_UNKNOWN;

	/**
	 * Instantiates a new DLF exception with errorcode
	 */
	public DLFException(long errorCode) {
		super();
		this.errorCode = errorCode;
	}
	
	/**
	 * Instantiates a new DLF exception.
	 */
	public DLFException(long errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}


	/**
	 * Instantiates a new DLF exception.
	 */
	public DLFException(String message) {
		super(message);
		errorCode = ERRORCODE_UNKNOWN;
	}

	/**
	 * Instantiates a new DLF exception.
	 */
	public DLFException(String message, Throwable t) {
		super(message, t);
		errorCode = ERRORCODE_UNKNOWN;
	}

	/**
	 * Instantiates a new DLF exception.
	 */
	public DLFException(Throwable t) {
		// errorCode keeps its default ERRORCODE_UNKNOWN here.
		super(t);
	}
	
	/**
	 * Carries the attributes of the license that failed, so the handler can report which one it
	 * was.
	 */
	public DLFException(long errorCode,LicenseAttributes licenseAttributes )
	{
		super();
		this.errorCode = errorCode;
		//attached license attributes to retrieve productID and license key
		this.licAttr = licenseAttributes;
	}
	

	/**
	 * Get errorcode
	 * @return
	 */
	public long getErrorCode() {
		return errorCode;
	}

	/**
	 * 
	 * @return license attributes saved if any on error returned
	 */
	public LicenseAttributes getLicenseAttributes() {
		return licAttr;
	}
	
	/**
	 * License attributes object to attach
	 */
	private LicenseAttributes licAttr;
	
	
	
	@Override
	public String toString() {
		// Appends the code so logs show the error category even with no message.
		return super.toString() +  " - ErrorCode:" + errorCode;
	}
	
	

}
