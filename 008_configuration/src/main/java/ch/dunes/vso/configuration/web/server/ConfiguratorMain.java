package ch.dunes.vso.configuration.web.server;

import ch.dunes.vso.configuration.web.commons.ForcePasswordChangeInterceptor;
import ch.dunes.vso.configuration.web.commons.login.AdvancedCredential;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the configuration pages: an embedded servlet container serving the configurator web app at
 * the root path, with a login realm over {@code <install>/configuration/conf/passwd.properties}.
 * <p>
 * Settings (system properties): {@code configurator.http.port} (default 8281; a first argument
 * overrides it),
 * {@code ch.dunes.install-path} (default ./install), {@code configurator.webapp} (the web app folder,
 * default 008_configuration/src/main/webapp of the project whose target/classes hold this class).
 * The pages open the embedded database at ../../app-server/data/internal.hsqldb of the working folder
 * (DB_HSQLDB), so they are started in a folder two levels below the install folder, such as
 * {@code <install>/configuration/bin}.
 */
public class ConfiguratorMain {
    private static final Logger log = LoggerFactory.getLogger(ConfiguratorMain.class);

    public static void main(String[] args) throws Exception {
        // A first argument that is not a number ends start-up with NumberFormatException.
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("configurator.http.port", "8281"));
        File installPath = new File(System.getProperty("ch.dunes.install-path", "install")).getAbsoluteFile();
        // projectWebapp() runs even when configurator.webapp is set, as it computes the default
        // argument.
        File webapp = new File(System.getProperty("configurator.webapp", projectWebapp())).getAbsoluteFile();
        // await blocks the main thread until the server is shut down.
        start(port, installPath, webapp).getServer().await();
    }

    private static String projectWebapp() throws Exception {
        // The code source is taken as target/classes. Two levels up is the project folder that
        // holds 008_configuration.
        File classes = new File(ConfiguratorMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return new File(classes.getParentFile().getParentFile(), "008_configuration/src/main/webapp").getPath();
    }

    /**
     * Starts the container with the configurator web app; the pages read the install path from the
     * system property ch.dunes.install-path. A missing password file is made with the default login,
     * which the pages force to change on first use.
     */
    public static Tomcat start(int port, File installPath, File webapp) throws Exception {
        // This is set before the web app starts, since the pages read the install path from this
        // property.
        System.setProperty("ch.dunes.install-path", installPath.getPath());
        // The file is made before the container starts, so the realm finds a login on the first
        // start.
        createPasswordFileIfMissing(new File(installPath, "configuration/conf/passwd.properties"));
        new File(installPath, "configuration/logs").mkdirs();

        Tomcat tomcat = new Tomcat();
        tomcat.setPort(port);
        // The container's work files go under the install folder, not the working folder.
        tomcat.setBaseDir(new File(installPath, "configuration/work").getPath());
        // An empty context path serves the web app at the root.
        Context context = tomcat.addWebapp("", webapp.getAbsolutePath());
        // Classes of the web app can load classes from this launcher's class path.
        context.setParentClassLoader(ConfiguratorMain.class.getClassLoader());
        context.setRealm(new PasswdFileRealm());
        tomcat.start();
        log.info("Configuration pages started on port {} (install path {})", port, installPath);
        return tomcat;
    }

    private static void createPasswordFileIfMissing(File passwd) throws IOException {
        // An existing file is never overwritten, so changed passwords survive restarts.
        if (passwd.exists()) {
            return;
        }
        passwd.getParentFile().mkdirs();
        Properties users = new Properties();
        // Only the digest of the default password is written to the file.
        users.setProperty(ForcePasswordChangeInterceptor.DEFAULT_USER,
                AdvancedCredential.digest(ForcePasswordChangeInterceptor.DEFAULT_PASSWORD));
        OutputStream out = new FileOutputStream(passwd);
        try {
            users.store(out, "Configuration pages users");
        } finally {
            out.close();
        }
        log.info("Created {} with the default login; the pages ask to change its password", passwd);
    }
}
