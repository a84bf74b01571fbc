package ch.dunes.vso.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry.services.LinkFactory;
import org.junit.Test;

import ch.dunes.vso.web.services.ExecuteActionService;

/** Web views: links rewritten to the proxy in responses, and the URL helpers of the web view pages. */
public class WebviewResponseTest {

    @Test
    public void linksWrittenThroughTheWrapperAreRewrittenOnce() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        HttpServletResponse response = responseWritingTo(sent, null);
        // "/vco/app" is also part of the absolute URL; the expected text shows each link replaced
        // once, not again inside the first replacement.
        ReplaceTextWrapper wrapper = new ReplaceTextWrapper(response,
                new String[] { "http://localhost:8280/vco/app", "/vco/app" },
                new String[] { "https://proxy.local/app", "https://proxy.local/app" });
        PrintWriter writer = wrapper.getWriter();
        writer.print("<a href=\"http://localhost:8280/vco/app/a\"><img src=\"/vco/app/b.png\">");
        // Two flushes: text from separate writes is rewritten as well.
        writer.flush();
        writer.print("<a href=\"/vco/app/c\">");
        writer.flush();
        wrapper.getOutputStream().close();
        // A second close must not send the content again.
        wrapper.getOutputStream().close();
        assertEquals("<a href=\"https://proxy.local/app/a\"><img src=\"https://proxy.local/app/b.png\">"
                + "<a href=\"https://proxy.local/app/c\">", sent.toString("UTF-8"));
    }

    @Test
    public void textWrittenThroughTheWrapperKeepsTheResponseEncoding() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // ISO-8859-1 writes the u-umlaut as one byte; the result is decoded with the same
        // encoding, so a UTF-8 write would fail the comparison.
        HttpServletResponse response = responseWritingTo(sent, "ISO-8859-1");
        ReplaceTextWrapper wrapper = new ReplaceTextWrapper(response, new String[] { "/vco/app" },
                new String[] { "https://proxy.local/app" });
        wrapper.getWriter().print("<a href=\"/vco/app/z\">Z\u00fcrich</a>");
        wrapper.getWriter().flush();
        wrapper.getOutputStream().close();
        assertEquals("<a href=\"https://proxy.local/app/z\">Z\u00fcrich</a>", sent.toString("ISO-8859-1"));
    }

    @Test
    public void actionLinkCarriesEveryActionParameter() {
        final Map<?, ?>[] linkParameters = new Map<?, ?>[1];
        ExecuteActionService service = new ExecuteActionService();
        service.setLinkFactory((LinkFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { LinkFactory.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        // a[2] is the parameter map handed to the link factory; the proxy keeps it
                        // and answers null as the link.
                        linkParameters[0] = (Map<?, ?>) a[2];
                        return null;
                    }
                }));
        // First the view name, then the action name, then the action's parameters.
        service.getLink(false, new Object[] { "myview", "listVms", "dc1", "cluster2" });
        assertEquals("listVms", linkParameters[0].get(ExecuteActionService.PARAMETER_ACTION_NAME));
        assertArrayEquals(new String[] { "dc1", "cluster2" },
                (Object[]) linkParameters[0].get(ExecuteActionService.PARAMETER_ACTION_PARAMETERS));
    }

    @Test
    public void webviewUrlsSplitIntoFolderAndResourceAndLoseSessionAndLogoutParts() {
        assertArrayEquals(new String[] { "myview", "pages/a.html" }, Util.splitRootFolder("/myview/pages/a.html"));
        // A file at the top has no folder: null.
        assertArrayEquals(new String[] { null, "index.html" }, Util.splitRootFolder("/index.html"));
        // "/" gives neither folder nor resource.
        assertArrayEquals(new String[] { null, null }, Util.splitRootFolder("/"));
        // logout and service=logout are both removed; the other parameter stays.
        assertEquals("http://localhost/vco/x?a=1", Util.removeLogoutParameter("http://localhost/vco/x?logout=true&a=1&service=logout"));
        assertEquals("http://localhost/vco/x", Util.removeFlashMessageParameter("http://localhost/vco/x?flashMessage=saved"));
        // The jsessionid path parameter goes, the query stays.
        assertEquals("http://localhost/vco/x?q=1", Util.removeJSessionId("http://localhost/vco/x;jsessionid=AB12?q=1"));
        // A query already present is extended with "&".
        assertEquals("http://localhost/vco/x?a=1&b=2", Util.addQueryToUrl("http://localhost/vco/x?a=1", "b=2"));
    }

    /**
     * The replacement holds its search text, so replacing again in its output would never end; the
     * timeout turns that into a failure.
     */
    @Test(timeout = 3000)
    public void replacementHoldingItsSearchTextIsMadeOnce() throws Exception {
        ReplaceTextStream stream = new ReplaceTextStream(new ByteArrayOutputStream(),
                new String[] { "/vco/app" }, new String[] { "https://proxy.local/vco/app" });
        assertEquals("<a href=\"https://proxy.local/vco/app/x\">",
                new String(stream.replaceContent("<a href=\"/vco/app/x\">".getBytes("UTF-8")), "UTF-8"));
    }

    /** A response whose output stream writes into sent, with the given character encoding. */
    private static HttpServletResponse responseWritingTo(final ByteArrayOutputStream sent, final String encoding) {
        // Only write(int) is overridden: every byte goes into sent.
        final ServletOutputStream out = new ServletOutputStream() {
            @Override
            public void write(int b) {
                sent.write(b);
            }
        };
        return (HttpServletResponse) Proxy.newProxyInstance(WebviewResponseTest.class.getClassLoader(),
                new Class[] { HttpServletResponse.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        // Every other method answers null, so only these two are usable on the
                        // response.
                        return m.getName().equals("getOutputStream") ? out
                                : m.getName().equals("getCharacterEncoding") ? encoding : null;
                    }
                });
    }
}
