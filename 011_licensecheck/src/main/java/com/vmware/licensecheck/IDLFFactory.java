/*
 * Supplies the dormant license list a serial number is matched against.
 */
package com.vmware.licensecheck;

import java.util.Vector;

public interface IDLFFactory {
    public Vector<DormantLicense> getDLFList() throws DLFException;
}
