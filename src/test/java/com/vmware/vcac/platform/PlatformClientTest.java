package com.vmware.vcac.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpResponse;

import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.Money;
import com.vmware.vcac.platform.content.literals.MoneyRange;
import com.vmware.vcac.platform.designer.data.layout.DesignerLayoutField;
import com.vmware.vcac.platform.rest.client.impl.AcceptVersionHttpRequestInterceptor;

/** Platform client core: the versioned Accept header of REST calls, monetary literals and layout fields. */
public class PlatformClientTest {

    @Test
    public void acceptHeaderGetsTheCurrentVersionOrAOneRequestOverride() throws Exception {
        // Only the last media type gets the version parameter; earlier ones stay as given.
        assertEquals("application/json, application/xml;version=6.1", send(MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML));
        assertEquals("*/*;version=6.1", send());
        // The override is static state that lasts for one request only. The next send uses 7.0 and
        // the one after returns to 6.1, so these lines must stay in this order.
        AcceptVersionHttpRequestInterceptor.setCurrentRequestVersion("7.0");
        assertEquals("application/json;version=7.0", send(MediaType.APPLICATION_JSON));
        assertEquals("application/json;version=6.1", send(MediaType.APPLICATION_JSON));
        // After this the next request carries no version parameter at all.
        AcceptVersionHttpRequestInterceptor.setNotRequestVersion();
        assertEquals("application/json", send(MediaType.APPLICATION_JSON));
    }

    @Test
    public void monetaryValuesCompareByCurrencyThenAmountWithOpenRangesHighest() {
        assertTrue(new Money(5, "USD").compareTo(new Money(7, "USD")) < 0);
        // Currency is compared before amount, so 9 EUR sorts below 1 USD.
        assertTrue(new Money(9, "EUR").compareTo(new Money(1, "USD")) < 0);
        // A range with no maximum (null) sorts above a bounded one with the same minimum.
        assertTrue(new MoneyRange(1.0, null, "USD").compareTo(new MoneyRange(1.0, 1000.0, "USD")) > 0);
        assertTrue(new Money(5, "USD").compareTo(new MoneyRange(1.0, 10.0, "USD")) < 0);
        // multiply scales both bounds: 1..3 times 2 gives 2..6.
        assertEquals(new MoneyRange(2.0, 6.0, "USD"), new MoneyRange(1.0, 3.0, "USD").multiply(2));
        assertFalse(new MoneyRange(3.0, 3.0).isRange());
        // A Money never equals a MoneyRange, even one with equal bounds and currency.
        assertFalse(new Money(3, "USD").equals(new MoneyRange(3.0, 3.0, "USD")));
        try {
            new MoneyRange(5.0, 1.0);
            fail("a range with max below min was made");
        } catch (IllegalArgumentException e) {
            // refused
        }
    }

    @Test
    public void transformedLayoutFieldKeepsItsFlags() {
        DesignerLayoutField field = new DesignerLayoutField();
        field.setId("name");
        field.setCustomField(true);
        field.setStaticField(true);
        field.setRefreshOnChange(true);
        // Only the id goes through the transformer ("name" becomes "vm~name"); the three flags
        // must be carried over unchanged.
        DesignerLayoutField moved = field.transform(new FieldPathTransformer() {
            public String transformPath(String path) {
                return "vm~" + path;
            }
        });
        assertEquals("vm~name", moved.getId());
        assertTrue(moved.isCustomField());
        assertTrue(moved.isStaticField());
        assertTrue(moved.isRefreshOnChange());
    }

    /**
     * Returns the Accept header as the execution sees it, after the interceptor has run. The
     * request proxy answers only getHeaders; every other method gives null.
     */
    private static String send(MediaType... accept) throws Exception {
        final HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Arrays.asList(accept));
        HttpRequest request = (HttpRequest) Proxy.newProxyInstance(PlatformClientTest.class.getClassLoader(),
                new Class[] { HttpRequest.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        return m.getName().equals("getHeaders") ? headers : null;
                    }
                });
        final String[] sent = new String[1];
        AcceptVersionHttpRequestInterceptor.INSTANCE.intercept(request, new byte[0], new ClientHttpRequestExecution() {
            public ClientHttpResponse execute(HttpRequest req, byte[] body) {
                sent[0] = req.getHeaders().getFirst("Accept");
                return null;
            }
        });
        return sent[0];
    }
}
