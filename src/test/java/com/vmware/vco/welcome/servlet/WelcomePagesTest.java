package com.vmware.vco.welcome.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vmware.o11n.service.RunningServer;

/** The welcome pages, served by the server's own start from zips in the install folder's downloads. */
public class WelcomePagesTest {

    private static RunningServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The zips must be in downloads before the server is built, because the server reads them
        // at its start.
        File install = RunningServer.freshInstall();
        File downloads = new File(install, "downloads");
        downloads.mkdirs();
        // The zip name without ".zip" becomes the URL folder: vco-client-install/client-64bit.exe,
        // and /vco/client/ for client.zip.
        zip(new File(downloads, "vco-client-install.zip"), "client-64bit.exe", "client-32bit.bin");
        zip(new File(downloads, "client.zip"), "client.jar", "notes.txt");
        server = new RunningServer(install);
    }

    @AfterClass
    public static void stop() throws Exception {
        // One server serves all tests of the class and is stopped once at the end.
        server.stop();
    }

    @Test
    public void welcomePageListsPackagesByPlatform() throws Exception {
        String page = server.get("/vco/", null).text();
        // The platform label is expected to follow the entry name: "64bit" with .exe gives Windows
        // 64-bit, and "32bit" with .bin gives Linux 32-bit.
        assertTrue(page, page.contains("vco-client-install/client-64bit.exe\">client-64bit.exe</a> Windows 64-bit"));
        assertTrue(page, page.contains("client-32bit.bin</a> Linux 32-bit"));
    }

    @Test
    public void resourceServletServesZipEntriesAndAnswers404ForMissingOnes() throws Exception {
        assertEquals("content of notes.txt", server.get("/vco/client/notes.txt", null).text());
        assertEquals(404, server.get("/vco/client/missing.txt", null).status);
        String jnlp = server.get("/vco/client.jnlp", null).text();
        assertTrue(jnlp, jnlp.contains("<jar href=\"client.jar\"/>"));
    }

    private static void zip(File file, String... names) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            // Each entry holds "content of " plus its name, which the 404 test compares against.
            out.write(("content of " + name).getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }
}
