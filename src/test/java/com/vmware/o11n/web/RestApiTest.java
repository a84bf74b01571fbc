package com.vmware.o11n.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import ch.dunes.io.ObfuscatedFileManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.o11n.service.RunningServer;
import com.vmware.o11n.service.RunningServer.Response;

/**
 * The REST API through the server's own start on the demo directory: logins, and the data of each user
 * through its factory client.
 */
public class RestApiTest {

    private static final String API = "/vco/api/";
    private static final String ADMIN = "admin:admin";
    private static final String TASK = "";
    private static final String WHO = "{\"name\":\"who\",\"type\":\"string\",\"value\":{\"string\":{\"value\":\"me\"}}}";

    private static RunningServer server;

    @BeforeClass
    public static void start() throws Exception {
        // One server is shared by all tests. Each test uses random UUIDs and new categories, so
        // their data never collide.
        server = RunningServer.shared();
    }

    @Test
    public void loginsAreCheckedAndAdminRoutesRefuseOtherUsers() throws Exception {
        // The API root answers without a login; the routes below it need one.
        assertEquals(200, server.get(API, null).status);
        assertEquals(401, server.get(API + "workflows", null).status);
        assertEquals(401, server.get(API + "workflows", "admin:wrong").status);
        // "user:user" logs in but has no admin rights, so the answer is 403, not 401.
        assertEquals(403, server.get(API + "server-configuration", "user:user").status);
        assertTrue(server.get(API + "users", ADMIN).text().contains("\"admin-rights\":true"));
        // The demo directory is served in "ldap" mode.
        assertTrue(server.get(API + "server/authentication", ADMIN).text().contains("\"mode\":\"ldap\""));
    }

    @Test
    public void anImportedWorkflowRunsToItsEndWithStateAndLogs() throws Exception {
        String id = importWorkflow("Hello", TASK);
        assertTrue(server.get(API + "workflows", ADMIN).text().contains(id));
        String run = post(API + "workflows/" + id + "/executions", "{\"parameters\":[" + WHO + "]}");
        waitFor(run + "state/", "completed");
        assertTrue(server.get(run + "logs/", ADMIN).text().contains("Workflow 'Hello' has completed"));
        // A random UUID names no workflow, so the answer must be 404.
        assertEquals(404, server.get(API + "workflows/" + UUID.randomUUID(), ADMIN).status);
    }

    @Test
    public void anAnsweredInteractionLetsItsRunGoOn() throws Exception {
        // item1 waits for "answer", then goes on to item9's logging task.
        String id = importWorkflow("Ask", "<workflow-item name=\"item1\" out-name=\"item9\" type=\"input\"><out-binding>"
                + "<bind name=\"answer\" type=\"string\" export-name=\"answer\"/></out-binding></workflow-item>");
        String run = post(API + "workflows/" + id + "/executions", "{\"parameters\":[" + WHO + "]}");
        waitFor(run + "state/", "waiting");
        assertTrue(server.get(API + "interactions", ADMIN).text().contains(run));
        String answer = "{\"parameters\":[{\"name\":\"answer\",\"type\":\"string\",\"value\":{\"string\":{\"value\":\"yes\"}}}]}";
        // 204 means the answer was accepted with no body; the run then goes on to its end.
        assertEquals(204, server.call("POST", run + "interaction/", ADMIN, "application/json", answer.getBytes("UTF-8")).status);
        waitFor(run + "state/", "completed");
    }

    @Test
    public void resourcesAndPackagesAreImportedListedAndExported() throws Exception {
        String files = category("ResourceElementCategory");
        assertTrue(server.get(API + "categories", ADMIN).text().contains(files));
        String resource = path(server.upload(API + "resources", ADMIN, "note.txt", "some text".getBytes("UTF-8"),
                "categoryId", files));
        assertTrue(server.get(API + "resources", ADMIN).text().contains("note.txt"));
        // With the octet-stream Accept header, the raw content of the resource comes back.
        assertEquals("some text",
                server.call("GET", resource, ADMIN, "application/octet-stream", null, null).text());

        String id = UUID.randomUUID().toString();
        String pkg = path(server.upload(API + "packages", ADMIN, "tests.package", packageFile("com.example.tests", id)));
        assertTrue(server.get(API + "packages", ADMIN).text().contains("com.example.tests"));
        assertTrue(server.get(pkg, ADMIN).text().contains(id));
        byte[] exported = server.call("GET", pkg, ADMIN, "application/zip", null, null).body;
        ZipInputStream export = new ZipInputStream(new ByteArrayInputStream(exported));
        String entries = "";
        // Each name is followed by a space, so "elements/0 " cannot match a longer name such as
        // "elements/01".
        for (ZipEntry entry; (entry = export.getNextEntry()) != null;) {
            entries += entry.getName() + " ";
        }
        assertTrue(entries, entries.contains("elements/0 "));
        // deletePackageWithContent removes the package's workflow as well, hence the 404 next.
        assertEquals(200, server.call("DELETE", pkg + "?option=deletePackageWithContent", ADMIN, null, null).status);
        assertEquals(404, server.get(API + "workflows/" + id, ADMIN).status);
    }

