package com.vmware.o11n.model.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.ServerModeCheckerException;

import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;
import com.vmware.o11n.service.licensecheck.vc.LicenseXmlWriter;

/** The server's licence check and its license.xml file (writer and loader). */
public class LicenseCheckAndFileTest {

    @Test
    public void checkLicenseRefusesAnUnknownSerialAndWritesNoStamp() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        File dlfs = Files.createTempDirectory("dlf").toFile();
        String old = System.setProperty("ch.dunes.install-path", install.getPath());
        try {
            new VMOLicenseChecker(dlfs.getPath()).checkLicense("00000-00000-00000-00000-00000");
            fail("an unknown serial was accepted");
        } catch (DLFException e) {
            assertEquals(3L, e.getErrorCode());
        } finally {
            if (old == null) {
                System.clearProperty("ch.dunes.install-path");
            } else {
                System.setProperty("ch.dunes.install-path", old);
            }
        }
        assertFalse(new File(install, "app-server").exists());
    }

    @Test
    public void storedServerLicenseMustExistAndBeWellFormed() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        final List<LicenseElement> stored = new ArrayList<LicenseElement>();
        DBLicenseWarden warden = new DBLicenseWarden() {
            public Collection<LicenseElement> getLicenseElementsForTarget(String target) {
                return "vCO server".equals(target) ? stored : null;
            }

            public boolean insertLicenseElement(LicenseElement element) {
                return false;
            }
        };
        System.setProperty("ch.dunes.install-path", install.getPath());
        try {
            assertRefused("No vCO License available", new LicenseHelper(warden, install.getPath()));
            LicenseElement element = new LicenseElement();
            element.setLicenseString("ABCD-1234");
            stored.add(element);
            assertRefused("Invalid Serial Number Format", new LicenseHelper(warden, install.getPath()));
        } finally {
            System.clearProperty("ch.dunes.install-path");
        }
    }

    @Test
    public void writtenLicenseFileReadsBackEscapedAndLoaderResetsBetweenFiles() throws Exception {
        LicenseXmlLoader loader = new LicenseXmlLoader();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new LicenseXmlWriter("https://localhost:443/sdk?a=1&b=<2>", "admin", "p\"w'd").saveToStream(out);
        assertEquals(0, loader.parseFromInputStream(new ByteArrayInputStream(out.toByteArray()), "UTF-8"));
        assertTrue(loader.isVcLicense());
        assertEquals("https://localhost:443/sdk?a=1&b=<2>", loader.getUrl());
        assertEquals("admin", loader.getUsername());
        assertEquals("p\"w'd", loader.getPassword());

        String xml = new LicenseXmlWriter(false, "https://localhost/sdk", null, null).getXmlString();
        assertFalse(xml, xml.contains("administrator-username"));
        assertEquals(0, loader.parseWithContent(xml));
        assertFalse(loader.isVcLicense());
        assertEquals("", loader.getUsername());
        assertEquals("", loader.getPassword());
    }

    private static void assertRefused(String message, LicenseHelper helper) {
        try {
            helper.checkLicense();
            fail("the licence check passed");
        } catch (ServerModeCheckerException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
