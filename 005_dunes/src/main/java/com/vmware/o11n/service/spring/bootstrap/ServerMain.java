package com.vmware.o11n.service.spring.bootstrap;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the server: an embedded servlet container serving the server web app at /vco. The web app's
 * web.xml starts the Spring context of the services, which sets itself in {@link Bootstrap}.
 * <p>
 * Settings (system properties): {@code o11n.http.port} (default 8280), {@code ch.dunes.install-path}
 * (default ./install), {@code o11n.webapp} (the web app folder, default ./023_servlet/src/main/webapp).
 */
public class ServerMain {
    private static final Logger log = LoggerFactory.getLogger(ServerMain.class);

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("o11n.http.port", "8280"));
        File installPath = new File(System.getProperty("ch.dunes.install-path", "install")).getAbsoluteFile();
        File webapp = new File(System.getProperty("o11n.webapp", "023_servlet/src/main/webapp")).getAbsoluteFile();
        start(port, installPath, webapp).getServer().await();
    }

    /**
     * Starts the container with the server web app at /vco; the files read the install path from the
     * system property ch.dunes.install-path.
     */
    public static Tomcat start(int port, File installPath, File webapp) throws Exception {
        System.setProperty("ch.dunes.install-path", installPath.getPath());
        new File(installPath, "downloads").mkdirs();

        Tomcat tomcat = new Tomcat();
        tomcat.setPort(port);
        tomcat.setBaseDir(new File(installPath, "work").getPath());
        Context context = tomcat.addWebapp("/vco", webapp.getAbsolutePath());
        context.setParentClassLoader(ServerMain.class.getClassLoader());
        tomcat.start();
        log.info("Server started on port {} (install path {})", port, installPath);
        return tomcat;
    }
}
