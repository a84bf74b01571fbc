package ch.dunes.web.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ch.dunes.io.ObfuscatedFileManager;

import com.vmware.o11n.service.RunningServer;
import com.vmware.o11n.service.RunningServer.Response;

/**
 * The web views (/vco/vmo) from the server's start: a published web view "demo" and a workflow, both imported
 * through the REST API (the web view in a package).
 */
public class WebviewsTest {

    private static final String WORKFLOW = "6a1c6d2e-0000-4000-8000-000000000001";
    private static final String DEMO = "/vco/vmo/demo/";

    private static RunningServer server;
    private static byte[] content;

    @BeforeClass
    public static void start() throws Exception {
        server = new RunningServer(RunningServer.freshInstall());
        ByteArrayOutputStream pkg = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(pkg);
        out.putNextEntry(new ZipEntry("package.xml"));
        out.write(("<package name=\"com.example.demo\"><element entry=\"elements/0\" type=\"WebView\" id=\"wv-demo\" name=\"Demo\""
                + " version=\"1.0.0\" description=\"A demo web view\" url-folder=\"demo\" state=\"1\" webview-version=\"1\""
                + " allowed-operations=\"vef\" links=\"&lt;links&gt;&lt;link name=&quot;greeting&quot; type=&quot;string&quot;&gt;Welcome&lt;/link&gt;&lt;/links&gt;\"/>"
                + "</package>").getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("elements/0"));
        out.write(content = zip("default.html", "<html jwcid=\"@Shell\" title=\"Demo\"><body jwcid=\"@Body\"><p>User <span jwcid=\"@Insert\""
                + " value=\"ognl:username\"/></p><a jwcid=\"@WorkflowLink\" workflowId=\"literal:" + WORKFLOW + "\">Hello</a>"
                + "<div jwcid=\"@WorkflowTree\"/><ul jwcid=\"@ObjectList\" attribute=\"literal:greeting\"/></body></html>"));
        out.close();
        assertEquals(202, server.upload("/vco/api/packages", "admin:admin", "demo.package", pkg.toByteArray()).status);

        String category = server.call("POST", "/vco/api/categories", "admin:admin", "application/xml",
                ("<category-context xmlns=\"http://www.vmware.com/vco\"><category-type>WorkflowCategory</category-type>"
                        + "<name>Demo</name></category-context>").getBytes("UTF-8")).text().replaceAll("(?s).*\"id\":\"([^\"]+)\".*", "$1");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ObfuscatedFileManager.writeContent(file, "workflow", "<workflow root-name=\"item1\" id=\"" + WORKFLOW + "\" version=\"1.0.0\">"
                + "<display-name>Hello</display-name><input><param name=\"who\" type=\"string\"/><param name=\"times\" type=\"number\"/>"
                + "<param name=\"names\" type=\"Array/string\"/></input>"
                + "<presentation><parameter name=\"who\"><qualifier name=\"mandatory\">true</qualifier></parameter></presentation>"
                + "<workflow-item name=\"item1\" type=\"task\" out-name=\"item0\">"
                + "<script><![CDATA[System.log('Hello ' + who);]]></script><in-binding><bind name=\"who\" type=\"string\""
                + " export-name=\"who\"/></in-binding></workflow-item><workflow-item name=\"item0\" type=\"end\"/></workflow>", null, null);
        assertEquals(202, server.upload("/vco/api/workflows", "admin:admin", "hello.workflow", file.toByteArray(), "categoryId", category).status);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void homeListsTheWebViewWhoseLoginRefusesAWrongPasswordAndOpensItsPageForAdmin() throws Exception {
        assertTrue(server.get("/vco/vmo/", null).text().contains("<a href=\"demo/\" id=\"Any\">Demo</a>"));
        Response login = get(DEMO + "login.html", null);
        assertTrue(login.text(), login.text().contains("type=\"password\""));
        assertTrue(logIn(login, "wrong").text().contains("Invalid user name or password."));
        Response in = logIn(get(DEMO + "login.html", login.cookie), "admin");
        assertEquals(302, in.status);
        String page = get(DEMO + "default.html", in.cookie).text();
        assertTrue(page, page.contains("User admin"));
        assertTrue(page, page.contains("system/vmo/pages/form.html?cmd=execute&amp;workflowId=" + WORKFLOW));
        assertTrue(page, page.contains("data-json-url=\"http://localhost:" + server.port + DEMO + "system/workflowtree_result.html"));

        String refused = DEMO + "default.html?directLoginName=admin&directLoginPassword=wrong&directLoginErrorURL=";
        String back = get(refused + "/vco/vmo/", null).location;
        assertTrue(back, back.startsWith("http://localhost:" + server.port + "/vco/vmo/;jsessionid="));
        Response away = get(refused + "http://example.org/", null);
        assertTrue(String.valueOf(away.location), away.location == null || !away.location.contains("example.org"));
    }

    @Test
    public void webformStartsTheWorkflowWithTheValuesAfterRefusingAWrongOrMissingOneAndShowsTheRun() throws Exception {
        String cookie = get(DEMO + "default.html?directLoginName=admin&directLoginPassword=admin", null).cookie;
        String uuid = webform(cookie);
        String submit = DEMO + "system/vmo/partials/webform.html?cmd=submit";
        String empty = post(submit, cookie, "uuid=" + uuid + "&wfpfw_who=&wfpfw_times=2");
        assertTrue(empty, empty.contains("who *</th>") && empty.contains("A value is required") && !empty.contains("OK:"));
        String refused = post(submit, cookie, "uuid=" + uuid + "&wfpfw_who=World&wfpfw_times=abc");
        assertTrue(refused, refused.contains("'abc' is not of type 'number'."));
        String started = post(submit, cookie, "uuid=" + uuid + "&wfpfw_who=World&wfpfw_times=2");
        assertTrue(started, started.startsWith("OK:id=%23WorkflowToken%23"));
        assertTrue(server.waitFor("Hello World", 30));
        String run = get(DEMO + "system/vmo/partials/workflow_display.html?itemId=" + started.substring(6).trim(), cookie).text();
        assertTrue(run, run.contains("<tr><th>Workflow</th><td>Hello</td></tr>"));
    }

    @Test
    public void choosersAnswerTheirJson() throws Exception {
        String cookie = get(DEMO + "default.html?directLoginName=admin&directLoginPassword=admin", null).cookie;
        String tree = get(DEMO + "system/workflowtree_result.html?data=" + URLEncoder.encode("{widgetId:'root',objectId:'root'}", "UTF-8"),
                cookie).text();
        assertTrue(tree, tree.startsWith("[{'title':'Demo','widgetId':'%23WorkflowCategory%23"));
        assertEquals("[{dunes_uri:'a'}]", get(DEMO + "system/chooserarray_result.html?webformUuid=" + webform(cookie)
                + "&parameterName=wfpfw_names&arrayString=a", cookie).text().trim());
    }

    @Test
    public void theObjectPageShowsAnAttributeAfterAnItem() throws Exception {
        String cookie = get(DEMO + "default.html?directLoginName=admin&directLoginPassword=admin", null).cookie;
        String item = get(DEMO + "FinderResultPage.html?itemId="
                + URLEncoder.encode("#Workflow#dunes://service.dunes.ch/Workflow?id='" + WORKFLOW + "'#", "UTF-8"), cookie).text();
        assertTrue(item, item.contains("<h1>Hello</h1>"));
        String attribute = get(DEMO + "FinderResultPage.html?attribute=greeting", cookie).text();
        assertTrue(attribute, attribute.contains("<h1>Welcome</h1>"));
    }

    @Test
    public void anObjectListShowsTheValueOfItsAttribute() throws Exception {
        String cookie = get(DEMO + "default.html?directLoginName=admin&directLoginPassword=admin", null).cookie;
        String page = get(DEMO + "default.html", cookie).text();
        assertTrue(page, page.contains("%23Welcome%23</a>"));
    }

    @Test
    public void theImportedPackageExportsTheWebViewWithItsFiles() throws Exception {
        ZipInputStream export = new ZipInputStream(new ByteArrayInputStream(server.call("GET", "/vco/api/packages/com.example.demo/",
                "admin:admin", "application/zip", null, null).body));
        assertEquals("elements/0", export.getNextEntry().getName());
        assertArrayEquals(content, export.readAllBytes());
        assertEquals("package.xml", export.getNextEntry().getName());
        String descriptor = new String(export.readAllBytes(), "UTF-8");
        assertTrue(descriptor, descriptor.contains("type=\"WebView\"") && descriptor.contains("url-folder=\"demo\""));
    }

    @Test
    public void aPolicyStartedOnItsPageRunsItsScriptEveryPeriodBesideASecondOne() throws Exception {
        policyPage(policy("one"), "start");
        policyPage(policy("two"), "start");
        assertTrue(server.log(), writesAgain("policy one ticks") && writesAgain("policy two ticks") && writesAgain("policy one ticks"));
    }

    @Test
    public void aStoppedPolicyWritesNoMoreLinesReadsStoppedAndStartsAgain() throws Exception {
        String id = policy("three");
        policyPage(id, "start");
        assertTrue(writesAgain("policy three ticks"));
        policyPage(id, "stop");
        waitForState(id, "stopped");
        int ticks = count("policy three ticks");
        Thread.sleep(4500);
        assertEquals(ticks, count("policy three ticks"));
        policyPage(id, "start");
        assertTrue(writesAgain("policy three ticks"));
    }

    @Test
    public void thePolicyStateIsShownInRestAndOnItsPage() throws Exception {
        String id = policy("four");
        assertTrue(server.get("/vco/api/policies/" + id, "admin:admin").text().contains("\"state\":\"stopped\""));
        assertTrue(policyPage(id, "show").contains("<td>stopped</td>"));
        policyPage(id, "start");
        waitForState(id, "started");
        assertTrue(policyPage(id, "show").contains("<td>started</td>"));
    }

    /** A policy (REST) whose schedule item writes "policy <name> ticks" every 2 s; answers its id. */
    private static String policy(String name) throws Exception {
        String seconds = "0";
        for (int s = 2; s < 60; s += 2) {
            seconds += "," + s;
        }
        Response created = server.call("POST", "/vco/api/policies", "admin:admin", "application/json", ("{\"name\":\"" + name
                + "\",\"priority\":\"medium\",\"startup\":\"manual\",\"policy-items\":[{\"name\":\"tick\",\"eventSource\":{\"schedule\":"
                + "{\"recurrence-cycle\":\"every-minutes\",\"recurrence-pattern\":\"" + seconds + "\"}},\"event-handlers\":[{\"event-id\":"
                + "\"OnExecute\",\"script\":\"System.log('policy " + name + " ticks');\"}]}]}").getBytes("UTF-8"));
        assertEquals(created.toString(), 202, created.status);
        return created.location.substring(created.location.lastIndexOf('/') + 1);
    }

    /** The web view's policy page of the policy, with its command (start, stop; another shows it) for admin. */
    private static String policyPage(String id, String command) throws Exception {
        String cookie = get(DEMO + "default.html?directLoginName=admin&directLoginPassword=admin", null).cookie;
        return get(DEMO + "PolicyWebviewPage.html?itemId="
                + URLEncoder.encode("#Policy#dunes://service.dunes.ch/Policy?id='" + id + "'#", "UTF-8") + "&" + command + "=true", cookie).text();
    }

    private static void waitForState(String id, String state) throws Exception {
        String policy = "";
        for (long end = System.currentTimeMillis() + 30000; !policy.contains("\"state\":\"" + state + "\"")
                && System.currentTimeMillis() < end; Thread.sleep(500)) {
            policy = server.get("/vco/api/policies/" + id, "admin:admin").text();
        }
        assertTrue(policy, policy.contains("\"state\":\"" + state + "\""));
    }

    /** True when the server writes the script's line (once more) within 30 s. */
    private static boolean writesAgain(String line) throws Exception {
        int written = count(line);
        for (long end = System.currentTimeMillis() + 30000; count(line) == written; Thread.sleep(500)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    private static int count(String line) throws Exception {
        return server.log().split(Pattern.quote("SCRIPTING_LOG - " + line), -1).length - 1;
    }

    /** A zip of one file: the content of a web view. */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes("UTF-8"));
        out.close();
        return zip.toByteArray();
    }

    /** Opens the webform of the workflow; answers its uuid. */
    private static String webform(String cookie) throws Exception {
        return get(DEMO + "system/vmo/partials/webform.html?cmd=execute&workflowId=" + WORKFLOW, cookie).text()
                .replaceAll("(?s).*name=\"uuid\" type=\"hidden\" value=\"([^\"]+)\".*", "$1");
    }

    private static Response get(String path, String cookie) throws Exception {
        return server.call("GET", path, null, "text/html", null, null, cookie);
    }

    /** Sends the login form of the page with user admin and the password. */
    private static Response logIn(Response page, String password) throws Exception {
        StringBuilder fields = new StringBuilder("TextField=admin&TextField_0=" + password);
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page.text());
        while (hidden.find()) {
            fields.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        return server.call("POST", "/vco/vmo/app", null, "text/html", "application/x-www-form-urlencoded", fields.toString().getBytes("UTF-8"),
                page.cookie);
    }

    private static String post(String path, String cookie, String form) throws Exception {
        return server.call("POST", path, null, "text/html", "application/x-www-form-urlencoded", form.getBytes("UTF-8"), cookie).text();
    }
}
