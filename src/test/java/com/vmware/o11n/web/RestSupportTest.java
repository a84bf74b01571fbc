package com.vmware.o11n.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.vmware.o11n.json.DefaultJsonVersionHeaderFilter;
import com.vmware.o11n.sdk.util.DateUtils;
import com.vmware.o11n.sdk.util.URLUtils;
import com.vmware.o11n.sdk.util.WebContainerUtils;

/** REST support: the JSON version header filter, date and URL helpers, unsafe character trimming. */
public class RestSupportTest {

    @Test
    public void jsonVersionFilterAddsTheDefaultVersionToUnversionedJson() throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json, application/json;v=5.0, text/html");
        assertEquals("application/json;v=5.1.1, application/json;v=5.0, text/html", filter("/vco", headers).getHeader("accept"));
        headers.put("Content-Type", "application/json");
        assertEquals("application/json;v=5.1.0", filter("", headers).getHeader("Content-Type"));
    }

    @Test
    public void isoDatesParseInEveryZoneFormAndRefuseOtherText() throws Exception {
        Date nineUtc = new Date(1577869200000L);
        assertEquals(nineUtc, DateUtils.parse("2020-01-01T10:00:00.000+01:00"));
        assertEquals(nineUtc, DateUtils.parse(DateUtils.asISODate(nineUtc)));
        assertEquals(nineUtc, DateUtils.parseUsingDateFormat("2020-01-01T10:00:00.000+01:00"));
        assertEquals(nineUtc, DateUtils.parseUsingDateFormat("2020-01-01T10:00:00.000+0100"));
        assertEquals(nineUtc, DateUtils.parseUsingDateFormat("2020-01-01T09:00:00.000Z"));
        for (String bad : new String[] { "yesterday", "+1" }) {
            try {
                DateUtils.parseUsingDateFormat(bad);
                fail(bad + " was parsed");
            } catch (ParseException e) {
                // refused
            }
        }
        try {
            DateUtils.parse("yesterday");
            fail("text was parsed as a date");
        } catch (ParseException e) {
            // refused
        }
    }

    @Test
    public void urlPathsDecodePerSegmentAndNormalizeDoubleSlashes() throws Exception {
        assertEquals("a/b/c d/", URLUtils.decodePath("a%2Fb/c%20d/"));
        assertArrayEquals(new String[] { "a/b", "c d" }, URLUtils.decodePathSegments("a%2Fb/c+d"));
        assertEquals("http://localhost:8280/vco/api/", URLUtils.normalize("http://localhost:8280//vco//api"));
        assertEquals("https://localhost/vco/api/workflows", WebContainerUtils.appendToPath("https://localhost/vco/", "api", "workflows"));
    }

    @Test
    public void unsafeCharactersAreWrittenAsEscapes() {
        UnsafeCharacterTrimmer trimmer = new UnsafeCharacterTrimmer();
        assertEquals("a\\u001Bb\\u0001\t\uD83D\uDE00", trimmer.marshal("a\u001Bb\u0001\t\uD83D\uDE00"));
        assertEquals("x\\uD800", trimmer.marshal("x\uD800"));
        assertEquals("plain", trimmer.marshal("plain"));
    }

    private static HttpServletRequest filter(final String contextPath, final Map<String, String> headers) throws Exception {
        DefaultJsonVersionHeaderFilter filter = new DefaultJsonVersionHeaderFilter();
        final ServletContext context = proxy(ServletContext.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return contextPath;
            }
        });
        filter.init(proxy(FilterConfig.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return m.getName().equals("getServletContext") ? context : null;
            }
        }));
        HttpServletRequest request = proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return m.getName().equals("getHeader") ? headers.get(a[0]) : null;
            }
        });
        final ServletRequest[] seen = new ServletRequest[1];
        filter.doFilter(request, null, new FilterChain() {
            public void doFilter(ServletRequest req, ServletResponse res) {
                seen[0] = req;
            }
        });
        return (HttpServletRequest) seen[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(RestSupportTest.class.getClassLoader(), new Class[] { type }, handler);
    }
}
