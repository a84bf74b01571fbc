package com.vmware.o11n.licensing;

/**
 * Source of dormant license files (DLFs) a serial number is checked against. Instances come from
 * {@link LicensingFactory#getDlfFactory(String)} and are only passed back to an
 * {@link ILicenseChecker}.
 */
public interface IDLFFactory {
}
