package com.vmware.o11n.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;

import org.junit.Test;

/** The licence wrapping: the library's refusals come out as this package's exceptions. */
public class LicenseWrappingTest {

    private final LicensingFactory factory = LicensingFactory.getInstance();

    @Test
    public void malformedSerialIsRefusedAsSerialNumException() throws Exception {
        IDLFFactory dlfs = factory.getDlfFactory(Files.createTempDirectory("dlf").toString());
        try {
            factory.getLicenseChecker().checkSerial("ABCD-1234", dlfs);
            fail("a malformed serial was accepted");
        } catch (SerialNumException e) {
            assertTrue(e.getCause() instanceof com.vmware.licensecheck.SerialNumException);
        }
    }

    @Test
    public void unknownSerialWithoutDlfIsRefusedWithTheLibraryErrorCode() throws Exception {
        IDLFFactory dlfs = factory.getDlfFactory(Files.createTempDirectory("dlf").toString());
        try {
            factory.getLicenseChecker(null).checkSerial("00000-00000-00000-00000-00000", dlfs);
            fail("a serial without DLF was accepted");
        } catch (DLFException e) {
            assertEquals(com.vmware.licensecheck.DLFException.ERRORCODE_NO_DLF, e.getErrorCode());
            assertTrue(e.getCause() instanceof com.vmware.licensecheck.DLFException);
        }
    }
}
