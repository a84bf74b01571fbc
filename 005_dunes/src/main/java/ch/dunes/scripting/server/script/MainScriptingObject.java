/*
 * Serves as a Rhino top-level scope for running server-side scripts, and carries per-execution
 * metadata that the helper objects it creates read: identifier, mode, log identifier and prefix,
 * origin URI, and workflow and element data. The constructor without a parent builds a full root.
 * It makes sure an SDK session exists, sets the defined types as prototype and installs
 * singletons. The constructor with a parent only chains lookups to that parent. Scripts run
 * through executeScript and executeConditionFunction, which compile through one static ScriptCache
 * and enter a Rhino Context only when the thread has none. Lookups through get create and cache
 * the System and Server objects on first use, build a Debug object each time and resolve deferred
 * singletons. A stack of extra log info is pushed and popped by callers, and its top is handed to
 * each SystemObject when it is created.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.scripting.common.DeferredScriptingSingleton;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.scripting.jsmodel.ExecutionContextObject;
import ch.dunes.scripting.jsmodel.IScriptingRoot;
import ch.dunes.scripting.server.locking.LockingSystem;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;

import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.sdk.IScriptingSDK;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Stack;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;

public class MainScriptingObject extends ScriptableObject implements IScriptingRoot
{
    private static final long serialVersionUID = 1L;
    
    /* Execution mode for multi-purpose scripting objects */
    public final static int MODE_GENERAL = 0;
    public final static int MODE_POLICY = 1;
    public final static int MODE_WORKFLOW = 2;
    
    /**
     * Passed to the SDK session check and to every System, Server and Debug object built here;
     * objects already cached keep the factory that was current when they were created.
     */
    private IVSOFactoryClient factory;
    private ILoggingService loggingService;
    
    protected Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Both constructors overwrite this with their id argument, so the initial value never survives
     * construction, even when id is null.
     */
    private String identifier = "general";
    private URI originUri;
    /**
     * Null means unset; getLogIdentifier then falls back to identifier, while getLogIdentifierAsIs
     * returns the null.
     */
    private String logIdentifier;
    private String logPrefix;
    /**
     * Expected to hold one of the MODE_ constants; it is not validated and is passed to the lazily
     * built SystemObject.
     */
    private int m_mode;
    private String dunesObjectId;
    private String dunesObjectType;
    private String elementName;
    private String workflowTokenId;
    private List<DebugVariable> debugVariables;
    
    /**
     * peekAdditionalLogInfo and popAdditionalLogInfo return null when this is empty instead of
     * throwing EmptyStackException.
     */
    private Stack<String> additionalLogInfo;
    
    private boolean evaluatingScript;
    private MainScriptingObject subScope = null;
    /**
     * The parent-taking constructor replaces this with "Local", so only objects built by the other
     * constructor keep "Main ".
     */
    private String _name = "Main ";
    
    public String getName()
    {
        return _name;
    }
    
    public void setName(String name)
    {
        _name = name;
    }
    
    public MainScriptingObject getSubScope()
    {
        return subScope;
    }
    
    public void setSubScope(MainScriptingObject subScope)
    {
        this.subScope = subScope;
    }
    
    public boolean isEvaluatingScript()
    {
        return evaluatingScript;
    }
    
    public void setEvaluatingScript(boolean evaluatingScript)
    {
        this.evaluatingScript = evaluatingScript;
    }
    
    static {
        /* Add a mapper for the server side dunes model */
        Definitions.getSharedDefinition().addMapper(new ServerScriptMapper());
    }
    
    /**
     * Rhino's class name is always "Main", independent of the _name field.
     */
    @Override
    public String getClassName()
    {
        return "Main";
    }
    
    /**
     * Created on the first "System" lookup in get and then reused for the life of this scope.
     */
    private SystemObject systemObject;
    
    private ServerObject serverObject;
    
    /**
     * Built in each constructor with this scope; it is handed to the SystemObject and receives
     * parameters from setExecutionContextProperty.
     */
    private ExecutionContextObject context;
    
    /**
     * Lightweight scope: it skips the SDK session check, type definition and singleton
     * installation, so names not found here are looked up on the parent given as prototype; it
     * does not set a parent scope.
     */
    public MainScriptingObject(IVSOFactoryClient factory, ILoggingService loggingService, String id, int mode,
        Scriptable parent)
    {
        _name = "Local";
        this.factory = factory;
        this.loggingService = loggingService;
        
        log.debug("[** SCRIPT **] Creating New Local Scripting Object !");
        this.identifier = id;
        this.m_mode = mode;
        additionalLogInfo = new Stack<String>();
        context = new ExecutionContextObject(this);
        this.setPrototype(parent);
    }
    
    public MainScriptingObject(IVSOFactoryClient factory, ILoggingService loggingService, String id, int mode)
    {
        this.factory = factory;
        this.loggingService = loggingService;
        log.debug("[** SCRIPT **] Creating New Main Scripting Object !");
        identifier = id;
        m_mode = mode;
        additionalLogInfo = new Stack<String>();
        // Runs before the prototype and singletons are installed; a failed check only logs a
        // warning, so construction still completes.
        ensureSDKSession(factory);
        setPrototype(Definitions.defineTypes());
        Definitions.defineSingletonsInScope(this);
        
        context = new ExecutionContextObject(this);
    }
    
    /*
     * Ensures that all sdk sessions aquired via this script engine have exactly
     * one matching in the sdk service
     */
    private void ensureSDKSession(IVSOFactoryClient factory)
    {
        try
        {
            IScriptingSDK scriptingSDK = Bootstrap.getBean(IScriptingSDK.class);
            final String sessionId = factory.getSessionID();
            // A session is created only when none is active for this ID, so repeated constructions
            // with the same factory reuse one SDK session.
            if (!scriptingSDK.hasActiveSession(sessionId))
                scriptingSDK.createSDKSession(sessionId, factory.getToken());
        }
        catch (BeansException e)
        {
            // Each of the three failure types is only logged, leaving the scripting object usable
            // but without a confirmed SDK session.
            log.warn("Can't check sdk session:",e);
        }
        catch (java.rmi.RemoteException e)
        {
            log.warn("Can't check sdk session:",e);
        }
        catch (DunesServerException e)
        {
            log.warn("Can't check sdk session:",e);
        }
    }
    
    public void exit()
    {
        // Removes the model definitions from this scope through Definitions.
        Definitions.undefineModelInScope(this);
    }
    
    protected void reportError()
    {
        
    }
    
    /**
     * Both branches store the value, so a null value is kept as a property holding null rather
     * than deleted, and hasProperty still returns true for it.
     */
    public void setProperty(String name, Object val)
    {
        if (val != null)
        {
            ScriptableObject.putProperty(this, name, val);
        }
        else
        {
            ScriptableObject.putProperty(this, name, null);
        }
    }
    
    /**
     * A null name is ignored without error; a non-null value is wrapped by
     * Definitions.newScriptableObject, while a null value is stored as is.
     */
    public void setExternalProperty(String name, Object val)
    {
        if (name != null)
        {
            if (val == null)
            {
                setProperty(name, null);
            }
            else
            {
                Object other = Definitions.newScriptableObject(this, val);
                setProperty(name, other);
            }
        }
    }
    
    public void setExecutionContextProperty(String name, String type, Object val)
    {
        // Goes to the ExecutionContextObject rather than being put on this scope directly.
        context.addParameter(name, type, val);
    }
    
    public void removeProperty(String name)
    {
        ScriptableObject.deleteProperty(this, name);
    }
    
    public boolean hasProperty(String name)
    {
        return ScriptableObject.hasProperty(this, name);
    }
    
    public Object executeScriptFile(final File path, final String information) throws FileNotFoundException,
        IOException, JavaScriptException
    {
        // The label becomes the source name in Rhino errors, for example "File : '/tmp/a.js'" when
        // no information is given.
        final String _information = information == null ? "File : '" + path.getAbsolutePath() + "'" : information;
        // This always enters its own Context and exits it afterwards, also when evaluation throws;
        // the reader is closed as well.
        Context ctx = Context.enter();
        FileReader reader = null;
        try
        {
            // Unlike executeScript, the file text is not cached, and the standard JavaScript
            // objects are installed on this scope, which is then used as the evaluation scope.
            Scriptable scope = ctx.initStandardObjects(this);
            reader = new FileReader(path);
            return ctx.evaluateReader(scope, reader, _information, 0, null);
        }
        finally
        {
            Context.exit();
            if (reader != null)
            {
                reader.close();
            }
        }
    }
    
    public Object executeScript(final String script, final String information) throws JavaScriptException
    {
        return executeScript(script, information, this);
    }
    
    /**
     * Exits only a Context it entered itself, so a call made while a script is already running
     * reuses the caller's Context and leaves it open.
     */
    public Object executeScript(final String script, final String information, final Scriptable scope)
        throws JavaScriptException
    {
        Context ctx;
        boolean local = false;
        
        if ((ctx = Context.getCurrentContext()) == null)
        {
            local = true;
            ctx = Context.enter();
        }
        
        Object result = null;
        try
        {
            // A null or empty script returns null without compiling anything.
            if (script != null && script.length() > 0)
            {
                // The cache key covers the script, information and the line number 0 but not the
                // scope, so the same text with the same information reuses one compiled Script in
                // any scope.
                Script exe = scriptCache.compile(ctx, script, scope, information, 0);
                result = exe.exec(ctx, scope);
            }
            else
            {
                log.debug("Empty script, nothing to execute.");
            }
        }
        finally
        {
            if (local)
            {
                Context.exit();
            }
        }
        
        return result;
    }
    
    public Object executeConditionFunction(final String script, final String information) throws JavaScriptException
    {
        Object result = null;
        // Wraps the script as a function body so that "return" works; for "return a > 1" the text
        // is "function __condition() {return a > 1\n} __condition() ;" and its value is the
        // boolean. The newline stops a trailing // comment from hiding the closing brace.
        String functionString = "function __condition() {" + script + "\n} __condition() ;";
        boolean local = false;
        Context cx = Context.getCurrentContext();
        if (cx == null)
        {
            cx = Context.enter();
            local = true;
        }
        
        // Conditions always run against this object, unlike executeScript, which accepts any
        // scope.
        Scriptable scope = this;
        try
        {
            // The raw script is tested, not the wrapped text, so an empty condition returns null
            // instead of calling an empty function.
            if (script != null && script.length() > 0)
            {
                Script exe = scriptCache.compile(cx, functionString, scope, information, 0);
                result = exe.exec(cx, scope);
            }
            else
            {
                log.debug("Empty script, nothing to execute.");
            }
        }
        finally
        {
            if (local)
            {
                Context.exit();
            }
        }
        
        return result;
    }
    
    /**
     * Static, so every instance shares one compiled-script cache; it is created when this class is
     * initialised.
     */
    private static final ScriptCache scriptCache = new ScriptCache();
    
    @Override
    public Object get(String name, Scriptable start)
    {
        // The special names are checked before the normal lookup, so these values are returned
        // even when a property with the same name was stored on this object.
        if (name.equals(SystemObject.SYSTEM_JS_NAME))
        {
            if (systemObject == null)
            {
                // The log info captured is the stack top at the first lookup; later pushes do not
                // reach the cached SystemObject.
                systemObject = new SystemObject(factory, this, getIdentifier(), m_mode, peekAdditionalLogInfo(),
                    getLogPrefix());
                systemObject.setContext(this.context);
            }
            return systemObject;
        }
        
        if (name.equals(ServerObject.SERVER_JS_NAME))
        {
            if (serverObject == null)
            {
                serverObject = new ServerObject(factory, loggingService, this, getLogIdentifier(), getOriginUri());
            }
            return serverObject;
        }
        
        if (name.equals(DebugObject.DEBUG_JS_NAME))
        {
            // A new DebugObject is built on every lookup; it is not cached.
            return new DebugObject(factory, this, getLogIdentifier(), getOriginUri());
        }
        
        if ("LockingSystem".equals(name))
        {
            return ch.dunes.scripting.server.locking.LockingSystem.getInstance();
        }
        
        // A deferred singleton stays stored as is and is resolved on every lookup; a null instance
        // is reported as NOT_FOUND, so the script sees undefined.
        Object object = super.get(name, start);
        if (object instanceof DeferredScriptingSingleton)
        {
            DeferredScriptingSingleton dss = (DeferredScriptingSingleton)object;
            object = dss.getInstance();
            if (object == null)
            {
                object = Scriptable.NOT_FOUND;
            }
        }
        return object;
    }
    
    public IVSOFactoryClient getFactory()
    {
        return factory;
    }
    
    /**
     * Get the identifier of the main execution
     * 
     * @return System.identifier
     */
    public String jsGet_mainId()
    {
        return getIdentifier();
    }
    
    public String getIdentifier()
    {
        return identifier;
    }
    
    public void setLogIdentifier(String id)
    {
        this.logIdentifier = id;
    }
    
    public String getLogIdentifierAsIs()
    {
        return this.logIdentifier;
    }
    
    public String getLogIdentifier()
    {
        // For example, with identifier "wf-1" and no log identifier set, this returns "wf-1".
        return (this.logIdentifier == null ? getIdentifier() : this.logIdentifier);
    }
    
    public ILoggingService getLoggingService()
    {
        return loggingService;
    }
    
    public void setLogPrefix(String logPrefix)
    {
        this.logPrefix = logPrefix;
    }
    
    public String getLogPrefix()
    {
        return logPrefix;
    }
    
    public void reportError(String ownerString, Exception ex)
    {
        // A fresh SystemObject is built in MODE_GENERAL whatever this scope's mode is, with the
        // current top of the log-info stack.
        SystemObject system =
            new SystemObject(factory, this, getIdentifier(), MODE_GENERAL, peekAdditionalLogInfo(), getLogPrefix());
        String txt = "Unknown error reported";
        // A null exception logs "Unknown error reported"; for other exception types, for example
        // owner "X" with IOException("boom"), the text is "X : java.io.IOException: boom".
        if (ex != null)
        {
            if (ex instanceof RhinoException)
                txt = ((RhinoException)ex).getMessage();
            else if (ex instanceof JavaScriptException)
                txt = ((JavaScriptException)ex).getLocalizedMessage();
            else
                txt = ownerString + " : " + ex.toString();
        }
        system.error(txt);
    }
    
    public void reportUncatchedException(String ownerString, Exception ex)
    {
        SystemObject system =
            new SystemObject(factory, this, getIdentifier(), MODE_GENERAL, peekAdditionalLogInfo(), getLogPrefix());
        String txt = "Unknown error reported";
        if (ex != null)
        {
            if (ex instanceof RhinoException)
                txt = ((RhinoException)ex).getMessage();
            else if (ex instanceof JavaScriptException)
                txt = ((JavaScriptException)ex).getLocalizedMessage();
            else
                txt = ownerString + " : " + ex.toString();
        }
        // Builds the same text as reportError but passes it to log instead of error.
        system.log(txt);
    }
    
    public int getMode()
    {
        return m_mode;
    }
    
    public URI getOriginUri()
    {
        return originUri;
    }
    
    public void setOriginUri(URI originUri)
    {
        this.originUri = originUri;
    }
    
    /**
     * The copy is built with the parent-taking constructor, so it has the name "Local", a new
     * execution context and an empty log-info stack, and it does not copy object type, id, element
     * name, token, debug variables or sub-scope.
     */
    public MainScriptingObject duplicate()
    {
        MainScriptingObject result =
            new MainScriptingObject(this.getFactory(), this.getLoggingService(), this.getIdentifier(), this.getMode(),
                this.getParentScope());
        result.originUri = this.originUri;
        result.identifier = this.identifier;
        result.m_mode = this.m_mode;
        result.logIdentifier = this.logIdentifier;
        result.logPrefix = this.logPrefix;
        return result;
    }
    
    /**
     * The scope must not be null. The scope itself is returned when it is a MainScriptingObject;
     * otherwise the nearest one up the parent chain is returned, or null when there is none.
     */
    public static MainScriptingObject findInScope(Scriptable scope)
    {
        
        if (scope instanceof MainScriptingObject)
        {
            return (MainScriptingObject)scope;
        }
        
        Scriptable parent = scope.getParentScope();
        while (parent != null && !(parent instanceof MainScriptingObject))
        {
            parent = parent.getParentScope();
        }
        if (parent instanceof MainScriptingObject)
        {
            return (MainScriptingObject)parent;
        }
        
        return null;
    }
    
    public IVSOFactoryClient getVSOFactoryClient()
    {
        return this.factory;
    }
    
    public ExecutionContextObject getExecutionContext()
    {
        return this.context;
    }
    
    public void setVSOFactoryClient(IVSOFactoryClient newFactory)
    {
        // System and Server objects already cached keep the factory they were created with.
        this.factory = newFactory;
    }
    
    public String getDunesObjectType()
    {
        return dunesObjectType;
    }
    
    public void setDunesObjectType(String value)
    {
        this.dunesObjectType = value;
    }
    
    public String getDunesObjectId()
    {
        return dunesObjectId;
    }
    
    public void setDunesObjectId(String value)
    {
        this.dunesObjectId = value;
    }
    
    public String getElementName()
    {
        return elementName;
    }
    
    public void setElementName(String value)
    {
        this.elementName = value;
    }
    
    public String getWorkflowTokenId()
    {
        return workflowTokenId;
    }
    
    public void setWorkflowTokenId(String value)
    {
        this.workflowTokenId = value;
    }
    
    public List<DebugVariable> getDebugVariables()
    {
        return debugVariables;
    }
    
    public void setDebugVariables(List<DebugVariable> value)
    {
        this.debugVariables = value;
    }
    
    public String peekAdditionalLogInfo()
    {
        // Used when a SystemObject is built to pick up the innermost log info without removing it.
        return !additionalLogInfo.isEmpty() ? additionalLogInfo.peek() : null;
    }
    
    public String popAdditionalLogInfo()
    {
        return !additionalLogInfo.isEmpty() ? additionalLogInfo.pop() : null;
    }
    
    public void pushAdditionalLogInfo(String value)
    {
        additionalLogInfo.push(value);
    }
}
