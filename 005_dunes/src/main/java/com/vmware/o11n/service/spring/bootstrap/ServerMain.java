package com.vmware.o11n.service.spring.bootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.util.StringUtils;

/**
 * Starts the server: an embedded servlet container serving the server web app at /vco. The web app's
 * web.xml starts the Spring context of the services, which sets itself in {@link Bootstrap}.
 * <p>
 * Settings (system properties): {@code o11n.http.port} (default 8280), {@code ch.dunes.install-path}
 * (default ./install), {@code o11n.webapp} (the web app folder, default ./023_servlet/src/main/webapp).
 * The server settings of {@code <install>/app-server/conf/vmo.properties} become system properties
 * (those not set on the command line), and so do the component registry settings of cafe.properties.
 * The Spring profiles of the sign-on and component registry modes follow from them. The naming context (JNDI) of the server is an in-memory one.
 */
public class ServerMain {
    private static final Logger log = LoggerFactory.getLogger(ServerMain.class);

    private static final String KEYSTORE_PASSWORD = "ch.dunes.keystore-password";

    private static final String AUTHENTICATION_PROVIDER = "ch.dunes.authentication.provider";
    private static final String LDAP_DEMO = "ch.dunes.ldap.demo";
    private static final String LDAP_ADMIN_GROUP = "ch.dunes.ldap.vso-admin-group";
    /** The administrators group of the demo directory (020's resource demo-ldap.xml). */
    private static final String DEMO_ADMIN_GROUP = "cn=admins,dc=demo";
    /** The settings of the other platform's component registry, read by CafeServicesIntegrationConfig and VCOServiceSpec. */
    private static final String[] CAFE_SETTINGS = { "vco.cafe.component-registry.url", "vco.cafe.service.registrationid",
            "vco.cafe.service.host" };

    public static void main(String[] args) throws Exception {
        // A non-numeric o11n.http.port fails here with NumberFormatException, before anything
        // starts.
        int port = Integer.parseInt(System.getProperty("o11n.http.port", "8280"));
        File installPath = new File(System.getProperty("ch.dunes.install-path", "install")).getAbsoluteFile();
        File webapp = new File(System.getProperty("o11n.webapp", "023_servlet/src/main/webapp")).getAbsoluteFile();
        // Blocks the main thread until the server is shut down.
        start(port, installPath, webapp).getServer().await();
    }

    /**
     * Starts the container with the server web app at /vco; the files read the install path from the
     * system property ch.dunes.install-path.
     */
    public static Tomcat start(int port, File installPath, File webapp) throws Exception {
        // Set first, so everything read below and in the web app sees this absolute path, even
        // when the path came from a default.
        System.setProperty("ch.dunes.install-path", installPath.getPath());
        new File(installPath, "downloads").mkdirs();
        // Each step only fills names still unset, so the order sets precedence: command line, then
        // vmo.properties, then the datasource file, then cafe.properties. For example, an
        // o11n.db.url in vmo.properties beats the datasource file's.
        loadSettings(new File(installPath, "app-server/conf/vmo.properties"),
                new File(installPath, "app-server/conf/ldap.properties"));
        loadDatasource();
        loadComponentRegistrySettings(new File(installPath, "app-server/conf/cafe.properties"));
        // Runs last because it reads the provider and component registry settings set by the steps
        // above.
        activateProfiles();
        // The server's naming context (JNDI): Tomcat's in-memory context, one for the whole JVM (the
        // container's own naming stays off, so every thread sees this one).
        if (System.getProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY) == null) {
            System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
            System.setProperty(javax.naming.Context.URL_PKG_PREFIXES, "org.apache.naming");
        }

