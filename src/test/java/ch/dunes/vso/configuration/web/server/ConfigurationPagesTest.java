package ch.dunes.vso.configuration.web.server;

import static org.junit.Assert.assertTrue;

import ch.dunes.vso.configuration.web.commons.login.AdvancedCredential;

import com.vmware.o11n.configuration.authentication.AuthenticationConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration pages started as the README does (ConfiguratorMain, free port, temp install folder):
 * login through the realm over passwd.properties, then the licence page's answer to a serial.
 */
public class ConfigurationPagesTest {

    private static Tomcat tomcat;
    private static String base;
    private static CookieHandler previousCookies;
    private static boolean ssoModeBefore;

    @BeforeClass
    public static void start() throws Exception {
        File install = Files.createTempDirectory("configurator").toFile();
        File conf = new File(install, "app-server/conf");
        conf.mkdirs();
        Properties datasource = new Properties();
        datasource.setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbc.JDBCDriver");
        datasource.setProperty("hibernate.connection.url", "jdbc:hsqldb:file:" + new File(install, "db/vmo").getPath());
        datasource.setProperty("hibernate.connection.username", "SA");
        store(datasource, new File(conf, "datasource.xml"), true);
        Properties users = new Properties();
        users.setProperty("admin", AdvancedCredential.digest("test-pw"));
        File passwd = new File(install, "configuration/conf/passwd.properties");
        passwd.getParentFile().mkdirs();
        store(users, passwd, false);

        ssoModeBefore = AuthenticationConfiguration.getModes().containsKey(AuthenticationConfiguration.MODE_SSO);
        previousCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        tomcat = ConfiguratorMain.start(0, install, new File("008_configuration/src/main/webapp"));
        base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
        CookieHandler.setDefault(previousCookies);
        // the pages turn the SSO mode on or off for the whole JVM; other tests expect it as it was
        if (!ssoModeBefore) {
            AuthenticationConfiguration.disableSsoSupport();
        }
    }

    @Test
    public void loginThenLicencePageRefusesTheSerial() throws Exception {
        String page = request("general.action", null);
        assertTrue(page, page.contains("j_security_check"));
        page = request("j_security_check", "j_username=admin&j_password=wrong");
        assertTrue(page, page.contains("Login failed"));

        request("general.action", null);
        page = request("j_security_check", "j_username=admin&j_password=test-pw");
        assertTrue(page, page.contains("General status") && page.contains("Licenses"));

        page = request("licenseServerManualSave.action", "licenseMode=2&owner=test&serialNum="
                + URLEncoder.encode("NOT-A-SERIAL", "UTF-8"));
        assertTrue(page, page.contains("Licenses cannot be changed while the embedded database is used."));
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
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void store(Properties props, File file, boolean xml) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            if (xml) {
                props.storeToXML(out, null);
            } else {
                props.store(out, null);
            }
        } finally {
            out.close();
        }
    }
}