    @Test
    public void aPackageExportedFromOneInstallRunsTheSameInAnother() throws Exception {
        String id = UUID.randomUUID().toString();
        String pkg = path(server.upload(API + "packages", ADMIN, "moved.package", packageFile("com.example.moved", id)));
        byte[] exported = server.call("GET", pkg, ADMIN, "application/zip", null, null).body;
        // The first server's log is taken before the other install starts, to compare it with the
        // second run.
        String log = runLog(server, id);
        // A separate fresh install, so the package arrives on a server that has never seen it.
        RunningServer other = new RunningServer(RunningServer.freshInstall());
        try {
            assertEquals(202, other.upload(API + "packages", ADMIN, "moved.package", exported).status);
            assertEquals(log, runLog(other, id));
            assertTrue(other.log(), other.waitFor("] hello me", 10));
        } finally {
            other.stop();
        }
    }

    @Test
    public void eachCatalogItemLinkAnswersItsWorkflow() throws Exception {
        String id = importWorkflow("Listed", TASK);
        // findValuesAsText collects every "href" at any depth of the answer.
        List<String> hrefs = json(server.get(API + "catalog/System/Workflow", ADMIN)).findValuesAsText("href");
        assertTrue(hrefs.toString(), hrefs.toString().contains(id));
        for (String href : hrefs) {
            Response item = server.get(path(href), ADMIN);
            assertEquals(item.toString(), 200, item.status);
            // Every href ends in '/'; the regex keeps its last segment, which the item must show
            // as a value.
            assertTrue(item.text(), item.text().contains("\"value\":\"" + href.replaceAll(".*/(.+)/$", "$1") + "\""));
        }
    }

    @Test
    public void eachTagOwnerLinkAnswersItsTags() throws Exception {
        String id = importWorkflow("Tagging", "<workflow-item name=\"item1\" out-name=\"item9\" type=\"task\">"
                + "<script>Server.tag(workflow, 'color', 'blue');</script></workflow-item>");
        // The run tags its own workflow, so the tags answer has at least one owner link.
        waitFor(post(API + "workflows/" + id + "/executions", "{\"parameters\":[" + WHO + "]}") + "state/", "completed");
        Response owners = server.get(API + "tags", ADMIN);
        assertTrue(owners.text(), owners.text().contains("href"));
        for (String href : json(owners).findValuesAsText("href")) {
            Response tags = server.get(path(href), ADMIN);
            assertEquals(tags.toString(), 200, tags.status);
            assertTrue(tags.text(), tags.text().contains("color"));
        }
    }

    @Test
    public void aScheduledTaskRunsItsWorkflow() throws Exception {
        String id = importWorkflow("Scheduled", TASK);
        // The task is due 1 s from now, so it runs while waitFor polls.
        String task = post(API + "tasks", "{\"name\":\"Greet\",\"recurrence-cycle\":\"one-time\",\"recurrence-start-date\":"
                + (System.currentTimeMillis() + 1000) + ",\"workflow\":{\"id\":\"" + id + "\"},\"input-parameters\":["
                + WHO + "]}");
        assertTrue(server.get(API + "tasks", ADMIN).text().contains("Greet"));
        waitFor(task + "/executions/", "completed");
    }

    @Test
    public void policiesAreCreatedListedAndDeleted() throws Exception {
        // Startup "manual": creating the policy does not start it.
        String policy = post(API + "policies", "{\"name\":\"Watch\",\"priority\":\"medium\",\"startup\":\"manual\"}");
        assertTrue(server.get(API + "policies", ADMIN).text().contains("Watch"));
        assertEquals(204, server.call("DELETE", policy, ADMIN, null, null).status);
        assertEquals(404, server.get(policy, ADMIN).status);
    }

    @Test
    public void inventoryCatalogPluginsAndServerConfiguration() throws Exception {
        assertTrue(server.get(API + "inventory/System/", ADMIN).text().contains("Workflows"));
        assertEquals(200, server.get(API + "catalog/System/Workflow", ADMIN).status);
        assertEquals(200, server.get(API + "plugins", ADMIN).status);
        assertTrue(server.get(API + "server-configuration", ADMIN).text().contains("\"name\":\"general\""));
    }

