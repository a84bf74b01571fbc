package com.vmware.o11n.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

import ch.dunes.io.ObfuscatedFileManager;
import ch.dunes.util.EncryptHelper;

import com.vmware.o11n.service.RunningServer.Response;

/**
 * What the server takes up again when its node runs (ServerReadyToStartEvent): one install started, stopped and
 * started again with the same instance id; the waiting run's credential is stored encrypted in between.
 */
public class ServerRestartTest {

    private static final String API = "/vco/api/";
    private static final String ADMIN = "admin:admin";
    private static final String INSTANCE = "-Dcom.vmware.o11n.server.instanceid=restart-test";
    private static final String WORKFLOW = "3c9d2a4e-6b1f-4d7a-8e2c-5f0a9b8c7d6e";

    @Test
    public void tasksWaitingRunsAndAutomaticPoliciesAreTakenUpAgain() throws Exception {
        File install = RunningServer.freshInstall();
        RunningServer server = new RunningServer(install, INSTANCE);
        String run;
        String task;
        try {
            String category = server.call("POST", API + "categories", ADMIN, "application/json",
                    "{\"category-type\":\"WorkflowCategory\",\"name\":\"Restart\"}".getBytes("UTF-8")).text();
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            ObfuscatedFileManager.writeContent(file, "workflow", "<workflow id=\"" + WORKFLOW + "\" root-name=\"item1\""
                    + " version=\"1.0.0\"><display-name>Ask</display-name><attrib name=\"answer\" type=\"string\"/>"
                    + "<workflow-item name=\"item1\" out-name=\"item2\" type=\"input\"><out-binding><bind name=\"answer\""
                    + " type=\"string\" export-name=\"answer\"/></out-binding></workflow-item><workflow-item name=\"item2\""
                    + " out-name=\"item0\" type=\"task\"><script>System.log('answered ' + answer);</script><in-binding>"
                    + "<bind name=\"answer\" type=\"string\" export-name=\"answer\"/></in-binding></workflow-item>"
                    + "<workflow-item name=\"item0\" type=\"end\"/></workflow>", null, null);
            assertEquals(202, server.upload(API + "workflows", ADMIN, "ask.workflow", file.toByteArray(), "categoryId",
                    category.replaceAll(".*\"id\":\"([^\"]+)\".*", "$1")).status);
            run = post(server, API + "workflows/" + WORKFLOW + "/executions", "{\"parameters\":[]}");
            task = post(server, API + "tasks", "{\"name\":\"Later\",\"recurrence-cycle\":\"one-time\","
                    + "\"recurrence-start-date\":" + (System.currentTimeMillis() + 45000) + ",\"workflow\":{\"id\":\""
                    + WORKFLOW + "\"},\"input-parameters\":[]}");
            post(server, API + "policies", "{\"name\":\"Auto\",\"priority\":\"medium\",\"startup\":\"automatic\","
                    + "\"policy-items\":[{\"name\":\"tick\",\"eventSource\":{\"schedule\":{\"recurrence-cycle\":"
                    + "\"every-minutes\",\"recurrence-pattern\":\"0,10,20,30,40,50\"}},\"event-handlers\":[{\"event-id\":"
                    + "\"OnExecute\",\"script\":\"System.log('auto ticks');\"}]}]}");
            waitFor(server, run + "state/", "waiting");
            Thread.sleep(1000); // the file database writes its log within 0.5 s; stop() kills the server
        } finally {
            server.stop();
        }
        String database = "jdbc:hsqldb:file:" + new File(install, "app-server/data/internal.hsqldb") + ";hsqldb.lock_file=false;shutdown=true";
        try (Connection db = DriverManager.getConnection(database, "SA", "");
                ResultSet passwords = db.createStatement().executeQuery("select runningpassword from vmo_workflowtoken")) {
            assertTrue(passwords.next());
            assertTrue(passwords.getString(1), passwords.getString(1).startsWith(EncryptHelper.PREFIX));
        }
        server = new RunningServer(install, INSTANCE, "-Dcom.vmware.o11n.usersession.enable-fix=true",
                "-Dcom.vmware.o11n.usersession.credentials.admin=admin");
        try {
            assertTrue(server.log(), server.waitFor("Started 'Auto' policy.", 60));
            assertTrue(server.log(), server.waitFor("SCRIPTING_LOG - auto ticks", 30));
            waitFor(server, task + "/executions/", WORKFLOW);
            String answer = "{\"parameters\":[{\"name\":\"answer\",\"type\":\"string\",\"value\":{\"string\":{\"value\":\"after\"}}}]}";
            assertEquals(204, server.call("POST", run + "interaction/", ADMIN, "application/json", answer.getBytes("UTF-8")).status);
            waitFor(server, run + "state/", "completed");
            assertTrue(server.log(), server.log().contains("answered after"));
        } finally {
            server.stop();
        }
    }

    /** POSTs the JSON; answers the path of the created object (its Location). */
    private static String post(RunningServer server, String path, String json) throws Exception {
        Response created = server.call("POST", path, ADMIN, "application/json", json.getBytes("UTF-8"));
        assertEquals(created.toString(), 202, created.status);
        return created.location.substring(created.location.indexOf(API));
    }

    private static void waitFor(RunningServer server, String path, String text) throws Exception {
        String answer = "";
        for (int i = 0; i < 120 && !answer.contains(text); i++, Thread.sleep(500)) {
            answer = server.get(path, ADMIN).text();
        }
        assertTrue(answer, answer.contains(text));
    }
}
