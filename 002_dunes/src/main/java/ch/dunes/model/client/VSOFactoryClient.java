package ch.dunes.model.client;

import ch.dunes.locking.LockingInfo;
import ch.dunes.login.DelegatableUserToken;
import ch.dunes.login.VcoSolutionUser;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.ILogFactory;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.NotRegisteredException;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.annotation.VSOAllowedServerMode;
import ch.dunes.model.annotation.VSOMethodId;
import ch.dunes.model.annotation.VSOServerMode;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.ClientObjectAccessRights;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;
import ch.dunes.model.config.ConfigCategory;
import ch.dunes.model.config.ConfigItem;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationElementContent;
import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyContent;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleContent;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.PackageContent;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageInfo;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKModuleExecuteCommandException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.tagging.ImportTagsCommand;
import ch.dunes.model.tagging.SearchScope;
import ch.dunes.model.tagging.TagInstance;
import ch.dunes.model.tagging.TagObjectCommand;
import ch.dunes.model.tagging.TagQuery;
import ch.dunes.model.tagging.UntagObjectCommand;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewContent;
import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.model.workflow.SubWorkflowTokenContent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowContent;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowInputContent;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenContent;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;
import ch.dunes.vso.sdk.api.query.QuerySpec;
import com.vmware.o11n.model.server.ServerInfo;
import com.vmware.o11n.security.annotations.AccessRightsActions;
import com.vmware.o11n.security.annotations.AccessRightsFiltered;
import com.vmware.o11n.security.annotations.AccessRightsRestricted;
import com.vmware.o11n.security.annotations.AdminRestricted;
import com.vmware.o11n.security.annotations.LocalRestricted;
import com.vmware.o11n.service.factory.LocalVSOFactoryInvocationHandler;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.security.auth.login.LoginException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the server factory running in the same VM. Once connected (as a user, or on an
 * existing session) every factory operation is run by the server facade under the client's
 * session, and the model objects returned are attached to this client. Listeners registered on
 * the client receive the object changes published by the server when notifications are enabled.
 */
public class VSOFactoryClient implements IVSOFactoryClient {

    /**
     * Built from getClass(), so subclasses log under their own class name.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Period of the keep-alive calls that keep the server session of an idle client open.
     */
    private static final long KEEP_ALIVE_PERIOD_MS = 5L * 60L * 1000L;

    /**
     * Guards the connection state (proxy, handler, user, session, url, connected, keep-alive
     * timer), which must change together. getLocker hands the same object out, so callers who
     * synchronize on it also hold off connect and disconnect.
     */
    private final Object locker = new Object();

    /**
     * Copy-on-write, because listeners are called from the JMS and keep-alive threads while others
     * may add or remove them. Each loop over it sees a snapshot and never throws
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<VSOFactoryClientListener> listeners = new CopyOnWriteArrayList<VSOFactoryClientListener>();

    /**
     * Cache of attached model objects, keyed by id. A ConcurrentHashMap accepts no null key or
     * value, so every id put, looked up or removed here must be non-null.
     */
    private final ConcurrentHashMap<String, IModelObject> registeredObjects = new ConcurrentHashMap<String, IModelObject>();

    private final AccessPointType accessPointType;

    private final InVMJmsClient jmsClient;

    /**
     * Volatile because getProxy, getLogFactory and the keep-alive thread read it without the lock.
     * Null means not connected.
     */
    private volatile IVSOFactory proxy;

    /**
     * Set on each connect and not cleared by disconnect, so getClientId still answers after a
     * disconnect. It is null only before the first connect.
     */
    private LocalVSOFactoryInvocationHandler handler;

    /**
     * Set before the connection is published when connecting as a user. For a session it is only
     * filled in from the user when no token is held yet.
     */
    private IUserToken token;

    private VSOUser vsoUser;

    private String sessionId;

    private String serverUrl;

    /**
     * Volatile so that the keep-alive thread sees a disconnect and stops its timer.
     */
    private volatile boolean connected;

    /**
     * On by default, so JMS notifications start on the first connect unless turned off before it.
     */
    private boolean notificationEnabled = true;

    private boolean cacheEnabled = true;

    private Timer keepAliveTimer;

    /**
     * Defaults: cache on, internal access point, and a fresh in-VM JMS client.
     */
    public VSOFactoryClient() {
        this(true, AccessPointType.internal, new InVMJmsClient());
    }

    /**
     * jmsClient is not checked here. It is used on every connect, disconnect and notification
     * toggle, so it must be non-null.
     */
    public VSOFactoryClient(boolean cacheEnabled, AccessPointType accessPointType, InVMJmsClient jmsClient) {
        this.cacheEnabled = cacheEnabled;
        this.accessPointType = accessPointType;
        this.jmsClient = jmsClient;
    }

    // ---------------------------------------------------------------- connection

    /**
     * Connects as the given user. The url names the server; this client reaches the server of its
     * own VM.
     */
    public void connectInternal(String url, IUserToken user) throws RemoteException, LoginException, DunesServerException {
        // A new handler is made for each connect. Nothing in the client changes until the handler
        // has logged in, so a failed login leaves the previous state as it was.
        LocalVSOFactoryInvocationHandler h = newHandler();
        IVSOFactory p = h.connect(user, accessPointType, isInternal());
        // Stored before connected() runs, so listeners told in connected() already see the new
        // token through getToken().
        this.token = user;
        connected(url, h, p);
    }

    /**
     * Attaches the client to an existing server session.
     */
    public void connectInternal(String url, String existingSessionId) throws RemoteException, LoginException, DunesServerException {
        LocalVSOFactoryInvocationHandler h = newHandler();
        // Attaches to a session that already exists. The token is only derived after connected(),
        // so listeners called there still see the earlier token, or null.
        IVSOFactory p = h.connect(existingSessionId, accessPointType, isInternal());
        connected(url, h, p);
        // A token kept from an earlier connect wins over the one taken from the session user.
        if (this.token == null && vsoUser != null) {
            this.token = vsoUser.getInputUserToken();
        }
    }

    private LocalVSOFactoryInvocationHandler newHandler() throws DunesServerException {
        LocalVSOFactoryInvocationHandler h = new LocalVSOFactoryInvocationHandler(false);
        // init() must run before connect() is called on the handler.
        h.init();
        return h;
    }

    private void connected(String url, LocalVSOFactoryInvocationHandler h, IVSOFactory p) throws RemoteException, LoginException,
            DunesServerException {
        // The user is fetched and checked before any field is assigned. A refused user throws here
        // and the client stays in its previous state.
        VSOUser user = p.getVSOUser();
        checkCredential(user);
        // All fields are set in one locked block, with connected last, so that a reader holding
        // the locker never sees a half-set connection.
        synchronized (locker) {
            this.serverUrl = url;
            this.handler = h;
            this.proxy = p;
            this.vsoUser = user;
            this.sessionId = p.getSessionID();
            this.connected = true;
        }
        // Started only after the state is set, because notifications arriving at once go through
        // this client.
        if (notificationEnabled) {
            jmsClient.start(this);
        }
        // A timer is started on every connect unless a subclass turns keep-alive off.
        if (!disableKeepAlive()) {
            startKeepAlive();
        }
        // Listeners are told last and outside the lock, so they may call back into the client,
        // including connect and disconnect, without blocking on the locker.
        for (VSOFactoryClientListener listener : listeners) {
            listener.factoryConnectionAvailable(this);
        }
    }

    /**
     * Access point the client connects through; internal access points skip the client checks
     * meant for users.
     */
    protected boolean isInternal() {
        // True only for the internal access point. Web, REST or server clients get the user
        // checks.
        return accessPointType == AccessPointType.internal;
    }

    /**
     * Checks the user the client got connected as; a refused user ends the connection.
     */
    protected void checkCredential(VSOUser user) throws LoginException {
        // The base rule refuses only a missing user. Overrides may refuse more, and they run
        // before any connection state is set.
        if (user == null) {
            throw new LoginException("No user for the connection");
        }
    }

    /**
     * True when the client must not keep its server session open with periodic calls.
     */
    protected boolean disableKeepAlive() {
        // Overridden to return true by clients that must not make the periodic call.
        return false;
    }

