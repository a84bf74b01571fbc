package com.vmware.o11n.sdk.inventory;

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
import org.junit.Test;

import com.vmware.o11n.model.server.NodeState;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.VcoSecurityServiceImpl;
import com.vmware.o11n.service.cluster.INodeService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;
import com.vmware.o11n.service.spring.bootstrap.ServerMain;

/**
 * The inventory of the REST API (/vco/api/inventory) in the server's own start: the security service
 * and the inventory service are beans, and the System inventory lists its catalogs.
 */
public class InventoryApiTest {

    private static Tomcat tomcat;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File install = Files.createTempDirectory("install").toFile();
        tomcat = ServerMain.start(0, install, new File("023_servlet/src/main/webapp"));
        base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/vco/api/";
        Bootstrap.getBean(INodeService.class).switchNodeState(NodeState.RUNNING);
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    public void systemInventoryListsItsCatalogs() throws Exception {
        assertTrue(Bootstrap.getBean("securityService", VcoSecurityService.class) instanceof VcoSecurityServiceImpl);

        HttpURLConnection connection = (HttpURLConnection) new URL(base + "inventory/System/").openConnection();
        connection.setRequestProperty("Accept", "application/xml");
        assertEquals(200, connection.getResponseCode());
        String xml = read(connection);
        assertTrue(xml, xml.contains("<inventory-item xmlns=\"http://www.vmware.com/vco\" href=\"" + base
                + "inventory/System/\">"));
        assertTrue(xml, xml.contains("<link href=\"" + base + "inventory/\" rel=\"up\"/>"));
        assertTrue(xml, xml.contains("<link href=\"" + base + "inventory/System/Workflows/\" rel=\"down\">"
                + "<attributes><attribute name=\"name\" value=\"Workflows\"/></attributes></link>"));
        assertTrue(xml, xml.contains(base + "inventory/System/Packages/"));
        assertTrue(xml, xml.contains("<total>8</total>"));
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
