package com.vmware.licensecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The dormant licence file readers: locations, zips, corrupted files and expiry dates. */
public class DLFReadersTest {

    /**
     * Lists its fields and carries a hash, yet the readers refuse it as corrupted; every test
     * below relies on that refusal.
     */
    private static final String CORRUPTED = "StartFields=ProductID,LicenseVersion\nProductID=p\nLicenseVersion=1\nHash=00-11\n";

    @Test
    public void malformedLocationsAreInvalidPaths() throws Exception {
        // A null location, one with no scheme and one with an unknown scheme are all refused by
        // the constructor itself, before any listing.
        assertCode(DLFException.ERRORCODE_INVALID_PATH, null);
        assertCode(DLFException.ERRORCODE_INVALID_PATH, "/opt/licenses");
        assertCode(DLFException.ERRORCODE_INVALID_PATH, "http://localhost/licenses");
    }

    @Test
    public void missingFileAndDirectoryAreInvalidPaths() throws Exception {
        File dir = Files.createTempDirectory("dlf").toFile();
        assertList(DLFException.ERRORCODE_INVALID_PATH, "file://" + new File(dir, "missing.dlf"));
        assertList(DLFException.ERRORCODE_INVALID_PATH, "dir://" + new File(dir, "missing"));
        assertList(DLFException.ERRORCODE_INVALID_PATH, "file://" + dir);
    }

    @Test
    public void directoryWithOnlyCorruptedLicensesHasNoDlf() throws Exception {
        File dir = Files.createTempDirectory("dlf").toFile();
        // An empty folder gives NO_DLF, not INVALID_PATH.
        assertList(DLFException.ERRORCODE_NO_DLF, "dir://" + dir);
        write(new File(dir, "license-1.dlf"), CORRUPTED);
        write(new File(dir, "license-2.dlf"), "ProductID=p\n");
        // Corrupted files are skipped rather than failing the listing, under both the dir and dirs
        // schemes, so the result is still NO_DLF.
        assertList(DLFException.ERRORCODE_NO_DLF, "dir://" + dir);
        assertList(DLFException.ERRORCODE_NO_DLF, "dirs://" + dir);
    }

    @Test
    public void zipLocationMustBeAZipAndCorruptedEntriesAreSkipped() throws Exception {
        File dir = Files.createTempDirectory("dlf").toFile();
        // The .zip name is not enough: a text file under it is an invalid path, the same as a
        // missing zip.
        File notZip = write(new File(dir, "plain.zip"), CORRUPTED);
        assertList(DLFException.ERRORCODE_INVALID_PATH, "zip://" + notZip);
        assertList(DLFException.ERRORCODE_INVALID_PATH, "zip://" + new File(dir, "missing.zip"));

        File zip = new File(dir, "dlfs.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("conf/vco-license.dlf"));
        out.write(CORRUPTED.getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        // The corrupted entry is skipped, leaving no licence, so the error is NO_DLF and not
        // CORRUPTED.
        assertList(DLFException.ERRORCODE_NO_DLF, "zip://" + zip);
    }

    @Test
    public void fileFactoryRefusesACorruptedLicenseFile() throws Exception {
        File file = write(Files.createTempFile("license", ".dlf").toFile(), CORRUPTED);
        try {
            // Given a single file, the file factory reports CORRUPTED instead of skipping it as
            // the folder and zip readers do.
            new DLFFileFactory(file.getPath()).getDLFList();
            fail("a corrupted DLF was accepted");
        } catch (DLFException e) {
            assertEquals(DLFException.ERRORCODE_CORRUPTED, e.getErrorCode());
        }
    }

    @Test
    public void parseLicenseExpandsNestedFieldLists() throws Exception {
        Properties props = new Properties();
        // The space after the comma is tolerated. Field1 names another list, which is expanded in
        // place, giving ProductID, Epoch, LicenseType, joined with ':'.
        props.setProperty("StartFields", "ProductID, Field1");
        props.setProperty("Field1", "Epoch,Field2");
        props.setProperty("Field2", "LicenseType");
        props.setProperty("ProductID", "p");
        props.setProperty("Epoch", "2020-01-01");
        props.setProperty("LicenseType", "eval");
        assertEquals("p:2020-01-01:eval", new DormantLicense(props, "UTF-8").parseLicense());
        // Field1 now refers to a list that does not exist, and that is reported as corruption.
        props.remove("Field2");
        try {
            new DormantLicense(props, "UTF-8").parseLicense();
            fail("a missing field list was accepted");
        } catch (DLFException e) {
            assertEquals(DLFException.ERRORCODE_CORRUPTED, e.getErrorCode());
        }
    }

    @Test
    public void expirationDateCountsThirtyDayPeriodsFromTheIssueDate() throws Exception {
        // Zero periods means no expiry at all: null, which hasExpired treats as not expired.
        assertNull(ExpirationDateHelper.getExpirationDate("2020-01-01", 10, 0));
        // 10 days plus 2 periods of 30 days is 70 days; from 2020-01-01 across the leap day that
        // is 11 March.
        Calendar expiry = ExpirationDateHelper.getExpirationDate("2020-01-01", 10, 2);
        assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 11).getTime(), expiry.getTime());
        // Any date already past counts as expired.
        assertTrue(ExpirationDateHelper.hasExpired(expiry));
        assertFalse(ExpirationDateHelper.hasExpired(null));
        try {
            // An epoch not written as yyyy-MM-dd fails with UNKNOWN, not CORRUPTED.
            ExpirationDateHelper.getExpirationDate("01/01/2020", 0, 1);
            fail("a malformed epoch was accepted");
        } catch (DLFException e) {
            assertEquals(DLFException.ERRORCODE_UNKNOWN, e.getErrorCode());
        }
    }

    /**
     * The failure must come from the constructor alone.
     */
    private static void assertCode(long code, String location) {
        try {
            new DLFPathFactory(location, null, null);
            fail(location + " was accepted");
        } catch (DLFException e) {
            // The location serves as the message, so a failure names the case; for the null case
            // the message is null.
            assertEquals(location, code, e.getErrorCode());
        }
    }

    /**
     * A failure is accepted from either the constructor or the listing.
     */
    private static void assertList(long code, String location) throws Exception {
        try {
            new DLFPathFactory(location, null, null).getDLFList();
            fail(location + " gave DLFs");
        } catch (DLFException e) {
            assertEquals(location, code, e.getErrorCode());
        }
    }

    private static File write(File file, String content) throws Exception {
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }
}
