package com.vmware.o11n.licensing;

/**
 * Unchecked form of the licensing library's DLF error: carries the library's error code and, when
 * known, the attributes of the license that failed.
 */
public class DLFException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final long errorCode;

    private final LicenseAttributes licenseAttributes;

    public DLFException(String message) {
        this(message, null, null, 0L);
    }

    public DLFException(String message, long errorCode) {
        this(message, null, null, errorCode);
    }

    public DLFException(String message, Throwable cause, LicenseAttributes licenseAttributes, long errorCode) {
        super(message, cause);
        this.licenseAttributes = licenseAttributes;
        this.errorCode = errorCode;
    }

    /**
     * @return the library error code (0 unknown, 1 invalid path, 2 corrupted, 3 no DLF, 4 expired,
     *         5 unreadable properties)
     */
    public long getErrorCode() {
        return errorCode;
    }

    public LicenseAttributes getLicenseAttributes() {
        return licenseAttributes;
    }

    @Override
    public String toString() {
        return super.toString() + " - ErrorCode:" + errorCode;
    }
}
