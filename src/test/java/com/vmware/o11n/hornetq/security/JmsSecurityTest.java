package com.vmware.o11n.hornetq.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import ch.dunes.util.UserToken;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;

/** The message broker's logins: the server's internal user and the clients' open sessions. */
public class JmsSecurityTest {

    @Test
    public void onlyTheInternalUserAndOpenSessionsMayConnect() {
        // The token only needs to be non-null; every call on it answers null.
        final Object token = proxy(IVcoUserToken.class, null);
        VcoSecurityService security = proxy(VcoSecurityService.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                // Only session-1 has a token, so only that password opens a session login.
                return m.getName().equals("loadTokenForSession") && "session-1".equals(a[0]) ? token : null;
            }
        });
        VCOJMSSecurityManager manager = new VCOJMSSecurityManager(security, new UserToken("jms", "internal-secret"));
        // The user name acts as a scheme. local:/ checks the internal password, and session:/
        // treats the password as a session id. The internal user's own name is refused.
        assertTrue(manager.validateUser("local:/", "internal-secret"));
        assertFalse(manager.validateUser("local:/", "guess"));
        assertTrue(manager.validateUserAndRole("session:/", "session-1", null, null));
        assertFalse(manager.validateUser("session:/", "session-2"));
        assertFalse(manager.validateUser("jms", "internal-secret"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(JmsSecurityTest.class.getClassLoader(), new Class[] { type },
                handler != null ? handler : new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        return null;
                    }
                });
    }
}