    private void startKeepAlive() {
        // A daemon thread, so the timer never keeps the VM alive. The first call comes one period
        // after connect, then once every 300,000 ms (5 × 60 × 1000).
        Timer timer = new Timer("factory-keep-alive", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task stops itself once a disconnect or a connection loss has cleared the
                // flag.
                if (!connected) {
                    cancel();
                    return;
                }
                try {
                    // A cheap call whose result is ignored and never registered. If a disconnect
                    // clears the proxy between the check above and this line, getProxy throws
                    // IllegalStateException, and that is handled like a failed call.
                    getProxy().getTopicJndiName();
                } catch (Exception e) {
                    log.warn("Keep-alive call failed : " + e.getMessage());
                    // A failed call marks the client disconnected and tells the listeners. The
                    // proxy and session fields are left as they are.
                    connectionLost(e);
                    cancel();
                }
            }
        }, KEEP_ALIVE_PERIOD_MS, KEEP_ALIVE_PERIOD_MS);
        // The reference is stored under the lock so that disconnect can cancel the timer.
        synchronized (locker) {
            keepAliveTimer = timer;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The server facade the calls go to.
     */
    public IVSOFactory getProxy() {
        // Reads the volatile field once, so the null check and the return use the same value.
        IVSOFactory p = proxy;
        if (p == null) {
            throw new IllegalStateException("The factory client is not connected");
        }
        return p;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getClientId() {
        LocalVSOFactoryInvocationHandler h = handler;
        return h == null ? null : h.getClientId();
    }

    /**
     * Lock shared by the operations that must not run at the same time on this client.
     */
    public Object getLocker() {
        return locker;
    }

    @Override
    public void disconnect() throws RemoteException, DunesServerException {
        // Without an argument the server session is closed as well.
        disconnect(true);
    }

    /**
     * Disconnects the client; with destroySession the server session is closed too.
     */
    @Override
    public void disconnect(boolean destroySession) throws RemoteException, DunesServerException {
        IVSOFactory p;
        // The state is cleared under the lock before anything else, so the keep-alive task and
        // other threads stop using the proxy straight away.
        synchronized (locker) {
            p = proxy;
            connected = false;
            proxy = null;
            if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
                keepAliveTimer = null;
            }
        }
        // The JMS client is stopped even when notifications were never started.
        jmsClient.stop();
        // The cache is emptied so that objects from this session are not handed out after a
        // reconnect.
        registeredObjects.clear();
        // Calling disconnect when not connected makes no server call, so repeated calls are
        // harmless. Listeners are not told. User, session id and token keep their values.
        if (p != null) {
            p.disconnect(destroySession);
        }
    }

    private void connectionLost(Exception ex) {
        synchronized (locker) {
            // Only the flag is cleared. Unlike disconnect, the proxy, timer, JMS client and cache
            // are left in place.
            connected = false;
        }
        for (VSOFactoryClientListener listener : listeners) {
            listener.factoryConnectionLost(this, ex);
        }
    }

    @Override
    public VSOUser getVSOUser() {
        return vsoUser;
    }

    @Override
    public String getSessionID() throws RemoteException {
        // The id read at connect time. No server call is made, and a disconnect does not clear it.
        return sessionId;
    }

    @Override
    public IUserToken getToken() {
        return token;
    }

    @Override
    public UserToken getUserToken() {
        // A UserToken is returned as it is. Username/password tokens give a new UserToken on each
        // call. Any other token gives its principal as text with an empty password, or "null" when
        // the principal is null.
        if (token instanceof UserToken) {
            return (UserToken) token;
        }
        if (token instanceof IUsernamePasswordToken) {
            IUsernamePasswordToken t = (IUsernamePasswordToken) token;
            return new UserToken(t.getUserName(), t.getPassword());
        }
        if (token != null) {
            return new UserToken(String.valueOf(token.getPrincipal()), new char[0]);
        }
        // No token has been set yet.
        return null;
    }

    /**
     * The log part of the server facade.
     */
    public ILogFactory getLogFactory() throws DunesServerException {
        // Unlike getProxy, this throws the checked DunesServerException. It also throws when the
        // facade does not implement ILogFactory.
        IVSOFactory p = proxy;
        if (!(p instanceof ILogFactory)) {
            throw new DunesServerException("The factory client is not connected");
        }
        return (ILogFactory) p;
    }

    // ---------------------------------------------------------------- notifications

    public void setNotificationEnabled(boolean enabled) {
        this.notificationEnabled = enabled;
        // Turning notifications off always stops the JMS client. Turning them on while
        // disconnected only sets the flag, and the start happens on the next connect.
        if (!enabled) {
            jmsClient.stop();
        } else if (connected) {
            jmsClient.start(this);
        }
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    /**
     * With the cache enabled, the objects returned by the server are kept (by id) until a change
     * notification or a disconnection invalidates them.
     */
    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
        // Turning the cache off drops what it holds. Turning it back on does not refill it; only
        // objects attached afterwards are kept.
        if (!enabled) {
            registeredObjects.clear();
        }
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void addPolicyFactoryClientListener(VSOFactoryClientListener listener) {
        // The same listener added twice is notified only once.
        listeners.addIfAbsent(listener);
    }

    public void removePolicyFactoryClientListener(VSOFactoryClientListener listener) {
        // Removing a listener that was never added has no effect.
        listeners.remove(listener);
    }

    /**
     * Called for each object change published by the server.
     */
    void fireObjectsChanged(VSOFactoryChangeToken changeToken) {
        // The id is tested for null first, because a ConcurrentHashMap lookup with a null key
        // throws.
        IModelObject cached = changeToken.getOwnerId() == null ? null : registeredObjects.get(changeToken.getOwnerId());
        if (cached instanceof DunesObject) {
            ((DunesObject) cached).invalidate();
        }
        // Only a "del" operation (in any letter case) drops the cache entry; other operations just
        // invalidate it. Deletes made through this client stay cached until that notification, a
        // disconnect or an unregister.
        if ("del".equalsIgnoreCase(changeToken.getOperation()) && changeToken.getOwnerId() != null) {
            registeredObjects.remove(changeToken.getOwnerId());
        }
        // Each listener is isolated: a runtime exception is logged, and the next listener is still
        // called.
        for (VSOFactoryClientListener listener : listeners) {
            try {
                listener.factoryObjectsChanged(this, changeToken);
            } catch (RuntimeException e) {
                log.error("Factory listener failed on " + changeToken, e);
            }
        }
    }

    void fireMessageReceived(VSOFactoryMessage message) {
        for (VSOFactoryClientListener listener : listeners) {
            try {
                // Same isolation as for object changes.
                listener.factoryJMSReceived(this, message);
            } catch (RuntimeException e) {
                log.error("Factory listener failed on message", e);
            }
        }
    }

    void fireError(Exception ex) {
        for (VSOFactoryClientListener listener : listeners) {
            try {
                // Same isolation as for object changes.
                listener.factoryError(this, ex);
            } catch (RuntimeException e) {
                log.error("Factory listener failed on error", e);
            }
        }
    }

    // ---------------------------------------------------------------- objects

    /**
     * Attaches the model objects of a result (an object, a collection or an array) to this client.
     */
    protected <T> T registerResult(T result) {
        // Null, strings, primitives and other types are returned untouched. Only direct elements
        // are attached; nested collections or arrays inside a collection are not walked.
        if (result instanceof DunesObject) {
            attach((DunesObject) result);
        } else if (result instanceof Collection) {
            for (Object o : (Collection<?>) result) {
                if (o instanceof DunesObject) {
                    attach((DunesObject) o);
                }
            }
        } else if (result instanceof DunesQueryResult && ((DunesQueryResult) result).getElements() != null) {
            registerResult(((DunesQueryResult) result).getElements());
        } else if (result instanceof Object[]) {
            for (Object o : (Object[]) result) {
                if (o instanceof DunesObject) {
                    attach((DunesObject) o);
                }
            }
        }
        // The same object is returned, never a copy, so callers get the instance that was
        // attached.
        return result;
    }

    private void attach(DunesObject object) {
        try {
            // An object already registered with another factory is skipped. It is returned to the
            // caller but not cached here.
            object.register(this);
        } catch (AlreadyRegisteredException e) {
            log.debug("Object " + object + " belongs to another factory");
            return;
        }
        // Cached only with the cache on and a non-null id. put replaces an earlier object with the
        // same id, so the latest fetch wins.
        if (cacheEnabled && object instanceof IModelObject && object.getId() != null) {
            registeredObjects.put(object.getId(), (IModelObject) object);
        }
    }

    @Override
    public void registerObject(IModelObject modelObject) throws AlreadyRegisteredException {
        // putIfAbsent keeps the first object for an id, and a second one throws. This ignores
        // cacheEnabled and needs a non-null id.
        if (registeredObjects.putIfAbsent(modelObject.getId(), modelObject) != null) {
            throw new AlreadyRegisteredException("Object already registered : " + modelObject.getId());
        }
    }

    @Override
    public void unregisterObject(IModelObject modelObject) throws NotRegisteredException {
        // Removing an id that is not held throws, so a second unregister of the same object fails.
        if (registeredObjects.remove(modelObject.getId()) == null) {
            throw new NotRegisteredException("Object not registered : " + modelObject.getId());
        }
    }

    @Override
    public void unregisterAll() {
        registeredObjects.clear();
    }

    @Override
    public boolean hasRegisteredObjectWithId(String id) {
        return registeredObjects.containsKey(id);
    }

    @Override
    public IModelObject getRegisteredObjectWithId(String id) {
        return registeredObjects.get(id);
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean isWebFactory() {
        return false;
    }

    /**
     * Reads an inventory object by its type name and id.
     */
    @Override
    public Object findDunesObjectForId(String type, String id) throws RemoteException, DunesServerException {
        // A null type or id returns null without a server call.
        if (type == null || id == null) {
            return null;
        }
        // Type names are matched exactly and with case. Each known type uses its own lookup; note
        // that "Package" maps to getPackageForId.
        if ("Workflow".equals(type)) {
            return getWorkflowForId(id);
        }
        if ("WorkflowToken".equals(type)) {
            return getWorkflowTokenForId(id);
        }
        if ("WorkflowInput".equals(type)) {
            return getWorkflowInputForId(id);
        }
        if ("WorkflowCategory".equals(type)) {
            return getWorkflowCategoryForId(id);
        }
        if ("Task".equals(type)) {
            return getTaskForId(id);
        }
        if ("Policy".equals(type)) {
            return getPolicyForId(id);
        }
        if ("PolicyTemplate".equals(type)) {
            return getPolicyTemplateForId(id);
        }
        if ("WebView".equals(type)) {
            return getWebViewForId(id);
        }
        if ("Package".equals(type)) {
            return getPackageForId(id);
        }
        if ("ResourceElement".equals(type)) {
            return getResourceElementForId(id);
        }
        if ("ConfigurationElement".equals(type)) {
            return getConfigurationElementForId(id);
        }
        if ("AuthorizationElement".equals(type)) {
            return getAuthorizationElementForId(id);
        }
        if ("CustomProperty".equals(type)) {
            return getCustomPropertyForId(id);
        }
        // Any other type loads every object of that type (all of them get attached) and scans for
        // the first one with the id. The cost grows with the number of objects, and the result is
        // null when none match.
        Collection<IModelObject> all = findAll(type);
        if (all != null) {
            for (IModelObject object : all) {
                if (id.equals(object.getId())) {
                    return object;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- server operations

    @Override
    public String getTopicJndiName() throws RemoteException, DunesServerException {
        // Every delegating method goes through getProxy, which throws the unchecked
        // IllegalStateException when the client is not connected. Results that are not model
        // objects, such as this string, pass through registerResult unchanged.
        return registerResult(getProxy().getTopicJndiName());
    }

    @Override
    public Set<String> getLicensedServerTypes() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getLicensedServerTypes());
    }

    @Override
    public PolicyTemplate insertPolicyTempate(PolicyTemplate template) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertPolicyTempate(template));
    }

    @Override
    public void updatePolicyTempateOnly(PolicyTemplate template) throws RemoteException, DunesServerException {
        // Update methods return nothing, so the cached copy is not refreshed here. It is only
        // invalidated when the change notification arrives.
        getProxy().updatePolicyTempateOnly(template);
    }

    @Override
    public PolicyTemplate importPolicyTemplate(PolicyTemplate template, PolicyContent content, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException {
        return registerResult(getProxy().importPolicyTemplate(template, content, vh, sig));
    }

    @Override
    public void deletePolicyTempate(PolicyTemplate original) throws RemoteException, DunesServerException {
        // The cache entry for a deleted object goes only when the "del" notification arrives. With
        // notifications off, it stays until disconnect or unregister.
        getProxy().deletePolicyTempate(original);
    }

    @Override
    public PolicyTemplate getPolicyTemplateForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPolicyTemplateForId(id));
    }

    @Override
    public Collection<PolicyTemplate> getPolicyTemplates( PolicyTemplateCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPolicyTemplates(category));
    }

    @Override
    public PolicyTemplate insertNewPolicyTemplate(PolicyTemplate original, PolicyContent content, VersionHistory vh) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertNewPolicyTemplate(original, content, vh));
    }

    @Override
    public Policy insertPolicy(Policy policy) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertPolicy(policy));
    }

    @Override
    public void updatePolicyOnly(Policy policy) throws RemoteException, DunesServerException {
        getProxy().updatePolicyOnly(policy);
    }

    @Override
    public Policy updatePolicyState(Policy policy, String newState) throws RemoteException, DunesServerException {
        return registerResult(getProxy().updatePolicyState(policy, newState));
    }

    @Override
    public Collection<Policy> getAllPolicies() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllPolicies());
    }

    @Override
    public Collection<Policy> getPolicyOrphaned() {
        return registerResult(getProxy().getPolicyOrphaned());
    }

    @Override
    public Policy getPolicyForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPolicyForId(id));
    }

    @Override
    public Collection<Policy> getPoliciesForState(String state) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPoliciesForState(state));
    }

    @Override
    public Map<String, String> getAllPolicyStates() throws DunesServerException {
        return registerResult(getProxy().getAllPolicyStates());
    }

    @Override
    public void deletePolicy(Policy policy) throws RemoteException, DunesServerException {
        getProxy().deletePolicy(policy);
    }

    @Override
    public Collection<Policy> getPoliciesForHolderId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPoliciesForHolderId(id));
    }

    @Override
    public void startPolicy(Policy policy) throws RemoteException, DunesServerException {
        getProxy().startPolicy(policy);
    }

    @Override
    public void startPolicy(Policy policy, IUserToken token) throws RemoteException, DunesServerException {
        getProxy().startPolicy(policy, token);
    }

    @Override
    public void stopPolicy(Policy policy) throws RemoteException, DunesServerException {
        getProxy().stopPolicy(policy);
    }

    @Override
    public void stopPolicy(Policy policy, IUserToken token) throws RemoteException, DunesServerException {
        getProxy().stopPolicy(policy, token);
    }

    @Override
    public void resetPolicy(Policy policy) throws RemoteException, DunesServerException {
        getProxy().resetPolicy(policy);
    }

    @Override
    public String getPolicyState(Policy policy) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPolicyState(policy));
    }

    @Override
    public void adoptPolicy(Policy policy) throws RemoteException, DunesServerException {
        getProxy().adoptPolicy(policy);
    }

    @Override
    public PolicyContent getPolicyContent(PolicyGeneric policyGeneric) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPolicyContent(policyGeneric));
    }

    @Override
    public void updatePolicyWithContent(PolicyGeneric policyGeneric, PolicyContent policyContent) throws RemoteException, DunesServerException {
        getProxy().updatePolicyWithContent(policyGeneric, policyContent);
    }

    @Override
    public PolicyTemplateCategory insertPolicyTemplateCategory( PolicyTemplateCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertPolicyTemplateCategory(category));
    }

    @Override
    public void updatePolicyTemplateCategory(PolicyTemplateCategory category) throws RemoteException, DunesServerException {
        getProxy().updatePolicyTemplateCategory(category);
    }

    @Override
    public void deletePolicyTemplateCategory(PolicyTemplateCategory category) throws RemoteException, DunesServerException {
        getProxy().deletePolicyTemplateCategory(category);
    }

    @Override
    public Collection<PolicyTemplateCategory> getRootPolicyTemplateCategorys() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getRootPolicyTemplateCategorys());
    }

    @Override
    public PolicyTemplateCategory getPolicyTemplateCategory( PolicyTemplate template) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPolicyTemplateCategory(template));
    }

    @Override
    public PolicyTemplateCategory getParentPolicyTemplateCategory( PolicyTemplateCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getParentPolicyTemplateCategory(category));
    }

    @Override
    public Collection<PolicyTemplateCategory> getPolicyTemplateCategorys( PolicyTemplateCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPolicyTemplateCategorys(category));
    }

    @Override
    public ScriptModule insertScriptModule(ScriptModule scriptModule) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertScriptModule(scriptModule));
    }

    @Override
    public void updateScriptModuleOnly(ScriptModule scriptModule) throws RemoteException, DunesServerException {
        getProxy().updateScriptModuleOnly(scriptModule);
    }

    @Override
    public ScriptModule insertNewScriptModule(ScriptModule scriptModule, ScriptModuleContent content, VersionHistory vh) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertNewScriptModule(scriptModule, content, vh));
    }

    @Override
    public ScriptModule importScriptModule(ScriptModule scriptModule, ScriptModuleContent content, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException {
        return registerResult(getProxy().importScriptModule(scriptModule, content, vh, sig));
    }

    @Override
    public void deleteScriptModule(ScriptModule scriptModule) throws RemoteException, DunesServerException {
        getProxy().deleteScriptModule(scriptModule);
    }

    @Override
    public ScriptModule revertScriptModuleToVersion(ScriptModule scriptModule, String version) throws RemoteException, DunesServerException {
        return registerResult(getProxy().revertScriptModuleToVersion(scriptModule, version));
    }

    @Override
    public ScriptModule restoreScriptModuleFromVersionHistory(String dunesId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().restoreScriptModuleFromVersionHistory(dunesId));
    }

    @Override
    public Collection<ScriptModule> getScriptModules(ScriptModuleCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getScriptModules(category));
    }

    @Override
    public ScriptModuleContent getScriptModuleContent(ScriptModule scriptModule) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getScriptModuleContent(scriptModule));
    }

    @Override
    public void updateScriptModuleWithContent(ScriptModule module, ScriptModuleContent scriptModuleContent) throws RemoteException, DunesServerException {
        getProxy().updateScriptModuleWithContent(module, scriptModuleContent);
    }

    @Override
    public ScriptModuleCategory getScriptModuleCategoryForName(String name) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getScriptModuleCategoryForName(name));
    }

    @Override
    public ScriptModuleCategory insertScriptModuleCategory( ScriptModuleCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertScriptModuleCategory(category));
    }

    @Override
    public void updateScriptModuleCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException {
        getProxy().updateScriptModuleCategory(category);
    }

    @Override
    public void deleteScriptModuleCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException {
        getProxy().deleteScriptModuleCategory(category);
    }

    @Override
    public Collection<ScriptModuleCategory> getRootScriptModuleCategorys() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getRootScriptModuleCategorys());
    }

    @Override
    public ScriptModuleCategory getScriptModuleCategory( ScriptModule scriptModule) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getScriptModuleCategory(scriptModule));
    }

    @Override
    public ScriptModule getScriptModule(String categoryName, String actionName) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getScriptModule(categoryName, actionName));
    }

    @Override
    public boolean hasAdminRights() throws RemoteException, DunesServerException {
        // Boolean and count results are returned directly, since there is nothing to attach.
        return getProxy().hasAdminRights();
    }

    @Override
    public ServerDunesObject getServerObject() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getServerObject());
    }

    @Override
    public VersionHistory insertVersionHistory(VersionHistory version) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertVersionHistory(version));
    }

    @Override
    public void updateVersionHistory(VersionHistory version) throws RemoteException, DunesServerException {
        getProxy().updateVersionHistory(version);
    }

    @Override
    public void deleteVersionHistory(VersionHistory version) throws RemoteException, DunesServerException {
        getProxy().deleteVersionHistory(version);
    }

    @Override
    public VersionHistory getVersionHistory(String dunesObjectId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getVersionHistory(dunesObjectId));
    }

    @Override
    public String getVersionHistoryContent(VersionHistory history, String version) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getVersionHistoryContent(history, version));
    }

    @Override
    public VersionHistory loadVersionHistoryContent(VersionHistory history) throws RemoteException, DunesServerException {
        return registerResult(getProxy().loadVersionHistoryContent(history));
    }

    @Override
    public Collection<VersionHistory> findDeletedVersionHistoriesByType( String type) throws RemoteException, DunesServerException {
        return registerResult(getProxy().findDeletedVersionHistoriesByType(type));
    }

    @Override
    public ContentSignature insertContentSignature(ContentSignature contentSig) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertContentSignature(contentSig));
    }

    @Override
    public void updateContentSignature(ContentSignature contentSig) throws RemoteException, DunesServerException {
        getProxy().updateContentSignature(contentSig);
    }

    @Override
    public void deleteContentSignature(ContentSignature contentSig) throws RemoteException, DunesServerException {
        getProxy().deleteContentSignature(contentSig);
    }

    @Override
    public ContentSignature getContentSignature(String dunesObjectId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getContentSignature(dunesObjectId));
    }

    @Override
    public void checkSignature(X509Certificate cert, byte[] signature, byte[] content) throws RemoteException, DunesServerException {
        getProxy().checkSignature(cert, signature, content);
    }

    @Override
    public long getChildsCountForPolicyTemplateCategory(PolicyTemplateCategory category) throws RemoteException, DunesServerException {
        return getProxy().getChildsCountForPolicyTemplateCategory(category);
    }

    @Override
    public long getChildsCountForScriptModueCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException {
        return getProxy().getChildsCountForScriptModueCategory(category);
    }

    @Override
    public Workflow getWorkflowForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowForId(id));
    }

    @Override
    public String getWorkflowTokenStateForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowTokenStateForId(id));
    }

    @Override
    public Workflow insertWorkflow(Workflow wf) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertWorkflow(wf));
    }

    @Override
    public void updateWorkflowOnly(Workflow wf) throws RemoteException, DunesServerException {
        getProxy().updateWorkflowOnly(wf);
    }

    @Override
    public Workflow importWorkflow(Workflow wf, WorkflowContent content, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException {
        return registerResult(getProxy().importWorkflow(wf, content, vh, sig));
    }

    @Override
    public void deleteWorkflow(Workflow wf) throws RemoteException, DunesServerException {
        getProxy().deleteWorkflow(wf);
    }

    @Override
    public Workflow insertNewWorkflow(Workflow wf, WorkflowContent content, VersionHistory vh) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertNewWorkflow(wf, content, vh));
    }

    @Override
    public Collection<Workflow> getWorkflows(WorkflowCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflows(category));
    }

    @Override
    public WorkflowToken executeWorkflow(Workflow workflow, Collection attributes, UserToken userToken) throws RemoteException, DunesServerException {
        // Both the UserToken and IUserToken overloads go straight to the facade; the client's own
        // token is not used.
        return registerResult(getProxy().executeWorkflow(workflow, attributes, userToken));
    }

    @Override
    public WorkflowToken executeWorkflow(Workflow workflow, Collection attributes, IUserToken userToken) throws RemoteException, DunesServerException {
        return registerResult(getProxy().executeWorkflow(workflow, attributes, userToken));
    }

    @Override
    public WorkflowToken executeWorkflow(String workflowId, String workflowTokenId, Collection attributes, IUserToken userToken) throws RemoteException, DunesServerException {
        return registerResult(getProxy().executeWorkflow(workflowId, workflowTokenId, attributes, userToken));
    }

    @Override
    public WorkflowToken executeWorkflow(Workflow workflow, Collection attributes, IUserToken userToken, String title) throws RemoteException, DunesServerException {
        return registerResult(getProxy().executeWorkflow(workflow, attributes, userToken, title));
    }

    @Override
    public void cancelWorkflow(WorkflowToken token, IUserToken userToken) throws RemoteException, DunesServerException {
        getProxy().cancelWorkflow(token, userToken);
    }

    @Override
    public void cancelWorkflow(String tokenId, IUserToken userToken) throws RemoteException, DunesServerException {
        getProxy().cancelWorkflow(tokenId, userToken);
    }

    @Override
    public WorkflowToken getWorkflowTokenForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowTokenForId(id));
    }

    @Override
    public WorkflowToken insertWorkflowToken(WorkflowToken token, WorkflowTokenContent content) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertWorkflowToken(token, content));
    }

    @Override
    public void updateWorkflowTokenOnly(WorkflowToken token) throws RemoteException, DunesServerException {
        getProxy().updateWorkflowTokenOnly(token);
    }

    @Override
    public void updateWorkflowTokenStackForDisplayOnly(WorkflowToken token) throws RemoteException, DunesServerException {
        getProxy().updateWorkflowTokenStackForDisplayOnly(token);
    }

    @Override
    public void deleteWorkflowToken(WorkflowToken token) throws RemoteException, DunesServerException {
        getProxy().deleteWorkflowToken(token);
    }

    @Override
    public Collection<WorkflowToken> getWorkflowTokensForTaskId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowTokensForTaskId(id));
    }

    @Override
    public Collection<WorkflowToken> getWorkflowTokensForParentWorkflowTokenId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowTokensForParentWorkflowTokenId(id));
    }

    @Override
    public Collection<WorkflowToken> getWorkflowTokensForRootWorkflowId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowTokensForRootWorkflowId(id));
    }

    @Override
    public Collection<WorkflowToken> getWorkflowTokensOrphaned() {
        return registerResult(getProxy().getWorkflowTokensOrphaned());
    }

    @Override
    public void deleteCompletedWorkflowTokensForRootWorkflowId(String id) throws RemoteException, DunesServerException {
        getProxy().deleteCompletedWorkflowTokensForRootWorkflowId(id);
    }

    @Override
    public WorkflowContent getWorkflowContent(Workflow wf) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowContent(wf));
    }

    @Override
    public void updateWorkflowWithContent(Workflow wf, WorkflowContent wfContent) throws RemoteException, DunesServerException {
        getProxy().updateWorkflowWithContent(wf, wfContent);
    }

    @Override
    public WorkflowTokenContent getWorkflowTokenContent(WorkflowToken wfToken) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowTokenContent(wfToken));
    }

    @Override
    public void updateWorkflowTokenWithContent(WorkflowToken token, WorkflowTokenContent wfTokenContent) throws RemoteException, DunesServerException {
        getProxy().updateWorkflowTokenWithContent(token, wfTokenContent);
    }

    @Override
    public WorkflowCategory insertWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertWorkflowCategory(category));
    }

    @Override
    public void updateWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException {
        getProxy().updateWorkflowCategory(category);
    }

    @Override
    public void deleteWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException {
        getProxy().deleteWorkflowCategory(category);
    }

    @Override
    public Collection<WorkflowCategory> getRootWorkflowCategorys() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getRootWorkflowCategorys());
    }

    @Override
    public WorkflowCategory getWorkflowCategory(Workflow wf) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowCategory(wf));
    }

    @Override
    public WorkflowCategory getParentWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getParentWorkflowCategory(category));
    }

    @Override
    public Collection<WorkflowCategory> getWorkflowCategorys(WorkflowCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowCategorys(category));
    }

    @Override
    public SubWorkflowToken getSubWorkflowTokenForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getSubWorkflowTokenForId(id));
    }

    @Override
    public SubWorkflowToken insertSubWorkflowToken(SubWorkflowToken token, SubWorkflowTokenContent content) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertSubWorkflowToken(token, content));
    }

    @Override
    public void updateSubWorkflowTokenOnly(SubWorkflowToken token) throws RemoteException, DunesServerException {
        getProxy().updateSubWorkflowTokenOnly(token);
    }

    @Override
    public void deleteSubWorkflowToken(SubWorkflowToken token) throws RemoteException, DunesServerException {
        getProxy().deleteSubWorkflowToken(token);
    }

    @Override
    public Collection<SubWorkflowToken> getAllSubWorkflowTokens() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllSubWorkflowTokens());
    }

    @Override
    public Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getSubWorkflowTokensForWorkflowId(id));
    }

    @Override
    public Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowTokenId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getSubWorkflowTokensForWorkflowTokenId(id));
    }

    @Override
    public Collection<SubWorkflowToken> getSubWorkflowTokensForParentWorkflowTokenId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getSubWorkflowTokensForParentWorkflowTokenId(id));
    }

    @Override
    public SubWorkflowTokenContent getSubWorkflowTokenContent( SubWorkflowToken token) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getSubWorkflowTokenContent(token));
    }

    @Override
    public void updateSubWorkflowTokenWithContent(SubWorkflowToken token, SubWorkflowTokenContent content) throws RemoteException, DunesServerException {
        getProxy().updateSubWorkflowTokenWithContent(token, content);
    }

    @Override
    public WorkflowInput getWorkflowInputForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowInputForId(id));
    }

    @Override
    public Collection<WorkflowInput> getAllWorkflowInputs() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllWorkflowInputs());
    }

    @Override
    public Collection<WorkflowInput> getAllWorkflowInputsForWorkflowId( String workflowId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllWorkflowInputsForWorkflowId(workflowId));
    }

    @Override
    public Collection<WorkflowInput> getWorkflowInputs(int state) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowInputs(state));
    }

    @Override
    public WorkflowInput getWorkflowInputForWorkflowTokenId(String tokenId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowInputForWorkflowTokenId(tokenId));
    }

    @Override
    public void answerWorkflowInput(String wfInputId, Collection attributes) throws RemoteException, DunesServerException {
        getProxy().answerWorkflowInput(wfInputId, attributes);
    }

    @Override
    public WorkflowInput insertNewWorkflowInput(WorkflowInput wfInput, WorkflowInputContent wfInputContent) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertNewWorkflowInput(wfInput, wfInputContent));
    }

    @Override
    public void updateWorkflowInputOnly(WorkflowInput wfInput) throws RemoteException, DunesServerException {
        getProxy().updateWorkflowInputOnly(wfInput);
    }

    @Override
    public void deleteWorkflowInput(WorkflowInput wfInput) throws RemoteException, DunesServerException {
        getProxy().deleteWorkflowInput(wfInput);
    }

    @Override
    public WorkflowInputContent getWorkflowInputContent(WorkflowInput wfInput) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowInputContent(wfInput));
    }

    @Override
    public void updateWorkflowInputWithContent(WorkflowInput wfInput, WorkflowInputContent wfInputContent) throws RemoteException, DunesServerException {
        getProxy().updateWorkflowInputWithContent(wfInput, wfInputContent);
    }

    @Override
    public long getChildsCountForWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException {
        return getProxy().getChildsCountForWorkflowCategory(category);
    }

    @Override
    public long getChildsCountForWorkflow(Workflow workflow) throws RemoteException, DunesServerException {
        return getProxy().getChildsCountForWorkflow(workflow);
    }

    @Override
    public long getChildsCountForWorkflowToken(WorkflowToken token) throws RemoteException, DunesServerException {
        return getProxy().getChildsCountForWorkflowToken(token);
    }

    @Override
    public void changeWorkflowTokenCredential(String wfTokenId, IUserToken user) throws RemoteException, DunesServerException {
        getProxy().changeWorkflowTokenCredential(wfTokenId, user);
    }

    @Override
    public void purgeWorkflowTokensByDistinctWorkflowId() throws RemoteException, DunesServerException {
        getProxy().purgeWorkflowTokensByDistinctWorkflowId();
    }

    @Override
    public ConfigCategory insertConfigCategory(ConfigCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertConfigCategory(category));
    }

    @Override
    public void updateConfigCategory(ConfigCategory category) throws RemoteException, DunesServerException {
        getProxy().updateConfigCategory(category);
    }

    @Override
    public void deleteConfigCategory(ConfigCategory category) throws RemoteException, DunesServerException {
        getProxy().deleteConfigCategory(category);
    }

    @Override
    public Collection<ConfigCategory> getAllConfigCategorys() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllConfigCategorys());
    }

    @Override
    public ConfigCategory getConfigCategory(ConfigItem item) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getConfigCategory(item));
    }

    @Override
    public ConfigItem getConfigItemForName(String name) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getConfigItemForName(name));
    }

    @Override
    public ConfigItem insertConfigItem(ConfigItem item) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertConfigItem(item));
    }

    @Override
    public void updateConfigItem(ConfigItem item) throws RemoteException, DunesServerException {
        getProxy().updateConfigItem(item);
    }

    @Override
    public void deleteConfigItem(ConfigItem item) throws RemoteException, DunesServerException {
        getProxy().deleteConfigItem(item);
    }

    @Override
    public Collection<ConfigItem> getAllConfigItems() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllConfigItems());
    }

    @Override
    public Collection<ConfigItem> getConfigItems(ConfigCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getConfigItems(category));
    }

    @Override
    public Task getTaskForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getTaskForId(id));
    }

    @Override
    public Task insertTask(Task task) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertTask(task));
    }

    @Override
    public void updateTask(Task task) throws RemoteException, DunesServerException {
        getProxy().updateTask(task);
    }

    @Override
    public void updateTaskState(Task task, int state, Date lastExecutionDate) throws RemoteException, DunesServerException {
        getProxy().updateTaskState(task, state, lastExecutionDate);
    }

    @Override
    public void deleteTask(Task task) throws RemoteException, DunesServerException {
        getProxy().deleteTask(task);
    }

    @Override
    public void suspendTask(Task task) throws RemoteException, DunesServerException {
        getProxy().suspendTask(task);
    }

    @Override
    public void resumeTask(Task task) throws RemoteException, DunesServerException {
        getProxy().resumeTask(task);
    }

    @Override
    public Collection<Task> getAllTasks() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllTasks());
    }

    @Override
    public Collection<Task> getTasksFromDateToDate(Date from, Date to) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getTasksFromDateToDate(from, to));
    }

    @Override
    public Collection<Task> getTasks(Workflow workflow) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getTasks(workflow));
    }

    @Override
    public Collection<WorkflowToken> getWorkflowTokens(Task task) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowTokens(task));
    }

    @Override
    public long getChildsCountForTask(Task task) throws RemoteException, DunesServerException {
        return getProxy().getChildsCountForTask(task);
    }

    @Override
    public Collection<Task> getTasksOrphaned() {
        return registerResult(getProxy().getTasksOrphaned());
    }

    @Override
    public DunesQueryResult find(String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        // For a DunesQueryResult, its elements are attached when the list is non-null.
        return registerResult(getProxy().find(type, query, context));
    }

    @Override
    public Object findForId(String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        return registerResult(getProxy().findForId(type, id, context));
    }

    @Override
    public List<FinderResult> findRelation(String parentType, String parentId, String relationName, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        return registerResult(getProxy().findRelation(parentType, parentId, relationName, context));
    }

    @Override
    public int hasChildrenInRelation(String parentType, String parentId, String relationName) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        return getProxy().hasChildrenInRelation(parentType, parentId, relationName);
    }

    @Override
    public void invalidateSDKObject(String type, String id) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        getProxy().invalidateSDKObject(type, id);
    }

    @Override
    public void invalidateSDKPlugin(String plugin) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        getProxy().invalidateSDKPlugin(plugin);
    }

    @Override
    public String[] getAvailableTypes() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAvailableTypes());
    }

    @Override
    public FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException {
        // For array results only the DunesObject elements are attached; anything else in the array
        // is left alone.
        return registerResult(getProxy().getAttributesForType(type));
    }

    @Override
    public SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException {
        return registerResult(getProxy().getRelationsForType(type));
    }

    @Override
    public FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException {
        return registerResult(getProxy().getEventsForType(type));
    }

    @Override
    public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException {
        // A byte array is not an Object[], so image data passes through untouched.
        return registerResult(getProxy().getImageDataForType(type));
    }

    @Override
    public ModuleInfo[] getAllModuleInfo() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllModuleInfo());
    }

    @Override
    public void executePluginCommand(String moduleName, String cmd) throws SDKModuleExecuteCommandException, RemoteException, DunesServerException {
        getProxy().executePluginCommand(moduleName, cmd);
    }

    @Override
    public Collection<AccessRights> getAccessRights(String ownerId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAccessRights(ownerId));
    }

    @Override
    public AccessRights insertAccessRights(AccessRights ar) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertAccessRights(ar));
    }

    @Override
    public void updateAccessRights(AccessRights ar) throws RemoteException, DunesServerException {
        getProxy().updateAccessRights(ar);
    }

    @Override
    public void deleteAccessRights(AccessRights ar) throws RemoteException, DunesServerException {
        getProxy().deleteAccessRights(ar);
    }

    @Override
    public DunesQueryResult searchLdapElements(DunesQuery query) throws RemoteException, DunesServerException {
        return registerResult(getProxy().searchLdapElements(query));
    }

    @Override
    public LdapElement getLdapElement(String dn) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getLdapElement(dn));
    }

    @Override
    public LdapUser getLdapUser(String dn) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getLdapUser(dn));
    }

    @Override
    public WebView getWebViewForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWebViewForId(id));
    }

    @Override
    public WebView insertWebView(WebView webView) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertWebView(webView));
    }

    @Override
    public WebView insertNewWebView(WebView webView, WebViewContent wvContent, VersionHistory vh) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertNewWebView(webView, wvContent, vh));
    }

    @Override
    public WebView importWebView(WebView webView, WebViewContent wvContent, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException {
        return registerResult(getProxy().importWebView(webView, wvContent, vh, sig));
    }

    @Override
    public void updateWebViewOnly(WebView webView) throws RemoteException, DunesServerException {
        getProxy().updateWebViewOnly(webView);
    }

    @Override
    public void deleteWebView(WebView webView) throws RemoteException, DunesServerException {
        getProxy().deleteWebView(webView);
    }

    @Override
    public Collection<WebView> getAllWebViews() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllWebViews());
    }

    @Override
    public WebView getWebViewForName(String name) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWebViewForName(name));
    }

    @Override
    public WebView getWebViewForUrlFolder(String urlFolder) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWebViewForUrlFolder(urlFolder));
    }

    @Override
    public WebViewContent getWebViewContent(WebView webView) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWebViewContent(webView));
    }

    @Override
    public void updateWebViewWithContent(WebView webView, WebViewContent wvContent) throws RemoteException, DunesServerException {
        getProxy().updateWebViewWithContent(webView, wvContent);
    }

    @Override
    public ch.dunes.model.pkg.Package getPackageForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPackageForId(id));
    }

    @Override
    public ch.dunes.model.pkg.Package insertPackage(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertPackage(pkg));
    }

    @Override
    public ch.dunes.model.pkg.Package insertNewPackage(ch.dunes.model.pkg.Package pkg, PackageContent pkgContent) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertNewPackage(pkg, pkgContent));
    }

    @Override
    public void updatePackageOnly(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException {
        getProxy().updatePackageOnly(pkg);
    }

    @Override
    public void deletePackage(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException {
        getProxy().deletePackage(pkg);
    }

    @Override
    public Collection<ch.dunes.model.pkg.Package> getAllPackages() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllPackages());
    }

    @Override
    public Collection<ch.dunes.model.pkg.Package> getPackagesForObjectId(String objectId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPackagesForObjectId(objectId));
    }

    @Override
    public ch.dunes.model.pkg.Package getPackageForName(String name) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPackageForName(name));
    }

    @Override
    public PackageContent getPackageContent(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getPackageContent(pkg));
    }

    @Override
    public void updatePackageWithContent(ch.dunes.model.pkg.Package pkg, PackageContent pkgContent) throws RemoteException, DunesServerException {
        getProxy().updatePackageWithContent(pkg, pkgContent);
    }

    @Override
    public PackageInfo[] getLibraryPackageInfos() throws DunesServerException, RemoteException {
        return registerResult(getProxy().getLibraryPackageInfos());
    }

    @Override
    public PackageInfo[] getCustomPackageInfos() throws DunesServerException, RemoteException {
        return registerResult(getProxy().getCustomPackageInfos());
    }

    @Override
    public PackageImport extractPackageImportFromFileData(byte[] datas) throws DunesServerException, RemoteException {
        return registerResult(getProxy().extractPackageImportFromFileData(datas));
    }

    @Override
    public PackageImport extractPackageImportFromServerFile(String filePath) throws DunesServerException, RemoteException {
        return registerResult(getProxy().extractPackageImportFromServerFile(filePath));
    }

    @Override
    public ch.dunes.model.pkg.Package importPackage(PackageImport packageImport) throws DunesServerException, RemoteException {
        return registerResult(getProxy().importPackage(packageImport));
    }

    @Override
    public void cancelImportPackage(PackageImport packageImport) throws DunesServerException, RemoteException {
        getProxy().cancelImportPackage(packageImport);
    }

    @Override
    public byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] certificate, PackageExportOption options) throws DunesServerException, RemoteException {
        return registerResult(getProxy().getExportDataForPackage(pkg, certificate, options));
    }

    @Override
    public byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] certificate, String operations) throws DunesServerException, RemoteException {
        return registerResult(getProxy().getExportDataForPackage(pkg, certificate, operations));
    }

    @Override
    public DunesQueryResult findForQuery(String dunesObjectName, DunesQuery query) throws RemoteException, DunesServerException {
        return registerResult(getProxy().findForQuery(dunesObjectName, query));
    }

    @Override
    public DunesQueryResult findWorkflowTokensForQuery(DunesQuery query) throws RemoteException, DunesServerException {
        return registerResult(getProxy().findWorkflowTokensForQuery(query));
    }

    @Override
    public Collection findAll(String dunesObjectName) throws RemoteException, DunesServerException {
        // A raw collection: elements of any type can come back, and only the DunesObjects among
        // them are attached.
        return registerResult(getProxy().findAll(dunesObjectName));
    }

    @Override
    public X509Certificate[] getAvailableCertificates() throws DunesServerException, RemoteException {
        return registerResult(getProxy().getAvailableCertificates());
    }

    @Override
    public boolean importCertificate(X509Certificate cert, boolean overwrite) throws DunesServerException, RemoteException {
        return getProxy().importCertificate(cert, overwrite);
    }

    @Override
    public boolean removeCertificate(X509Certificate cert) throws DunesServerException, RemoteException {
        return getProxy().removeCertificate(cert);
    }

    @Override
    public X509Certificate getSelfCertificate() throws DunesServerException, RemoteException {
        return registerResult(getProxy().getSelfCertificate());
    }

    @Override
    public byte[] createSelfCertificateSigningRequest() throws DunesServerException, RemoteException {
        return registerResult(getProxy().createSelfCertificateSigningRequest());
    }

    @Override
    public CustomProperty getCustomPropertyForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getCustomPropertyForId(id));
    }

    @Override
    public CustomProperty insertCustomProperty(CustomProperty cp) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertCustomProperty(cp));
    }

    @Override
    public void updateCustomProperty(CustomProperty cp) throws RemoteException, DunesServerException {
        getProxy().updateCustomProperty(cp);
    }

    @Override
    public void deleteCustomProperty(CustomProperty cp) throws RemoteException, DunesServerException {
        getProxy().deleteCustomProperty(cp);
    }

    @Override
    public Collection<String> getAllCustomPropertyPossibleKeys() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllCustomPropertyPossibleKeys());
    }

    @Override
    public ConfigurationElement getConfigurationElementForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getConfigurationElementForId(id));
    }

    @Override
    public ConfigurationElement insertConfigurationElement(ConfigurationElement configElt) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertConfigurationElement(configElt));
    }

    @Override
    public void updateConfigurationElementOnly(ConfigurationElement configElt) throws RemoteException, DunesServerException {
        getProxy().updateConfigurationElementOnly(configElt);
    }

    @Override
    public void deleteConfigurationElement(ConfigurationElement configElt) throws RemoteException, DunesServerException {
        getProxy().deleteConfigurationElement(configElt);
    }

    @Override
    public ConfigurationElement insertNewConfigurationElement(ConfigurationElement configElt, ConfigurationElementContent configEltContent, VersionHistory vh) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertNewConfigurationElement(configElt, configEltContent, vh));
    }

    @Override
    public List<ConfigurationElement> getConfigurationElements(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getConfigurationElements(category));
    }

    @Override
    public ConfigurationElement importConfigurationElement(ConfigurationElement configElt, ConfigurationElementContent configEltContent, VersionHistory vh, ContentSignature sig, ConfigurationImportOptions options) throws RemoteException, DunesServerException {
        return registerResult(getProxy().importConfigurationElement(configElt, configEltContent, vh, sig, options));
    }

    @Override
    public ConfigurationElementContent getConfigurationElementContent(ConfigurationElement configElt) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getConfigurationElementContent(configElt));
    }

    @Override
    public void updateConfigurationElementWithContent(ConfigurationElement configElt, ConfigurationElementContent configEltContent) throws RemoteException, DunesServerException {
        getProxy().updateConfigurationElementWithContent(configElt, configEltContent);
    }

    @Override
    public ConfigurationElementCategory insertConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertConfigurationElementCategory(category));
    }

    @Override
    public void updateConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
        getProxy().updateConfigurationElementCategory(category);
    }

    @Override
    public void deleteConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
        getProxy().deleteConfigurationElementCategory(category);
    }

    @Override
    public List<ConfigurationElementCategory> getRootConfigurationElementCategorys() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getRootConfigurationElementCategorys());
    }

    @Override
    public ConfigurationElementCategory getConfigurationElementCategory(ConfigurationElement configElt) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getConfigurationElementCategory(configElt));
    }

    @Override
    public ConfigurationElementCategory getParentConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getParentConfigurationElementCategory(category));
    }

    @Override
    public List<ConfigurationElementCategory> getConfigurationElementCategorys(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getConfigurationElementCategorys(category));
    }

    @Override
    public long getChildsCountForConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
        return getProxy().getChildsCountForConfigurationElementCategory(category);
    }

    @Override
    public ResourceElement getResourceElementForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getResourceElementForId(id));
    }

    @Override
    public ResourceElement insertResourceElement(ResourceElement resElt) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertResourceElement(resElt));
    }

    @Override
    public void updateResourceElementOnly(ResourceElement resElt) throws RemoteException, DunesServerException {
        getProxy().updateResourceElementOnly(resElt);
    }

    @Override
    public void deleteResourceElement(ResourceElement resElt) throws RemoteException, DunesServerException {
        getProxy().deleteResourceElement(resElt);
    }

    @Override
    public ResourceElement insertNewResourceElement(ResourceElement resElt, ResourceElementContent resEltContent, VersionHistory vh) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertNewResourceElement(resElt, resEltContent, vh));
    }

    @Override
    public List<ResourceElement> getResourceElements(ResourceElementCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getResourceElements(category));
    }

    @Override
    public ResourceElement importResourceElement(ResourceElement resElt, ResourceElementContent resEltContent, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException {
        return registerResult(getProxy().importResourceElement(resElt, resEltContent, vh, sig));
    }

    @Override
    public ResourceElementContent getResourceElementContent(ResourceElement resElt) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getResourceElementContent(resElt));
    }

    @Override
    public void updateResourceElementWithContent(ResourceElement resElt, ResourceElementContent resEltContent) throws RemoteException, DunesServerException {
        getProxy().updateResourceElementWithContent(resElt, resEltContent);
    }

    @Override
    public ResourceElementContent updateAndGetResourceElementContent(ResourceElement resElt, ResourceElementContent resEltContent) throws RemoteException, DunesServerException {
        return registerResult(getProxy().updateAndGetResourceElementContent(resElt, resEltContent));
    }

    @Override
    public ResourceElementCategory insertResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertResourceElementCategory(category));
    }

    @Override
    public void updateResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
        getProxy().updateResourceElementCategory(category);
    }

    @Override
    public void deleteResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
        getProxy().deleteResourceElementCategory(category);
    }

    @Override
    public List<ResourceElementCategory> getRootResourceElementCategorys() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getRootResourceElementCategorys());
    }

    @Override
    public ResourceElementCategory getResourceElementCategory(ResourceElement resElt) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getResourceElementCategory(resElt));
    }

    @Override
    public ResourceElementCategory getParentResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getParentResourceElementCategory(category));
    }

    @Override
    public List<ResourceElementCategory> getResourceElementCategorys(ResourceElementCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getResourceElementCategorys(category));
    }

    @Override
    public long getChildsCountForResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
        return getProxy().getChildsCountForResourceElementCategory(category);
    }

    @Override
    public StringRepresentation executeServerAction(String moduleName, String actionName, StringRepresentation[] args, int timeoutInSec, boolean withAuthorization) throws DunesServerException, RemoteException {
        return registerResult(getProxy().executeServerAction(moduleName, actionName, args, timeoutInSec, withAuthorization));
    }

    @Override
    public AuthorizationElement getAuthorizationElementForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAuthorizationElementForId(id));
    }

    @Override
    public AuthorizationElement insertAuthorizationElement(AuthorizationElement authElt) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertAuthorizationElement(authElt));
    }

    @Override
    public void updateAuthorizationElement(AuthorizationElement authElt) throws RemoteException, DunesServerException {
        getProxy().updateAuthorizationElement(authElt);
    }

    @Override
    public void deleteAuthorizationElement(AuthorizationElement authElt) throws RemoteException, DunesServerException {
        getProxy().deleteAuthorizationElement(authElt);
    }

    @Override
    public AuthorizationElement getAuthorizationElement(AuthorizationReference authRef) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAuthorizationElement(authRef));
    }

    @Override
    public AuthorizationReference getAuthorizationReferenceForId(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAuthorizationReferenceForId(id));
    }

    @Override
    public AuthorizationReference insertAuthorizationReference(AuthorizationReference authRef) throws RemoteException, DunesServerException {
        return registerResult(getProxy().insertAuthorizationReference(authRef));
    }

    @Override
    public void updateAuthorizationReference(AuthorizationReference authRef) throws RemoteException, DunesServerException {
        getProxy().updateAuthorizationReference(authRef);
    }

    @Override
    public void deleteAuthorizationReference(AuthorizationReference authRef) throws RemoteException, DunesServerException {
        getProxy().deleteAuthorizationReference(authRef);
    }

    @Override
    public List<AuthorizationReference> getAuthorizationReferences(AuthorizationElement authElt) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAuthorizationReferences(authElt));
    }

    @Override
    public List<AuthorizationReference> getAuthorizationReferencesForReturnType(String returnType) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAuthorizationReferencesForReturnType(returnType));
    }

    @Override
    public Breakpoint addBreakpoint(String workflowId, String elementName, int lineNumber) throws RemoteException, DunesServerException {
        return registerResult(getProxy().addBreakpoint(workflowId, elementName, lineNumber));
    }

    @Override
    public Breakpoint getBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getBreakpoint(breakpointId));
    }

    @Override
    public List<Breakpoint> getAllBreakpoints() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllBreakpoints());
    }

    @Override
    public List<Breakpoint> getBreakpointsForWorkflow(String workflowId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getBreakpointsForWorkflow(workflowId));
    }

    @Override
    public void removeBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
        getProxy().removeBreakpoint(breakpointId);
    }

    @Override
    public void removeAllBreakpoints() throws RemoteException, DunesServerException {
        getProxy().removeAllBreakpoints();
    }

    @Override
    public void enableBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
        getProxy().enableBreakpoint(breakpointId);
    }

    @Override
    public void disableBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
        getProxy().disableBreakpoint(breakpointId);
    }

    @Override
    public List<DebugLocation> getAllDebugLocations() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllDebugLocations());
    }

    @Override
    public DebugLocation getDebugLocation(String workflowTokenId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getDebugLocation(workflowTokenId));
    }

    @Override
    public List<ScriptSlotEntry> getScriptSlotEntries(String debugLocationId, String rootScriptSlotEntryId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getScriptSlotEntries(debugLocationId, rootScriptSlotEntryId));
    }

    @Override
    public WorkflowToken debugWorkflow(Workflow workflow, Collection attributes, IUserToken userToken, DebugOptions options) throws RemoteException, DunesServerException {
        return registerResult(getProxy().debugWorkflow(workflow, attributes, userToken, options));
    }

    @Override
    public void resume(String debugLocationId) throws RemoteException, DunesServerException {
        getProxy().resume(debugLocationId);
    }

    @Override
    public void suspend(String debugLocationId) throws RemoteException, DunesServerException {
        getProxy().suspend(debugLocationId);
    }

    @Override
    public void stepInto(String debugLocationId) throws RemoteException, DunesServerException {
        getProxy().stepInto(debugLocationId);
    }

    @Override
    public void stepOver(String debugLocationId) throws RemoteException, DunesServerException {
        getProxy().stepOver(debugLocationId);
    }

    @Override
    public void stepReturn(String debugLocationId) throws RemoteException, DunesServerException {
        getProxy().stepReturn(debugLocationId);
    }

    @Override
    public String evalScript(String debugLocationId, String script) throws RemoteException, DunesServerException {
        return registerResult(getProxy().evalScript(debugLocationId, script));
    }

    @Override
    public void applyAttributes(String debugLocationId, Collection<WorkflowTokenAttribute> attributes) throws RemoteException, DunesServerException {
        getProxy().applyAttributes(debugLocationId, attributes);
    }

    @Override
    public boolean isInDebugMode() throws RemoteException, DunesServerException {
        return getProxy().isInDebugMode();
    }

    @Override
    public void setDebugMode(boolean value) throws RemoteException, DunesServerException {
        getProxy().setDebugMode(value);
    }

    @Override
    public void checkIfMethodAllowed(String methodId) throws RemoteException, DunesServerException {
        getProxy().checkIfMethodAllowed(methodId);
    }

    @Override
    public void sendAdminMessage(int mode, String text) throws RemoteException, DunesServerException {
        getProxy().sendAdminMessage(mode, text);
    }

    @Override
    public List<String> getActiveSessions() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getActiveSessions());
    }

    @Override
    public LockingInfo tryLockRemote(String id, String owner, String descirption, String uri) throws RemoteException, DunesServerException {
        return registerResult(getProxy().tryLockRemote(id, owner, descirption, uri));
    }

    @Override
    public void unlockRemote(LockingInfo lock) throws RemoteException, DunesServerException {
        getProxy().unlockRemote(lock);
    }

    @Override
    public String getLockDescriptionRemote(String id) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getLockDescriptionRemote(id));
    }

    @Override
    public boolean hasLockRemote(String id) throws RemoteException, DunesServerException {
        return getProxy().hasLockRemote(id);
    }

    @Override
    public LockingInfo[] getAllLockingInfo() throws RemoteException, DunesServerException {
        return registerResult(getProxy().getAllLockingInfo());
    }

    @Override
    public WorkflowCategory getWorkflowCategoryForId(String categoryId) throws RemoteException, DunesServerException {
        return registerResult(getProxy().getWorkflowCategoryForId(categoryId));
    }

    @Override
    public boolean isSameToken(IUserToken token) throws RemoteException, DunesServerException {
        return getProxy().isSameToken(token);
    }

    @Override
    public boolean isValidUser(IUserToken ut) throws RemoteException, DunesServerException {
        return getProxy().isValidUser(ut);
    }

    @Override
    public boolean hasAccessRights(IAccessRightsOwner owner, VSOUser user, char rights) throws RemoteException {
        return getProxy().hasAccessRights(owner, user, rights);
    }

    @Override
    public boolean isOwnedByUser(IAccessRightsOwner target, VSOUser user) throws RemoteException {
        return getProxy().isOwnedByUser(target, user);
    }

    @Override
    public ClientObjectAccessRights getAccessRightsOver(IAccessRightsOwner owner, VSOUser user) {
        return registerResult(getProxy().getAccessRightsOver(owner, user));
    }

    @Override
    public VcoSolutionUser getVcoSolutionUser() throws RemoteException {
        return registerResult(getProxy().getVcoSolutionUser());
    }

    @Override
    public void registerDelegateToken(DelegatableUserToken<? extends IUserToken> delegatableToken) throws RemoteException, DunesServerException {
        getProxy().registerDelegateToken(delegatableToken);
    }

    @Override
    public Workflow revertWorkflowToVersion(Workflow element, String version) throws RemoteException, DunesServerException {
        return registerResult(getProxy().revertWorkflowToVersion(element, version));
    }

    @Override
    public Workflow restoreWorkflowFromVersionHistory(String dunesId, WorkflowCategory category) throws RemoteException, DunesServerException {
        return registerResult(getProxy().restoreWorkflowFromVersionHistory(dunesId, category));
    }

    @Override
    public LogQueryResult fetchLogEvents(LogQuery query) throws RemoteException {
        // A LogQueryResult is neither a DunesObject, a collection nor an array, so the log events
        // inside it are not attached to this client.
        return registerResult(getProxy().fetchLogEvents(query));
    }

    @Override
    public void purgeLogs(Date from, Date to, int severity) throws RemoteException {
        getProxy().purgeLogs(from, to, severity);
    }

    @Override
    public LogEvent insertLogEvent(int severity, String shortDescription, String longDescription, String originatorUri, String originatorUserName, String originatorId) throws RemoteException {
        return registerResult(getProxy().insertLogEvent(severity, shortDescription, longDescription, originatorUri, originatorUserName, originatorId));
    }

    @Override
    public void purgeLogEventsByDistinctOriginatorId() throws RemoteException {
        getProxy().purgeLogEventsByDistinctOriginatorId();
    }

    @Override
    public LogEvent getLogEventForId(String id) throws RemoteException {
        return registerResult(getProxy().getLogEventForId(id));
    }

    @Override
    public void removeLogForOriginatorId(String originatorId) throws RemoteException {
        getProxy().removeLogForOriginatorId(originatorId);
    }

    @Override
    public ServerInfo getServerInfo() {
        return registerResult(getProxy().getServerInfo());
    }

    @Override
    public boolean updateWorkflowTokenRunningInstanceIdIfNotSet(String tokenId, String runningInstanceId) {
        return getProxy().updateWorkflowTokenRunningInstanceIdIfNotSet(tokenId, runningInstanceId);
    }

    @Override
    public boolean adoptWorkflowToken(String tokenId, String newInstnceId, String oldInstanceId) {
        return getProxy().adoptWorkflowToken(tokenId, newInstnceId, oldInstanceId);
    }

    @Override
    public boolean adoptTask(String tokenId, String newInstnceId, String oldInstanceId) {
        return getProxy().adoptTask(tokenId, newInstnceId, oldInstanceId);
    }

    @Override
    public String getCurrentNodeInstanceId() {
        return registerResult(getProxy().getCurrentNodeInstanceId());
    }

    @Override
    public boolean adoptWorkflowInput(String wfInputId, String nodeInstanceId) {
        return getProxy().adoptWorkflowInput(wfInputId, nodeInstanceId);
    }

    @Override
    public boolean canAnswer(VSOUser vcoUser, WorkflowInput workflowInput) throws RemoteException {
        return getProxy().canAnswer(vcoUser, workflowInput);
    }

    @Override
    public List<String> findAllTagsInUse() throws RemoteException, DunesServerException {
        return registerResult(getProxy().findAllTagsInUse());
    }

    @Override
    public List<Object> queryByTags(TagQuery query) throws RemoteException, DunesServerException {
        // The list may mix types; only the DunesObject items are attached.
        return registerResult(getProxy().queryByTags(query));
    }

    @Override
    public TagInstance tag(TagObjectCommand cmd) throws RemoteException, DunesServerException {
        return registerResult(getProxy().tag(cmd));
    }

    @Override
    public void untag(UntagObjectCommand cmd) throws RemoteException, DunesServerException {
        getProxy().untag(cmd);
    }

    @Override
    public List<TagInstance> findTagsForObject(String uri, SearchScope scope) throws RemoteException, DunesServerException {
        return registerResult(getProxy().findTagsForObject(uri, scope));
    }

    @Override
    public List<String> findTagNamesByOwner(String owner) {
        return registerResult(getProxy().findTagNamesByOwner(owner));
    }

    @Override
    public List<String> findAllTagOwners() {
        return registerResult(getProxy().findAllTagOwners());
    }

    @Override
    public List<TagInstance> findTagsByTagNameAndOwner(String tagName, String owner) {
        return registerResult(getProxy().findTagsByTagNameAndOwner(tagName, owner));
    }

    @Override
    public void removeTagsOwnedBy(String owner) throws DunesServerException {
        getProxy().removeTagsOwnedBy(owner);
    }

    @Override
    public void importTags(ImportTagsCommand cmd) throws DunesServerException {
        getProxy().importTags(cmd);
    }

    @Override
    public DunesQueryResult find(String type, String query, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        return registerResult(getProxy().find(type, query, qs, context));
    }

    @Override
    public Object findForId(String type, String id, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        return registerResult(getProxy().findForId(type, id, qs, context));
    }

    @Override
    public List<FinderResult> findRelation(String parentType, String parentId, String relationName, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        return registerResult(getProxy().findRelation(parentType, parentId, relationName, qs, context));
    }

    @Override
    public int hasChildrenInRelation(String parentType, String parentId, String relationName, QuerySpec qs) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        return getProxy().hasChildrenInRelation(parentType, parentId, relationName, qs);
    }

    @Override
    public boolean hasQuerySupport(String moduleName) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        return getProxy().hasQuerySupport(moduleName);
    }
}
