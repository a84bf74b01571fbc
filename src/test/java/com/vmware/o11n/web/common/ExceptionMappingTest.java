package com.vmware.o11n.web.common;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.NotAuthorizedException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.QueryResultNotFoundException;

/** How the REST controllers answer server exceptions, through Spring MVC's exception handling. */
public class ExceptionMappingTest {

    /**
     * Collects the arguments of every sendError call; resolve clears it first, so each result
     * shows the status and message of one exception only.
     */
    private final List<Object> sent = new ArrayList<Object>();

    @Test
    public void serverExceptionsMapToStatusByKindAndCause() throws Exception {
        // The expected text is the List form of sendError's (status, message) arguments. Without a
        // cause the server exception gives 400; a data access cause gives 500 and appends " caused
        // by: " and the cause's message.
        assertEquals("[400, bad input]", resolve(new DunesServerException("bad input")));
        assertEquals("[500, save failed caused by: no row]",
                resolve(new DunesServerException("save failed", new DataRetrievalFailureException("no row"))));
        assertEquals("[403, denied]", resolve(new NotAuthorizedException("denied")));
        assertEquals("[404, gone]", resolve(new ResourceNotFoundException("gone")));
    }

    @Test
    public void wrappedCausesChooseTheStatusOfQueriesAndRestErrors() throws Exception {
        // A not-found cause gives 404 with the cause's own message. Other causes keep the outer
        // message and append the cause's.
        assertEquals("[404, no workflow]", resolve(new QueryException("query", new QueryResultNotFoundException("no workflow"))));
        assertEquals("[400, query caused by: bad]", resolve(new QueryException("query", new IllegalArgumentException("bad"))));
        assertEquals("[409, running]", resolve(new RestApiException("rest", new IllegalStateException("running"))));
        assertEquals("[409, locked]", resolve(new IllegalStateException("locked")));
    }

    private String resolve(Exception e) throws Exception {
        sent.clear();
        ExceptionHandlerExceptionResolver resolver = new ExceptionHandlerExceptionResolver();
        // Sets up the resolver's argument resolvers and return value handlers, which a resolver
        // made with new does not have.
        resolver.afterPropertiesSet();
        HttpServletResponse response = proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                if (m.getName().equals("sendError")) {
                    for (Object arg : a) {
                        sent.add(arg);
                    }
                }
                // A proxy may not return null for a primitive return type, so defaultValue
                // supplies false or zero for them.
                return defaultValue(m);
            }
        });
        HttpServletRequest request = proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return defaultValue(m);
            }
        });
        Items controller = new Items();
        // The resolver looks for @ExceptionHandler methods on the handler's class, so the mapping
        // under test is the one Items inherits from BaseController. list itself is not called.
        resolver.resolveException(request, response, new HandlerMethod(controller, Items.class.getMethod("list")), e);
        return sent.toString();
    }

    /**
     * Covers only boolean, int and long. A called method returning another primitive type would
     * get null and make the proxy throw.
     */
    private static Object defaultValue(Method m) {
        Class<?> type = m.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(ExceptionMappingTest.class.getClassLoader(), new Class[] { type }, handler);
    }

    /** A controller of the REST API. */
    public static class Items extends BaseController {
        public void list() {
        }
    }
}
