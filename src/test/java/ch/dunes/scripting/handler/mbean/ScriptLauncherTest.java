package ch.dunes.scripting.handler.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;

import ch.dunes.ejb.client.VSOServerFactoryClient;
import ch.dunes.scripting.common.ScriptProperty;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;

import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.script.IScriptLauncher;

/**
 * The engine's beans as the server declares them (WEB-INF/server-engine.xml): the script launcher
 * runs a script in its Rhino context, the inputs going in through the type converter and the
 * asked-for variables coming back. The file's launcher alone is loaded here, under a parent holding
 * the one bean it takes from the server context (the log service, which these scripts do not reach).
 */
public class ScriptLauncherTest {

    private static GenericApplicationContext server;
    private static GenericXmlApplicationContext engine;

    @BeforeClass
    public static void start() {
        server = new GenericApplicationContext();
        // Any call on the log service throws and names the method. A script that reaches it fails
        // the test instead of logging silently.
        server.getBeanFactory().registerSingleton("loggingService", Proxy.newProxyInstance(
                ScriptLauncherTest.class.getClassLoader(), new Class<?>[] { ILoggingService.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                }));
        // The parent is refreshed first; the engine context resolves loggingService from it on its
        // own refresh.
        server.refresh();
        engine = new GenericXmlApplicationContext();
        engine.setParent(server);
        engine.load("file:023_servlet/src/main/webapp/WEB-INF/server-engine.xml");
        // Every bean of the file except the launcher is dropped before refresh, so none of them is
        // created.
        for (String name : engine.getBeanDefinitionNames()) {
            if (!name.equals("scriptLauncher")) {
                engine.removeBeanDefinition(name);
            }
        }
        engine.refresh();
    }

    @AfterClass
    public static void stop() {
        engine.close();
        server.close();
    }

    @Test
    public void scriptReturnsItsVariables() throws Exception {
        IScriptLauncher launcher = engine.getBean(IScriptLauncher.class);
        ScriptProperty[] inputs = {
                new ScriptProperty("count", "number", "6"),
                new ScriptProperty("name", "string", "engine") };
        ScriptProperty[] out = launcher.executeScript(new VSOServerFactoryClient(), new UserToken("scripter", "none"),
                "var total = count * 7; var text = name.toUpperCase() + ':' + total;", inputs,
                new String[] { "total", "text", "missing" });

        assertEquals(2, out.length);
        assertEquals("total", out[0].getName());
        assertEquals("number", out[0].getType());
        // A number comes back as the text of a double, so it is parsed and compared as 42.0.
        assertEquals(42.0, Double.parseDouble(out[0].getValue()), 0.0);
        assertEquals("text", out[1].getName());
        assertEquals("string", out[1].getType());
        assertEquals("ENGINE:42", out[1].getValue());
    }

    @Test
    public void scriptErrorComesBackAsServerException() throws Exception {
        IScriptLauncher launcher = engine.getBean(IScriptLauncher.class);
        try {
            launcher.executeScript(new VSOServerFactoryClient(), new UserToken("failing", "none"),
                    "throw 'no such item: ' + id;", new ScriptProperty[] { new ScriptProperty("id", "string", "x-1") },
                    new String[0]);
            // AssertionError is no DunesServerException, so it is not caught below.
            throw new AssertionError("the script's error was not reported");
        } catch (DunesServerException e) {
            // The message carries the thrown text, including the input "x-1".
            assertTrue(e.getMessage(), e.getMessage().contains("no such item: x-1"));
        }
    }
}
