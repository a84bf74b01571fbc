package com.vmware.vco.welcome.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vmware.o11n.service.spring.bootstrap.ServerMain;

/** The welcome pages, served by the server's own start from zips in the install folder's downloads. */
public class WelcomePagesTest {

    private static Tomcat tomcat;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        File downloads = new File(install, "downloads");
        downloads.mkdirs();
        zip(new File(downloads, "vco-client-install.zip"), "client-64bit.exe", "client-32bit.bin");
        zip(new File(downloads, "client.zip"), "client.jar", "notes.txt");
        tomcat = ServerMain.start(0, install, new File("023_servlet/src/main/webapp"));
        base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/vco/";
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    public void welcomePageListsPackagesByPlatform() throws Exception {
        String page = get("");
        assertTrue(page, page.contains("vco-client-install/client-64bit.exe\">client-64bit.exe</a> Windows 64-bit"));
        assertTrue(page, page.contains("client-32bit.bin</a> Linux 32-bit"));
    }

    @Test
    public void resourceServletServesZipEntriesAndAnswers404ForMissingOnes() throws Exception {
        assertEquals("content of notes.txt", get("client/notes.txt"));
        HttpURLConnection missing = (HttpURLConnection) new URL(base + "client/missing.txt").openConnection();
        assertEquals(404, missing.getResponseCode());
    }

    @Test
    public void jnlpListsTheClientJars() throws Exception {
        String jnlp = get("client.jnlp");
        assertTrue(jnlp, jnlp.contains("<jar href=\"client.jar\"/>"));
    }

    private static String get(String path) throws Exception {
        InputStream in = new URL(base + path).openStream();
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void zip(File file, String... names) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(("content of " + name).getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }
}
