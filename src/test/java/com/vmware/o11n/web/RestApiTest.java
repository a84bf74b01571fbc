package com.vmware.o11n.web;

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

/**
 * The REST API at /vco/api, served by the server's own start: the service layer's node state gates
 * it, and its root lists the services in XML or JSON.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestApiTest {

    private static Tomcat tomcat;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        tomcat = ServerMain.start(0, install, new File("023_servlet/src/main/webapp"));
        base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/vco/api/";
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    /** A starting node answers every API call with 503 and its state. */
    @Test
    public void a_apiAnswers503WhileTheNodeIsStarting() throws Exception {
        INodeService nodeService = Bootstrap.getBean(INodeService.class);
        assertEquals(NodeState.STARTING.toString(), nodeService.getState());

        HttpURLConnection connection = open("", "application/xml");
        assertEquals(503, connection.getResponseCode());
        String page = IOUtils.toString(connection.getErrorStream(), "UTF-8");
        assertTrue(page, page.contains("Current node is not ACTIVE! state: STARTING"));
    }

    /**
     * Once the node runs, the root lists the services with their addresses. (In the server the node
     * runs once the plug-ins are installed and an authentication provider answers; here the test
     * switches it through the node service.)
     */
    @Test
    public void b_runningNodeListsTheServicesInXml() throws Exception {
        Bootstrap.getBean(INodeService.class).switchNodeState(NodeState.RUNNING);

        HttpURLConnection connection = open("", "application/xml");
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/xml"));
        String xml = read(connection);
        assertTrue(xml, xml.contains("<service-descriptors xmlns=\"http://www.vmware.com/vco\">"));
        assertTrue(xml, xml.contains("<name>workflows</name><description>Workflow service</description><href>"
                + base + "workflows/</href>"));
    }

    @Test
    public void c_runningNodeListsTheServicesInJson() throws Exception {
        Bootstrap.getBean(INodeService.class).switchNodeState(NodeState.RUNNING);

        HttpURLConnection connection = open("", "application/json");
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/json"));
        String json = read(connection);
        assertTrue(json, json.contains("{\"name\":\"tasks\",\"description\":\"Scheduled task service\",\"href\":\""
                + base + "tasks/\"}"));
    }

    private static HttpURLConnection open(String path, String accept) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestProperty("Accept", accept);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            in.close();
        }
    }
}
