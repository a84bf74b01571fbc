package ch.dunes.vso.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

import ch.dunes.vso.sdk.api.IPluginFactory;

/** The plug-in host: calls into plug-in objects under their class loader, the lazy plug-in factory, finder sorting. */
public class PluginInvocationTest {

    /**
     * An empty loader, used only to compare identities.
     */
    private final ClassLoader pluginLoader = new URLClassLoader(new URL[0]);

    @Test
    public void invokerCallsUnderThePluginClassLoaderAndRestoresTheCaller() throws Exception {
        ClassLoader caller = Thread.currentThread().getContextClassLoader();
        DirectInvoker invoker = new DirectInvoker(pluginLoader);
        Plugin plugin = new Plugin();
        // The null argument reaches the method unchanged, hence "host-1:null".
        assertEquals("host-1:null", invoker.invoke(plugin, "find", new Object[] { "host-1", null }, 0));
        assertSame(pluginLoader, plugin.loader);
        // The caller's context loader is back after the call.
        assertSame(caller, Thread.currentThread().getContextClassLoader());
        // A primitive parameter needs its types given explicitly.
        assertEquals(6, invoker.invoke(plugin, "twice", new Class[] { int.class }, new Object[] { 3 }, 0));
        try {
            // Without types the signature is guessed from the argument classes: Integer, which
            // does not match int.
            invoker.invoke(plugin, "twice", new Object[] { 3 }, 0);
            fail("an int parameter matched an Integer argument");
        } catch (NoSuchMethodException e) {
            // the guessed signature has no primitive types
        }
        try {
            // The plug-in's exception arrives wrapped in InvocationTargetException.
            invoker.invoke(plugin, "fail", new Object[0], 0);
            fail("the plug-in error was lost");
        } catch (InvocationTargetException e) {
            assertEquals("down", e.getTargetException().getMessage());
        }
        // The loader is restored after a failing call as well.
        assertSame(caller, Thread.currentThread().getContextClassLoader());
    }

    @Test
    public void aTimedOutCallDoesNotAnswerTheNextOne() throws Exception {
        TimeoutedInvoker invoker = new TimeoutedInvoker();
        Plugin plugin = new Plugin();
        try {
            // 50 ms against a 300 ms sleep, so this call must time out.
            invoker.invoke(plugin, "slow", new Object[] { "first" }, 50);
            fail("the slow call did not time out");
        } catch (TimeoutException e) {
            // its worker goes on and ends during the next call
        }
        // The first worker's late "first" must not be taken as this call's answer.
        assertEquals("second", invoker.invoke(plugin, "slow", new Object[] { "second" }, 5000));
    }

    @Test
    public void pluginFactoryIsCreatedOnceUnderThePluginClassLoader() {
        final int[] created = new int[1];
        final ClassLoader[] seen = new ClassLoader[1];
        PluginFactoryCreator creator = new PluginFactoryCreator(pluginLoader) {
            public IPluginFactory create() {
                created[0]++;
                seen[0] = Thread.currentThread().getContextClassLoader();
                // The factory records the error and gives no factory, so getPluginFactory answers
                // null.
                return markAsError(new IllegalStateException("no endpoint"), "Plug-in not configured");
            }
        };
        assertNull(creator.getPluginFactory());
        // A second call must not create again, even after an error.
        assertNull(creator.getPluginFactory());
        assertEquals(1, created[0]);
        assertSame(pluginLoader, seen[0]);
        assertTrue(creator.hasError());
        assertEquals("Plug-in not configured", creator.getErrorMessage());
    }

    @Test
    public void finderSortOrderIsParsedIgnoringCase() {
        // ASCENDING has the value 1.
        assertEquals(1, new SDKFinderSorting("name", "ASCENDING").getSortOrderValue());
        assertEquals(SDKFinderSorting.DESCENDING, new SDKFinderSorting("name", "Descending").getSortOrder());
        try {
            new SDKFinderSorting("name", "up");
            fail("an unknown order was accepted");
        } catch (IllegalArgumentException e) {
            // refused
        }
    }

    /** A plug-in object. */
    public static class Plugin {
        ClassLoader loader;

        public String find(String id, Object filter) {
            loader = Thread.currentThread().getContextClassLoader();
            return id + ":" + filter;
        }

        public int twice(int value) {
            return 2 * value;
        }

        public void fail() {
            throw new IllegalStateException("down");
        }

        /**
         * 300 ms: far above the 50 ms timeout, far below 5000 ms.
         */
        public String slow(String value) throws InterruptedException {
            Thread.sleep(300);
            return value;
        }
    }
}
