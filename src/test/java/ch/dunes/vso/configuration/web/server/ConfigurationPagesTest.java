package ch.dunes.vso.configuration.web.server;

import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.commons.login.AdvancedCredential;

import com.vmware.o11n.service.RunningServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration pages started as the README does (ConfiguratorMain in a child JVM, working folder
 * <install>/configuration/bin, free port) on a fresh install of the post-installer (embedded
 * database): login through the realm over passwd.properties, the state of the database and the licence
 * pages' answers.
 */
public class ConfigurationPagesTest {

    private static Process pages;
    private static String base;
    private static CookieHandler previousCookies;

    @BeforeClass
    public static void start() throws Exception {
        File install = RunningServer.freshInstall();
        Properties users = new Properties();
        // The admin's entry holds the digest of "test-pw", which the login realm checks against.
        users.setProperty("admin", AdvancedCredential.digest("test-pw"));
        File passwd = new File(install, "configuration/conf/passwd.properties");
        // No error if the folder already exists.
        passwd.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(passwd);
        try {
            users.store(out, null);
        } finally {
            out.close();
        }
        File bin = new File(install, "configuration/bin");
        bin.mkdirs();
        // Port 0 makes the system pick a free port. It is closed again so the child process can
        // bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Only --add-* JVM options are passed on, so the child runs with the same module openings
        // as this JVM.
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (argument.startsWith("--add-")) {
                command.add(argument);
            }
        }
        command.addAll(Arrays.asList("-Dch.dunes.install-path=" + install, "-cp", System.getProperty("java.class.path"),
                ConfiguratorMain.class.getName(), String.valueOf(port)));
        File log = new File(install.getParentFile(), "pages.log");
        // The child runs in configuration/bin, as the README starts it. Its output and errors go
        // to pages.log beside the install.
        pages = new ProcessBuilder(command).directory(bin).redirectErrorStream(true).redirectOutput(log).start();
        // Polls the log every 300 ms for up to 120 s, and fails at once if the child process dies.
        long end = System.currentTimeMillis() + 120000L;
        while (!new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Configuration pages started")) {
            assertTrue("the pages did not start", pages.isAlive() && System.currentTimeMillis() < end);
            Thread.sleep(300);
        }
        // A cookie manager accepting all cookies keeps the login session across requests. The
        // previous handler is restored in stop().
        previousCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        base = "http://localhost:" + port + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        // Waits for the child process to end, so its port and files are released before the next
        // class runs.
        pages.destroyForcibly().waitFor();
        CookieHandler.setDefault(previousCookies);
    }

    @Test
    public void loginThenDatabaseValidAndLicencePagesOnTheEmbeddedDatabase() throws Exception {
        String page = request("general.action", null);
        // With no session, the protected page answers with the login form.
        assertTrue(page, page.contains("j_security_check"));
        page = request("j_security_check", "j_username=admin&j_password=wrong");
        assertTrue(page, page.contains("Login failed"));

        // The protected page is requested again before the right password is posted, so the form
        // login has a page to return to.
        request("general.action", null);
        page = request("j_security_check", "j_username=admin&j_password=test-pw");
        assertTrue(page, page.contains("General status") && page.contains("Licenses"));
        page = request("general.action?requestType=1", null);
        // All whitespace is removed before comparing, which is why the markup reads "spanclass".
        assertTrue(page, page.replaceAll("\\s+", "").contains("<td>Database</td><td><spanclass=\"state-ok\">Valid"));

        page = request("licensePlugin.action", null);
        assertTrue(page, page.contains("licensePluginSave") && !page.contains("Fix these configuration entries"));
        // With the embedded database, licence changes and removals are refused with a message and
        // not applied.
        page = request("licenseServerManualSave.action", "licenseMode=2&owner=test&serialNum="
                + URLEncoder.encode("NOT-A-SERIAL", "UTF-8"));
        assertTrue(page, page.contains("Licenses cannot be changed while the embedded database is used."));
        page = request("licenseServerRemove.action", "licenseMode=2&rowIndex=0");
        assertTrue(page, page.contains("Licenses cannot be removed while the embedded database is used."));
    }

    /** GET, or POST of the form data when given; redirects are followed. */
    private static String request(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // For codes 400 and above, the body is read from the error stream, since getInputStream
        // throws for them.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            in.close();
        }
    }
}
