package ch.dunes.workflow.engine.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ch.dunes.io.ObfuscatedFileManager;

import com.vmware.o11n.service.RunningServer;

/**
 * The engine, the plug-in host and the factory facade, joined to the server's own start: the plug-ins of the
 * install folder are loaded, the engine starts and the node runs; a run waiting on a timer is resumed by the
 * signal scheduler (the run of a plain workflow: RestApiTest).
 */
public class EngineStartTest {

    private static final String ADMIN = "admin:admin";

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

    @Test
    public void timerResumesTheWaitingRun() throws Exception {
        String date = "<bind name=\"timer.date\" type=\"Date\" export-name=\"when\"/>";
        String run = startWorkflow("7a2e4b1c-5d3f-4e8a-b9c0-1d2e3f4a5b6c", "<attrib name=\"when\" type=\"Date\"/>"
                + task("item1", "item2", "when = new Date(new Date().getTime() + 2000);",
                        "<out-binding><bind name=\"when\" type=\"Date\" export-name=\"when\"/></out-binding>")
                + "<workflow-item name=\"item2\" out-name=\"item3\" type=\"waiting-timer\"><in-binding>" + date
                + "</in-binding>" + date.replace("bind ", "timer-binding ") + "</workflow-item>"
                + task("item3", "item0", "System.log('resumed by the timer');", ""));
        assertEquals("waiting-signal", waitWhile(run, "running"));
        assertEquals("completed", waitWhile(run, "waiting-signal", "running"));
        assertTrue(server.log(), server.log().contains("resumed by the timer"));
    }

    private static String task(String name, String next, String script, String bindings) {
        return "<workflow-item name=\"" + name + "\" out-name=\"" + next + "\" type=\"task\"><script>" + script
                + "</script>" + bindings + "</workflow-item>";
    }

    /** Imports the workflow into a new category and starts it; answers the path of the run's state. */
    private static String startWorkflow(String id, String items) throws Exception {
        String category = server.call("POST", "/vco/api/categories", ADMIN, "application/xml",
                ("<category-context xmlns=\"http://www.vmware.com/vco\"><category-type>WorkflowCategory</category-type>"
                        + "<name>Timers</name></category-context>").getBytes("UTF-8")).text();
        Matcher categoryId = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(category);
        assertTrue(category, categoryId.find());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ObfuscatedFileManager.writeContent(file, "workflow", "<workflow id=\"" + id + "\" root-name=\"item1\" version=\"1.0.0\">"
                + "<display-name>Timer</display-name><workflow-item name=\"item0\" type=\"end\"/>" + items + "</workflow>",
                null, null);
        assertEquals(202, server.upload("/vco/api/workflows", ADMIN, "timer.workflow", file.toByteArray(),
                "categoryId", categoryId.group(1)).status);
        RunningServer.Response started = server.call("POST", "/vco/api/workflows/" + id + "/executions", ADMIN,
                "application/json", "{\"parameters\":[]}".getBytes("UTF-8"));
        assertEquals(started.toString(), 202, started.status);
        return started.location.replaceFirst("^http://[^/]+", "") + "state";
    }

    /** The state of the run once it has left the given states (at most 20 s). */
    private static String waitWhile(String run, String... states) throws Exception {
        String state = states[0];
        for (int i = 0; i < 100 && Arrays.asList(states).contains(state); i++) {
            Thread.sleep(200);
            state = server.get(run, ADMIN).text().replaceAll(".*\"value\":\"([^\"]+)\".*", "$1");
        }
        return state;
    }
}
