package ch.dunes.workflow.engine.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ch.dunes.io.ObfuscatedFileManager;

import com.vmware.o11n.service.RunningServer;

/**
 * The engine, the plug-in host and the factory facade, joined to the server's own start: the plug-ins of the
 * install folder are loaded, the engine starts and the node runs; the scripts reach the plug-ins' scripting
 * objects; a run waiting on a timer is resumed by the signal scheduler (the run of a plain workflow: RestApiTest).
 */
public class EngineStartTest {

    private static final String ADMIN = "admin:admin";

    private static RunningServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The plug-in folders are written into this install before the server is built, because
        // the plug-ins of the install folder are loaded when the server starts.
        File install = RunningServer.freshInstall();
        // The attribute "words" maps to java-name "text", so scripts read getText() as .words.
        // Greeting's constructor is package-private, so scripts get a Greeting only from
        // Greeter.greet.
        plugin(install, "Hello", "<object script-name=\"HelloGreeter\" java-class=\"hello.Greeter\"/>"
                + "<object script-name=\"HelloGreeting\" java-class=\"hello.Greeting\">"
                + "<attribute script-name=\"words\" java-name=\"text\"/></object>",
                "package hello; public class Greeter { public Greeting greet(String name) { return new Greeting(name); } }",
                "package hello; public class Greeting { private final String name; Greeting(String name) { this.name = name; }"
                        + " public String getText() { return \"Hello, \" + name; } }");
        // This is a second plug-in, so one script can show that the objects of two plug-ins are
        // reached together.
        plugin(install, "Bye", "<object script-name=\"ByeWaver\" java-class=\"bye.Waver\"/>",
                "package bye; public class Waver { public String wave(String name) { return \"Bye, \" + name; } }");
        // The server is built only once both plug-in folders are complete, so both plug-ins are
        // loaded at its start.
        server = new RunningServer(install);
    }

    /** A plug-in folder: its descriptor with the scripting objects, and their classes compiled into classes/. */
    private static void plugin(File install, String name, String objects, String... sources) throws Exception {
        File root = new File(install, "app-server/plugins/" + name);
        // The module name and version 1.0.0 are what the log line checked in
        // pluginsAreLoadedAndTheNodeRuns is built from.
        write(new File(root, "VSO-INF/vso.xml"), "<module name=\"" + name + "\" version=\"1.0.0\">" + objects + "</module>");
        List<String> args = new ArrayList<String>(Arrays.asList("-d", new File(root, "classes").getPath()));
        for (String source : sources) {
            // The file is named after the last "class X" in the single-line source, as javac needs
            // for a public class. For example, "package bye; public class Waver {...}" becomes
            // src/Waver.java.
            File file = new File(root, "src/" + source.replaceAll(".*class (\\w+).*", "$1") + ".java");
            write(file, source);
            args.add(file.getPath());
        }
        // All sources go to one javac run, so Greeter's use of Greeting resolves. The null streams
        // send diagnostics to the standard streams, and 0 means success. This needs a JDK, since
        // getSystemJavaCompiler answers null without one.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }

    private static void write(File file, String content) throws Exception {
        // FileOutputStream creates no folders, so VSO-INF/ and src/ are made here.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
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
        // The API root must answer 200 without credentials.
        assertEquals(200, server.get("/vco/api/", null).status);
    }

    @Test
    public void timerResumesTheWaitingRun() throws Exception {
        // This one bind serves as item2's input binding and, with "bind " turned into
        // "timer-binding ", as its timer binding on the same "when".
        String date = "<bind name=\"timer.date\" type=\"Date\" export-name=\"when\"/>";
        // item1 sets "when" 2 s ahead, item2 waits for it, and item3 logs. item0 is the end item
        // that startWorkflow adds.
        String run = startWorkflow("7a2e4b1c-5d3f-4e8a-b9c0-1d2e3f4a5b6c", "Timer", "<attrib name=\"when\" type=\"Date\"/>"
                + task("item1", "item2", "when = new Date(new Date().getTime() + 2000);",
                        "<out-binding><bind name=\"when\" type=\"Date\" export-name=\"when\"/></out-binding>")
                + "<workflow-item name=\"item2\" out-name=\"item3\" type=\"waiting-timer\"><in-binding>" + date
                + "</in-binding>" + date.replace("bind ", "timer-binding ") + "</workflow-item>"
                + task("item3", "item0", "System.log('resumed by the timer');", ""));
        // The run leaves "running" only once it waits at item2.
        assertEquals("waiting-signal", waitWhile(run, "running"));
        // "running" is tolerated here too, because the timer resumes the run and it passes through
        // that state before it completes.
        assertEquals("completed", waitWhile(run, "waiting-signal", "running"));
        assertTrue(server.log(), server.log().contains("resumed by the timer"));
    }

    @Test
    public void scriptsReachThePluginsObjects() throws Exception {
        String run = startWorkflow("3c8d1e2f-4a5b-4c6d-8e7f-9a0b1c2d3e4f", "Greetings", task("item1", "item0",
                "Server.log(new HelloGreeter().greet('bob').words + ' and ' + new ByeWaver().wave('ann'));", ""));
        assertEquals("completed", waitWhile(run, "running"));
        // The run's path ending in "state" becomes the same path ending in "logs".
        String logs = server.get(run.replaceFirst("state$", "logs"), ADMIN).text();
        assertTrue(logs, logs.contains("Hello, bob and Bye, ann"));
    }

    private static String task(String name, String next, String script, String bindings) {
        return "<workflow-item name=\"" + name + "\" out-name=\"" + next + "\" type=\"task\"><script>" + script
                + "</script>" + bindings + "</workflow-item>";
    }

    /** Imports the workflow into a new category of its name and starts it; answers the path of the run's state. */
    private static String startWorkflow(String id, String name, String items) throws Exception {
        // The category is made first because the upload below needs its id.
        String category = server.call("POST", "/vco/api/categories", ADMIN, "application/xml",
                ("<category-context xmlns=\"http://www.vmware.com/vco\"><category-type>WorkflowCategory</category-type>"
                        + "<name>" + name + "</name></category-context>").getBytes("UTF-8")).text();
        // The first "id" in the JSON answer is the new category's id.
        Matcher categoryId = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(category);
        assertTrue(category, categoryId.find());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // root-name item1 makes runs start at item1. The end item0 is in every workflow, so a last
        // task whose out-name is item0 ends the run.
        ObfuscatedFileManager.writeContent(file, "workflow", "<workflow id=\"" + id + "\" root-name=\"item1\" version=\"1.0.0\">"
                + "<display-name>" + name + "</display-name><workflow-item name=\"item0\" type=\"end\"/>" + items + "</workflow>",
                null, null);
        assertEquals(202, server.upload("/vco/api/workflows", ADMIN, "timer.workflow", file.toByteArray(),
                "categoryId", categoryId.group(1)).status);
        RunningServer.Response started = server.call("POST", "/vco/api/workflows/" + id + "/executions", ADMIN,
                "application/json", "{\"parameters\":[]}".getBytes("UTF-8"));
        assertEquals(started.toString(), 202, started.status);
        // The scheme and host are stripped from Location, since server.get takes a path, and
        // "state" is appended.
        return started.location.replaceFirst("^http://[^/]+", "") + "state";
    }

    /** The state of the run once it has left the given states (at most 20 s). */
    private static String waitWhile(String run, String... states) throws Exception {
        // The loop starts from a listed state, so it polls at least once: 100 polls of 200 ms give
        // at most 20 s. A state still listed after that is returned as it is, for the caller's
        // assertion.
        String state = states[0];
        for (int i = 0; i < 100 && Arrays.asList(states).contains(state); i++) {
            Thread.sleep(200);
            // The greedy ".*" keeps the last "value" in the JSON. If nothing matches, the whole
            // body is returned and fails the caller's comparison.
            state = server.get(run, ADMIN).text().replaceAll(".*\"value\":\"([^\"]+)\".*", "$1");
        }
        return state;
    }
}
