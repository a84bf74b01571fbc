package com.vmware.o11n.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;


/**
 * The start of the server and its checker: the directory (the demo one on a fresh install) and the
 * licence check, which ends the server when it refuses.
 */
public class ServerCheckerStartTest {

    /**
     * A fresh install by the post-installer (embedded database, licence "-": the evaluation entry),
     * then the server's own start, both in child processes: the licence check refuses the entry and
     * the server ends with exit code -1 (255).
     */
    @Test
    public void serverRefusesToStartWithoutAValidLicence() throws Exception {
        File folder = Files.createTempDirectory("server-start").toFile();
        File install = new File(folder, "install");
        install.mkdirs();
        // The URL points at the install's own file database, so the count below reads what the
        // post-installer wrote there.
        String url = "jdbc:hsqldb:file:" + new File(install, "app-server/data/internal.hsqldb").getAbsolutePath();
        File properties = new File(folder, "install.properties");
        OutputStream out = new FileOutputStream(properties);
        try {
            // ISO-8859-1 is the encoding that Properties.load(InputStream) reads.
            out.write(("Upgrade_or_Fresh_install_Flag=fresh\nJDBC_URL=" + url
                    + "\nVC_Database_User_Name=SA\nCustomer_information=Test#Test Company\n").getBytes("ISO-8859-1"));
        } finally {
            out.close();
        }

        Result installer = run(install, "com.vmware.o11n.configuration.postinstaller.PostInstallerMain",
                "-f", properties.getPath(), "-", "-", "-");
        assertEquals(installer.output, 0, installer.exitCode);
        assertTrue(installer.output, installer.output.contains("LicenseConfiguration...")
                && !installer.output.contains("Action FAIL"));
        // With ";shutdown=true", HSQLDB closes the file database once this connection closes, so
        // the server's child process can open it next.
        assertEquals(1, count(url + ";shutdown=true",
                "select count(*) from vmo_licenseitem where licensetarget = 'vCO server'"));

        // Port 0 asks for any free port, so a busy port cannot end the start early.
        Result server = run(install, "com.vmware.o11n.service.spring.bootstrap.ServerMain", "-Do11n.http.port=0");
        assertEquals(server.output, 255, server.exitCode);
        assertTrue(server.output, server.output.contains("LDAP Center started in Demo mode"));
        assertTrue(server.output, server.output.contains("ServerChecker - Invalid Serial Number Format"));
        assertTrue(server.output, server.output.contains("An essential server component is missing or invalid, the server will be shutdown"));
        // The refusal must come before the components are reported valid.
        assertFalse(server.output, server.output.contains("Server components are valid."));
    }

    /**
     * A count(*) query always answers exactly one row, so the first column of the first row is the
     * whole result.
     */
    private static int count(String url, String query) throws Exception {
        Connection connection = DriverManager.getConnection(url, "SA", "");
        try {
            ResultSet rs = connection.createStatement().executeQuery(query);
            rs.next();
            return rs.getInt(1);
        } finally {
            connection.close();
        }
    }

    /** Runs a main class of the project in a child JVM (RunningServer.start); its output goes beside the install. */
    private static Result run(File install, String mainClass, String... args) throws Exception {
        // The log is named after the simple class name, for example ServerMain.log, so the
        // installer and the server write separate logs.
        File log = new File(install.getParentFile(), mainClass.substring(mainClass.lastIndexOf('.') + 1) + ".log");
        Process process = RunningServer.start(install, log, false, mainClass, args);
        // A child still running after 3 minutes is killed before the test fails, so it cannot
        // outlive the test, and its log goes into the failure message.
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            process.destroyForcibly();
            fail(mainClass + " did not end: " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        }
        // The log is read only after the exit, so the assertions see all of the output.
        return new Result(process.exitValue(), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    private static final class Result {
        final int exitCode;
        final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }
}