        Tomcat tomcat = new Tomcat();
        tomcat.setPort(port);
        tomcat.setBaseDir(new File(installPath, "work").getPath());
        Context context = tomcat.addWebapp("/vco", webapp.getAbsolutePath());
        // The web app's class loader delegates to the one that loaded this class, so the web app
        // can see the launcher's class path.
        context.setParentClassLoader(ServerMain.class.getClassLoader());
        tomcat.start();
        log.info("Server started on port {} (install path {})", port, installPath);
        return tomcat;
    }

    /**
     * The database of the datasource file of the install folder (written by the post-installer and
     * the configuration pages), as the settings o11n.db.* of the server context; none without the file.
     */
    private static void loadDatasource() throws IOException {
        // Without the file, the context gets only the o11n.db.* settings that came from the
        // command line or vmo.properties.
        if (!DatasourceConnectionUtil.getDatasourceFile().isFile()) {
            return;
        }
        DatasourceInformation datasource = DatasourceConnectionUtil.getDatasourceInformation();
        setIfAbsent("o11n.db.driver", datasource.getDriver());
        setIfAbsent("o11n.db.url", datasource.getUrl());
        setIfAbsent("o11n.db.user", datasource.getUser());
        setIfAbsent("o11n.db.password", datasource.getPassword());
        setIfAbsent("o11n.db.dialect", datasource.getHibernateDialect());
    }

    /**
     * The component registry settings of the configuration pages (cafe.properties, if there is one) as
     * system properties, except those already set.
     */
    private static void loadComponentRegistrySettings(File file) throws IOException {
        if (!file.isFile()) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        }
        for (String name : settings.stringPropertyNames()) {
            setIfAbsent(name, settings.getProperty(name));
        }
    }

    /**
     * The Spring profiles of the install's modes (unless spring.profiles.active is given): "sso" when
     * users log in at the sign-on server (authentication provider sso, or cafe: the component
     * registry's), "cafe" when the component registry settings are given.
     */
    private static void activateProfiles() {
        // Profiles given explicitly replace the derived ones entirely. None are added to them.
        if (System.getProperty(AbstractEnvironment.ACTIVE_PROFILES_PROPERTY_NAME) != null) {
            return;
        }
        List<String> profiles = new ArrayList<String>();
        String provider = System.getProperty(AUTHENTICATION_PROVIDER);
        // Provider cafe adds only sso. The cafe profile depends on the settings below.
        if ("sso".equals(provider) || "cafe".equals(provider)) {
            profiles.add("sso");
        }
        // All three settings must be non-blank. One whitespace-only value, for example the
        // registration id, leaves the cafe profile off.
        boolean cafe = true;
        for (String setting : CAFE_SETTINGS) {
            String value = System.getProperty(setting);
            cafe &= value != null && value.trim().length() > 0;
        }
        if (cafe) {
            profiles.add("cafe");
        }
        if (!profiles.isEmpty()) {
            System.setProperty(AbstractEnvironment.ACTIVE_PROFILES_PROPERTY_NAME, StringUtils.collectionToCommaDelimitedString(profiles));
            log.info("Spring profiles of the server: {}", profiles);
        }
    }

    private static void setIfAbsent(String name, String value) {
        // Null and empty values are treated as missing. A property that is already set always
        // wins.
        if (value != null && value.length() > 0 && System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }

    /**
     * Sets the settings of the file as system properties, except those already set. The key store
     * password of the server certificate ({@code ch.dunes.keystore-password}) is made at random on
     * the first start and kept in the file. An install without directory settings (no
     * authentication provider in the file, no ldap.properties: a fresh install), started without
     * another provider on the command line, gets the demo directory: provider ldap with
     * {@code ch.dunes.ldap.demo=true}, and an ldap.properties naming its administrators group.
     */
    private static void loadSettings(File file, File ldapFile) throws IOException {
        Properties settings = new Properties();
        if (file.isFile()) {
            // With no file the settings start empty, so a password is made below and the file is
            // created.
            InputStream in = new FileInputStream(file);
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        }
        boolean changed = false;
        // A password given on the command line is used but never written to the file.
        if (settings.getProperty(KEYSTORE_PASSWORD) == null && System.getProperty(KEYSTORE_PASSWORD) == null) {
            // 130 random bits in base 32 give at most 26 characters, fewer when the top bits are
            // zero.
            settings.setProperty(KEYSTORE_PASSWORD, new BigInteger(130, new SecureRandom()).toString(32));
            changed = true;
        }
        // A missing provider counts as ldap. Any other provider given on the command line skips
        // the demo directory.
        if (settings.getProperty(AUTHENTICATION_PROVIDER) == null && !ldapFile.exists()
                && "ldap".equals(System.getProperty(AUTHENTICATION_PROVIDER, "ldap"))) {
            settings.setProperty(AUTHENTICATION_PROVIDER, "ldap");
            settings.setProperty(LDAP_DEMO, "true");
            Properties ldap = new Properties();
            ldap.setProperty(LDAP_ADMIN_GROUP, DEMO_ADMIN_GROUP);
            ldapFile.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(ldapFile);
            try {
                ldap.store(out, "Directory settings: the demo directory's administrators group");
            } finally {
                out.close();
            }
            log.info("No directory settings: the demo directory (ch.dunes.ldap.demo=true in {})", file);
            changed = true;
        }
        // The file is rewritten only when something was added. Properties.store drops the file's
        // comments and key order.
        if (changed) {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                settings.store(out, "Server settings");
            } finally {
                out.close();
            }
        }
        // Runs after the write, so the generated password and demo settings become system
        // properties too. Command-line values still win.
        for (String name : settings.stringPropertyNames()) {
            setIfAbsent(name, settings.getProperty(name));
        }
    }
}
