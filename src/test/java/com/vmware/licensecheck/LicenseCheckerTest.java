package com.vmware.licensecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

public class LicenseCheckerTest {

    @Test
    public void checkSerialRefusesMalformedSerial() throws Exception {
        LicenseChecker checker = new LicenseChecker();
        try {
            // An empty licence list is enough here. The serial is refused for its format, and the
            // message text is matched exactly.
            checker.checkSerial("ABCD-1234", new DLFListFactory(new Vector<DormantLicense>()));
            fail("a malformed serial was accepted");
        } catch (SerialNumException e) {
            assertEquals("Invalid Serial Number Format", e.getMessage());
        }
    }
}