    /** A workflow of a new category (see workflowXml). */
    private static String importWorkflow(String name, String items) throws Exception {
        String id = UUID.randomUUID().toString();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ObfuscatedFileManager.writeContent(file, "workflow", workflowXml(id, name, items), null, null);
        assertEquals(202, server.upload(API + "workflows", ADMIN, name + ".workflow", file.toByteArray(),
                "categoryId", category("WorkflowCategory")).status);
        return id;
    }

    /** The items given (from item1), then a scripted task logging the input "who" (item9), then the end. */
    private static String workflowXml(String id, String name, String items) {
        // The root is item1 only when items are given. Otherwise the run starts at the logging
        // task item9.
        return "<workflow root-name=\"" + (items.isEmpty() ? "item9" : "item1") + "\" id=\"" + id + "\" version=\"1.0.0\">"
                + "<display-name>" + name + "</display-name><input><param name=\"who\" type=\"string\"/></input>"
                + "<attrib name=\"answer\" type=\"string\"/>" + items
                + "<workflow-item name=\"item9\" out-name=\"item0\" type=\"task\"><script>System.log('hello ' + who);</script>"
                + "<in-binding><bind name=\"who\" type=\"string\" export-name=\"who\"/></in-binding></workflow-item>"
                + "<workflow-item name=\"item0\" type=\"end\"/></workflow>";
    }

    /** A package file (unsigned) holding one workflow of category Packaged. */
    private static byte[] packageFile(String name, String workflowId) throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(file);
        zip.putNextEntry(new ZipEntry("package.xml"));
        // The element's entry attribute names the zip entry holding the workflow; the two names
        // must match.
        zip.write(("<package name=\"" + name + "\"><element entry=\"elements/0\" type=\"Workflow\" id=\"" + workflowId
                + "\" name=\"Packaged\" version=\"1.0.0\" category-path=\"Packaged\"/></package>").getBytes("UTF-8"));
        // Here elements/0 holds the plain workflow XML, not a file written by writeContent.
        zip.putNextEntry(new ZipEntry("elements/0"));
        zip.write(workflowXml(workflowId, "Packaged", TASK).getBytes("UTF-8"));
        zip.close();
        return file.toByteArray();
    }

    /** Runs the workflow with input "who" on the server given; answers the messages of its log. */
    private static String runLog(RunningServer on, String id) throws Exception {
        String run = path(on.call("POST", API + "workflows/" + id + "/executions", ADMIN, "application/json",
                ("{\"parameters\":[" + WHO + "]}").getBytes("UTF-8")));
        waitFor(on, run + "state/", "completed");
        // Only the short descriptions are kept, so two runs on different installs can compare
        // equal.
        return json(on.get(run + "logs/", ADMIN)).findValuesAsText("short-description").toString();
    }

    private static JsonNode json(Response answer) throws Exception {
        assertEquals(answer.toString(), 200, answer.status);
        return new ObjectMapper().readTree(answer.body);
    }

    private static String category(String type) throws Exception {
        Response created = server.call("POST", API + "categories", ADMIN, "application/json",
                ("{\"category-type\":\"" + type + "\",\"name\":\"" + UUID.randomUUID() + "\"}").getBytes("UTF-8"));
        // Creating a category answers 201, while the other creations in these tests answer 202.
        assertEquals(created.toString(), 201, created.status);
        return new ObjectMapper().readTree(created.body).get("id").asText();
    }

    /** POSTs the JSON; answers the path of the created object (its Location). */
    private static String post(String path, String json) throws Exception {
        return path(server.call("POST", path, ADMIN, "application/json", json.getBytes("UTF-8")));
    }

    private static String path(Response created) {
        // The objects created through path(Response) (workflows, tasks, policies, packages,
        // resources) answer 202 with a Location.
        assertEquals(created.toString(), 202, created.status);
        return path(created.location);
    }

    private static String path(String href) {
        // If API is missing from href, indexOf gives -1 and substring throws.
        return href.substring(href.indexOf(API));
    }

    private static void waitFor(String path, String text) throws Exception {
        waitFor(server, path, text);
    }

    private static void waitFor(RunningServer server, String path, String text) throws Exception {
        String answer = "";
        // The deadline is 60 s from now, with reads 0.5 s apart; the last answer read is shown on
        // failure.
        long end = System.currentTimeMillis() + 60000;
        for (; !answer.contains(text) && System.currentTimeMillis() < end; Thread.sleep(500)) {
            answer = server.get(path, ADMIN).text();
        }
        assertTrue(answer, answer.contains(text));
    }
}
