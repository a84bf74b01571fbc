package com.vmware.o11n.webviewserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.vmware.o11n.model.server.NodeState;
import com.vmware.o11n.service.cluster.INodeService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;
import com.vmware.o11n.service.spring.bootstrap.ServerMain;

/** The web view application (o11n-webview.war) in the nested Jetty at /vco/vmo, through the server's own start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebviewServerTest {

    private static Tomcat tomcat;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        tomcat = ServerMain.start(0, install, new File("023_servlet/src/main/webapp"));
        base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/vco/vmo/";
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    public void a_webviewsAnswer503WhileTheNodeIsStarting() throws Exception {
        assertEquals(NodeState.STARTING.toString(), Bootstrap.getBean(INodeService.class).getState());
        HttpURLConnection connection = (HttpURLConnection) new URL(base).openConnection();
        assertEquals(503, connection.getResponseCode());
    }

    @Test
    public void b_homePageIsRenderedByTheWebviewApplication() throws Exception {
        Bootstrap.getBean(INodeService.class).switchNodeState(NodeState.RUNNING);
        HttpURLConnection connection = (HttpURLConnection) new URL(base).openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        try {
            String page = IOUtils.toString(in, "UTF-8");
            assertTrue(page, page.contains("<title>Web views</title>"));
            assertTrue(page, page.contains("<h1>Web views</h1>"));
        } finally {
            in.close();
        }
    }

    @Test
    public void c_resetServiceRedirectsToTheHomePage() throws Exception {
        Bootstrap.getBean(INodeService.class).switchNodeState(NodeState.RUNNING);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "app?service=webviewreset").openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        assertTrue(location, location.contains("/vco/vmo/app"));
        assertTrue(location, location.endsWith("service=page&page=Home"));
    }
}
