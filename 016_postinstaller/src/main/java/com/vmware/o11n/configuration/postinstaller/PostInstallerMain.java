/*
 * Command-line entry point of the post-installer: the first argument selects a mode, and the
 * remaining arguments plus a property file feed an InstallerProperties object. Uninstall and -r
 * runs use their fixed static configurator arrays. Otherwise a flag in the property file chooses
 * between the upgrade configurators and a list from ConfigurationsFactory. Every path runs
 * configurators one at a time, logging each, skipping null entries and stopping at the first that
 * returns false. A bad first argument, a wrong argument count or an unreadable property file ends
 * the JVM with exit code 700.
 */
package com.vmware.o11n.configuration.postinstaller;

import com.vmware.o11n.configuration.postinstaller.uninstall.SSOUninstaller;
import com.vmware.o11n.configuration.postinstaller.upgrade.VCUpgradeConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostInstallerMain {
    private static enum Mode {
        STANDARD,
        COMPILATION_PLATFORM,
        COMPILATION_ENHANCED,
        COMPILATION_ALL,
        UNINSTALLER,
        UPGRADE,
    }

    private static Logger log = LoggerFactory.getLogger(PostInstallerMain.class);
    /**
     * Built when the class is initialised, before main sets any system properties, so the vdb
     * enable flag comes from the JVM's startup properties. The vdb entry may be null, and
     * callUpgrade skips it.
     */
    private static I_Configurator[] upgradeConfigurators = { new VCUpgradeConfiguration(), ConfigurationsFactory.createVdbConfiguratorUpdate() };
    private static I_Configurator[] uninstallConfigurators = { new SSOUninstaller() };

    /**
     * Copies src into dest as UTF-8 text for main to load with Properties. A line a=C:\x is
     * written as a=C:\\x, which Properties.load reads back as C:\x.
     */
    private static void replaceMainPropertyFile(final File src, final File dest) throws IOException {

        final FileInputStream fis = new FileInputStream(src);
        final BufferedReader r = new BufferedReader(new InputStreamReader(fis, "utf8"));
        final StringBuilder b = new StringBuilder();
        String in;

        while ((in = r.readLine()) != null) {
            // double every backslash so that Properties.load keeps it
            for (int i = 0; i < in.length(); i++) {
                final char c = in.charAt(i);
                if (c == '\\') {
                    b.append(c);
                }
                b.append(c);
            }
            // Each line ends with \n\r; Properties.load treats both characters as line
            // terminators, so the extra one only yields an empty line, which is ignored.
            b.append("\n\r");
        }
        r.close();
        System.out.println(b.toString());
        final FileOutputStream fos = new FileOutputStream(dest);
        final OutputStreamWriter w = new OutputStreamWriter(fos, "utf8");
        w.write(b.toString());
        w.close();
    }

    /**
     * Runs the uninstall configurators with properties built from an empty Properties object and
     * dash strings, so nothing is read from disk in this mode.
     */
    private static void callUninstaller() {
        boolean bool = true;
        I_Properties pinstance = new InstallerProperties(new Properties(), "-", "-", "-", "-");
        for (I_Configurator configurator : uninstallConfigurators) {
            if (configurator != null) {
                log.info(">>> Post installer uninstall action " + configurator.getClass().getName() + "...");
                bool = configurator.configure(pinstance);
                log.info(bool ? "<<< Action OK" : "<<< Action FAIL");
                if (!bool) {
                    return;
                }
            }
        }
    }

    /**
     * Runs the upgrade configurators in array order with the given properties, which are null when
     * called for the -r mode, and stops at the first one that reports failure.
     */
    public static void callUpgrade(I_Properties pinstance) {
        boolean bool = true;
        for (I_Configurator configurator : upgradeConfigurators) {
            if (configurator != null) {
                log.info(">>> Post installer action " + configurator.getClass().getName() + "...");
                bool = configurator.configure(pinstance);
                log.info(bool ? "<<< Action OK" : "<<< Action FAIL");
                if (!bool) {
                    return;
                }
            }
        }
    }

    /**
     * Maps the first argument to a mode. Any other value, including a different letter case such
     * as -F, gives null, which main turns into exit code 700.
     */
    private static Mode getMode(String param) {
        if ("-u".equals(param)) {
            return Mode.UNINSTALLER;
        } else if ("-f".equals(param)) {
            return Mode.STANDARD;
        } else if ("-compilation-platform".equals(param)) {
            return Mode.COMPILATION_PLATFORM;
        } else if ("-compilation-enhanced".equals(param)) {
            return Mode.COMPILATION_ENHANCED;
        } else if ("-compilation-all".equals(param)) {
            return Mode.COMPILATION_ALL;
        } else if ("-r".equals(param)) {
            return Mode.UPGRADE;
        } else {
            return null;
        }
    }

    public static void main(final String... args) {

        boolean bool = true;
        String debug = System.getenv().get("VCO-DEBUG");
        if (debug != null && debug.length() > 0) {
            for (String s : args) {
                System.out.println("Post-Installer Parameter: " + s);
                log.info("Post-Installer Parameter: " + s);
            }
        }
        log.info("Post installer parameter number " + args.length);

        if (null == System.getProperty("ch.dunes.install-path")) {
            throw new RuntimeException("ch.dunes.install-path not specified");
        }

        // Defaults server.home.dir to the app-server folder under the install path and sets the
        // SSL socket factory provider, each only when not already set. Values passed on the JVM
        // command line therefore take precedence.
        final File serverRoot = new File(System.getProperty("ch.dunes.install-path"), "app-server");
        if (null == System.getProperty("server.home.dir")) {
            System.setProperty("server.home.dir", serverRoot.getAbsolutePath());
        }
        if (null == System.getProperty("ssl.SocketFactory.provider")) {
            System.setProperty("ssl.SocketFactory.provider", "ch.dunes.security.DunesSSLSocketFactory");
        }

        Mode mode = getMode(args[0]);
        if (Mode.UNINSTALLER == mode) {
            callUninstaller();
            return;
        } else if (Mode.UPGRADE == mode) {
            callUpgrade(null);
            return;
        } else if (null == mode) {
            log.error("Wrong first parameter ");
            System.exit(700);
        }

        // Only the -f and compilation modes reach this point. They need five or six arguments: the
        // mode, the property file, three values for InstallerProperties, and an optional sixth
        // that defaults to an empty string.
        if (args.length < 5 || args.length > 6) {
            log.error("Wrong command line, must be: -f property license sso_admin_pass vc_login_pass [db_pass]");
            System.exit(700);
        }

        final Properties pro = new Properties();
        try {
            File tempFile = File.createTempFile("vco", "prop");
            replaceMainPropertyFile(new File(args[1]), tempFile);
            pro.load(new InputStreamReader(new FileInputStream(tempFile), "utf8"));
        } catch (final IOException e) {
            e.printStackTrace();
            System.exit(700);
        }

        String dbp = "";
        if (args.length == 6) {
            dbp = args[5];
        }

        I_Properties pinstance = new InstallerProperties(pro, args[2], args[3], args[4], dbp);

        List<I_Configurator> configurators;
        // Any value other than exactly fresh, including a missing flag, runs the upgrade
        // configurators with the loaded properties, whatever the mode argument.
        if (!"fresh".equals(pro.getProperty("Upgrade_or_Fresh_install_Flag"))) {
            log.info(">> vCO upgrade actions");
            callUpgrade(pinstance);
        } else {
            String url = pro.getProperty("JDBC_URL");
            // An HSQLDB JDBC URL selects a compilation list by mode, and -f also lands in the last
            // branch. So -f with a URL like jdbc:hsqldb:file:x runs every compilation
            // configurator, while any other URL or none runs the fresh-install list.
            if (url != null && url.contains(":hsqldb:")) {
                if (mode == Mode.COMPILATION_PLATFORM) {
                    configurators = ConfigurationsFactory.getCompilationConfigurators(pinstance);
                } else if (mode == Mode.COMPILATION_ENHANCED) {
                    configurators = ConfigurationsFactory.getEnhancedCompilationConfigurators(pinstance);
                } else {
                    configurators = ConfigurationsFactory.getAllCompilationConfigurators(pinstance);
                }
            } else {
                configurators = ConfigurationsFactory.getFreshConfigurators(pinstance);
            }

            for (final I_Configurator configurator : configurators) {
                if (configurator == null) {
                    continue;
                }

                log.info(">>> Post installer action " + configurator.getClass().getName() + "...");
                bool = configurator.configure(pinstance);
                log.info(bool ? "<<< Action OK" : "<<< Action FAIL");
                if (!bool) {
                    return;
                }
            }
        }
    }
}
