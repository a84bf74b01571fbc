package ch.dunes.workflow.engine.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vmware.o11n.service.RunningServer;

/**
 * The engine, the plug-in host and the factory facade, joined to the server's own start: the plug-ins of the
 * install folder are loaded, the engine starts and the node runs.
 */
public class EngineStartTest {

    private static RunningServer server;

    @BeforeClass
    public static void start() throws Exception {
        File install = RunningServer.freshInstall();
        File descriptor = new File(install, "app-server/plugins/hello/VSO-INF/vso.xml");
        descriptor.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(descriptor);
        out.write("<module name=\"Hello\" version=\"1.0.0\"/>".getBytes("UTF-8"));
        out.close();
        server = new RunningServer(install);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void pluginsAreLoadedAndTheNodeRuns() throws Exception {
        String log = server.log();
        assertTrue(log, log.contains("Plug-in 'Hello' version 1.0.0 loaded"));
        assertTrue(log, log.contains("Workflow engine is started."));
        assertTrue(log, log.contains("server started in standalone mode"));
        assertEquals(200, server.get("/vco/api/", null).status);
    }
}
