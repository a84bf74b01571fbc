package com.vmware.o11n.service.licensecheck.vc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import ch.dunes.util.ServerModeCheckerException;

/** The licence check against the licence server named in license.xml: it refuses whenever the check cannot pass. */
public class VcLicenseCheckTest {

    /**
     * The second test sets this property; clearing it keeps it out of the other tests run in the
     * same JVM.
     */
    @After
    public void clearInstallPath() {
        System.clearProperty("ch.dunes.install-path");
    }

    @Test
    public void missingLicenseFileIsRefused() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        try {
            new LicenseHelper(install.getPath()).checkLicense();
            fail("a missing license.xml passed");
        } catch (ServerModeCheckerException e) {
            // Only the two ends of the message are checked, because the temporary folder's path
            // lies between them.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to read ") && e.getMessage().endsWith("license.xml"));
        }
    }

    @Test
    public void licenseServerThatRefusesTheLoginFailsTheCheck() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        File conf = new File(install, "app-server/conf");
        conf.mkdirs();
        // The port was free and is closed before the check, so nothing answers at the URL; the
        // check must still refuse with "Login failed".
        ServerSocket socket = new ServerSocket(0);
        String url = "https://localhost:" + socket.getLocalPort() + "/sdk";
        socket.close();
        new LicenseXmlWriter(url, "admin", "secret").saveToFile(new File(conf, "license.xml"));
        System.setProperty("ch.dunes.install-path", install.getPath());
        try {
            new LicenseHelper(install.getPath()).checkLicense();
            fail("a refusing licence server passed the check");
        } catch (ServerModeCheckerException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Login failed, "));
        }
    }
}
