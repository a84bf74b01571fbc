/*
 * Wraps one plugin adaptor and the per-session plugin factories built from it. The usual order is
 * to construct with a module, call setAdaptorClassName, then initializeDatasource, which loads the
 * adaptor from the module class loader and injects services into it. createSDKSession then stores,
 * per session id, an invoker whose factory is created lazily with credentials chosen by the
 * anonymous login mode. destroySDKSession uninstalls that factory if it was created. The session
 * table is shared state, guarded by synchronizing on it.
 */
package ch.dunes.vso.sdk;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.util.InternalUserToken;
import ch.dunes.vso.sdk.api.IAuthenticationService;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.IPluginPublisher;
import ch.dunes.vso.sdk.api.IRuntimeFinderContributor;
import ch.dunes.vso.sdk.api.IRuntimeFinders;
import ch.dunes.vso.sdk.api.ITokenPluginAdaptor;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.cafe.CafeGateway;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;
import ch.dunes.vso.sdk.impl.EndpointConfigurationService;
import ch.dunes.vso.sdk.impl.ServiceRegistryImpl;
import ch.dunes.vso.sdk.impl.SslServiceImpl;
import ch.dunes.vso.sdk.mbean.ScriptingSDKPluginPublisher;
import ch.dunes.vso.sdk.xml.AlreadyExistsException;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * SDKDatasource implements a plugin (datasource)
 * allows direct or timeout-based invocation of the plugin factories
 *
 */
public class SDKDatasource {
    protected static final Logger log = LoggerFactory.getLogger(SDKDatasource.class);
    private String name;
    // class name of the adaptor
    private String adaptorClassName;
    /**
     * Left null when the datasource is built directly from an adaptor.
     */
    private SDKModuleDescription m_module;
    // the real plugin adaptor
    private IPluginAdaptor adaptor;
    /**
     * Maps each session id to its invoker, and each invoker owns the lazy factory creator for that
     * session.
     */
    private Hashtable<String, SDKDatasourceInvoker> sessions = new Hashtable<>();
    private boolean allowsConcurrentCall = true;

    /**
     * Selects whether new session invokers run directly or with timeouts. The choice is copied
     * into each invoker when its session is created.
     */
    public enum InvokerMode {

        DIRECT("direct"),
        TIMEOUT("timeout");
        private String value;

        InvokerMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns the lowercase value, for example "timeout", which is what setInvokerMode logs.
         */
        public String toString() {
            return getValue();
        }

        public boolean isDirectInvoker() {
            return this == DIRECT;
        }
    }
    private InvokerMode invokerMode = InvokerMode.DIRECT;
    /**
     * Starts at ANONYMOUS_MODE_NEVER until setAnonymousLoginMode maps a string onto one of the
     * three constants.
     */
    private int anonymousLoginMode = ANONYMOUS_MODE_NEVER;
    /**
     * Defaults are 30 * 1000 = 30000 for fetch relation, 60000 for find and find all, 2000 for
     * has-children and 30000 for plugin commands. This class only stores them.
     */
    private long fetchRelationTimeout = 30 * 1000L;
    private long findAllTimeout = 60 * 1000L;
    private long findTimeout = 60 * 1000L;
    private long hasChildrenInRelationTimeout = 2000L;
    private long executePluginCommandTimeout = 30 * 1000L;
    /**
     * Null when built from an adaptor; otherwise it is registered as a service and handed to
     * IRuntimeFinders adaptors.
     */
    private final IRuntimeFinderContributor finderContributor;
    private VcoSecurityService securityService;
    private ServiceRegistryImpl registry;
    private CafeGateway cafeGateway;
    public static final int ANONYMOUS_MODE_NEVER = 0;
    public static final int ANONYMOUS_MODE_INTERNAL = 1;
    public static final int ANONYMOUS_MODE_ALWAYS = 2;

    /**
     * The registry is created empty here; registerServices fills it during initializeDatasource.
     */
    public SDKDatasource(SDKModuleDescription module, String name) {
        m_module = module;
        this.name = name;
        finderContributor = new RuntimeFinderContributorInternal(module, name);
        registry = new ServiceRegistryImpl();
    }

    /**
     * Because the adaptor is already set, initializeDatasource skips loading, and the name, module
     * and registry stay unset.
     */
    public SDKDatasource(IPluginAdaptor adaptor) {
        this.adaptor = adaptor;
        finderContributor = null;
    }

    public String getName() {
        return name;
    }

    public IPluginAdaptor getPluginAdaptor() {
        return adaptor;
    }

    public void installLicenses(PluginLicense[] licenses)
            throws PluginLicenseException {
        adaptor.installLicenses(licenses);
    }

    public void unregisterEventPublisher(String type, String id,
            SDKModuleEventPublisher pluginEventPublisher) {
        adaptor.unregisterEventPublisher(type, id, pluginEventPublisher);
    }

    public void registerEventPublisher(String type, String id,
            SDKModuleEventPublisher pluginEventPublisher) {
        adaptor.registerEventPublisher(type, id, pluginEventPublisher);
    }

    public void setAdaptorClassName(String name) {
        this.adaptorClassName = name;
    }

    public void initializeDatasource(IAuthenticationService authenticationService,
            VcoSecurityService securityService, IPolicyNotificationCenter notificationCenter,
            CafeGateway cafeGateway)
            throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        
        // Both are stored before registerServices runs, because registerServices registers the
        // cafeGateway value held at that moment.
        this.securityService = securityService;
        this.cafeGateway = cafeGateway;

        // Loading and injection happen only while no adaptor exists, so a second call only
        // replaces the two stored services.
        if (adaptor == null) {
            registerServices();
            ClassLoader pluginClassLoader = m_module.getClassLoader();
            // adaptorClassName must have been set beforehand. The class is initialized through the
            // plugin's own loader.
            Class clazz = Class.forName(adaptorClassName, true,
                    pluginClassLoader);

            Constructor constructor;
            // Prefers a constructor taking the plugin ClassLoader. Any failure to obtain it falls
            // back to the public no-argument constructor.
            try {
                constructor = clazz.getConstructor(new Class[]{ClassLoader.class});
            } catch (Exception e) {
                constructor = null;
            }

            if (constructor != null) {
                adaptor = (IPluginAdaptor) constructor
                        .newInstance(new Object[]{pluginClassLoader});
            } else {
                adaptor = (IPluginAdaptor) clazz.newInstance();
            }

            ClassLoader callerClassLoader = Thread.currentThread()
                    .getContextClassLoader();

            try {
                // Adaptor setup runs with the plugin loader as the context class loader; the
                // finally block restores the caller's loader.
                Thread.currentThread().setContextClassLoader(pluginClassLoader);
                String moduleName = m_module.getModuleName();
                try {
                    // The plugin name is set first, then the authentication service, runtime
                    // finders, service registry and publisher are injected, each only if the
                    // adaptor implements the matching interface.
                    adaptor.setPluginName(moduleName);
                    injectSecurityServiceInAdaptorIfNeeded(authenticationService);
                    if (adaptor instanceof IRuntimeFinders) {
                        ((IRuntimeFinders) adaptor)
                                .setRuntimeFinderContributer(finderContributor);
                    }
                    injectServiceRegistry();
                    IPluginPublisher pluginPublisher = new ScriptingSDKPluginPublisher(
                            moduleName, notificationCenter);
                    adaptor.setPluginPublisher(pluginPublisher);
                } catch (LinkageError e) {
                    log.error("Invalid IPluginAdaptor version for plug-in '"
                            + moduleName + "'", e);
                }
            } finally {
                Thread.currentThread().setContextClassLoader(callerClassLoader);
            }
        }
    }

    private void injectServiceRegistry() {
        if (adaptor instanceof IServiceRegistryAdaptor) {
            ((IServiceRegistryAdaptor) adaptor).setServiceRegistry(registry);
        }
    }

    private void injectSecurityServiceInAdaptorIfNeeded(
            IAuthenticationService authenticationService) {
        if (adaptor instanceof ITokenPluginAdaptor) {
            ((ITokenPluginAdaptor) adaptor).setAuthenticationService(authenticationService);
        }
    }

    public boolean hasActiveSession(SDKSession session) {
        boolean containsKey;
        // The lock on the table matches the one used by createSDKSession and destroySDKSession.
        synchronized (sessions) {
            containsKey = sessions.containsKey(session.getId());
        }
        return containsKey;
    }

    public void createSDKSession(SDKSession session,
            IUserToken token, IPluginNotificationHandler handler)
            throws AlreadyExistsException {
        synchronized (sessions) {
            // A duplicate id is logged and ignored, so the existing invoker and its factory are
            // kept.
            if (sessions.get(session.getId()) != null) {
                log.info("Session with id:[" + session.getId()
                        + "],already exists for user:[" + token.getPrincipal()
                        + "]");
                return;
            }
            // create() runs on the first getPluginFactory call, under the module class loader. It
            // captures this session's token and handler.
            PluginFactoryCreator deferred = new PluginFactoryCreator(m_module.getClassLoader()) {

                public IPluginFactory create() {
                    try {
                        IPluginFactory factory;
                        // Token-aware adaptors get no token in ALWAYS mode; otherwise they get a
                        // delegate token from getDelegateToken.
                        if (adaptor instanceof ITokenPluginAdaptor) {
                            if (SDKDatasource.this.anonymousLoginMode == ANONYMOUS_MODE_ALWAYS) {
                                factory = ((ITokenPluginAdaptor) adaptor)
                                        .createPluginFactory(session.getId(), null, handler);
                            } else {
                                factory = ((ITokenPluginAdaptor) adaptor)
                                                .createPluginFactory(session.getId(),
                                                getDelegateToken(session.getId(), token), handler);
                            }
                        } else {
                            // Username and password adaptors get null credentials in ALWAYS mode,
                            // the token's own credentials for IUsernamePasswordToken, and
                            // otherwise an internal user's credentials.
                            IUserToken ut = token;

                            String uname = null, password = null;
                            if (SDKDatasource.this.anonymousLoginMode == ANONYMOUS_MODE_ALWAYS) {
                                uname = null;
                                password = null;
                            } else if (token instanceof IUsernamePasswordToken) {
                                IUsernamePasswordToken upt = (IUsernamePasswordToken) ut;
                                uname = upt.getUserName();
                                password = new String(upt.getPassword());
                            } else {
                                ut = new InternalUserToken();
                                uname = (String) ut.getPrincipal();
                                password = String.valueOf(((InternalUserToken) ut).getPassword());
                                log.warn("Plug-in :[" + m_module.getModuleName()
                                        + "] is not implementing "
                                        + ITokenPluginAdaptor.class
                                        + " interface, and the system is configured to use "
                                        + "Authentication with Tokens. An internal user will be used to"
                                        + " create plug-in factory!!!");
                            }

                            // For example, in NEVER mode a token that is not a username/password
                            // token becomes an InternalUserToken, so null is returned. With
                            // INTERNAL, the same token proceeds with the internal credentials.
                            // This path does not call markAsError, so hasError stays false.
                            if (ut instanceof InternalUserToken
                                    && SDKDatasource.this.anonymousLoginMode == ANONYMOUS_MODE_NEVER) {
                                SDKDatasource.log.debug("Internal session not " +
                                        "allowed for plug-in '" + m_module.getModuleName() + "', anonymous-" +
                                        "login-mode is set to 'never' [[NO SESSION CREATED]]");
                                return null;
                            }
                            factory = adaptor.createPluginFactory(session.getId(),
                                    uname, password, handler);
                        }
                        return factory;
                    } catch (SecurityException e) {
                        return markAsError(e, "Security Exception");
                    } catch (LoginException e) {
                        return markAsError(e, "Unable to login : " + token);
                    } catch (PluginLicenseException e) {
                        return markAsError(e, "Bad or missing module license !");
                    } catch (Exception e) {
                        return markAsError(e, e.getMessage());
                    }
                }
            };
            // The invoker takes the current invoker mode, so a later setInvokerMode affects only
            // sessions created afterwards.
            SDKDatasourceInvoker invoker = new SDKDatasourceInvoker(this, session, deferred, invokerMode.isDirectInvoker(), m_module.getClassLoader());
            sessions.put(session.getId(), invoker);
        }
    }

    /**
     * Tries, in order: the token's own delegate, a delegate already held for this session, and a
     * newly created one. If creation fails or yields null, the original token is returned.
     */
    private IUserToken getDelegateToken(String sessionId, IUserToken token) {
        if (token instanceof DelegatableUserToken) {
            return ((DelegatableUserToken) token).getDelegateToken();
        } else {
            DelegatableUserToken<? extends IUserToken> delegateToken = securityService
                    .delegateTokenFor(sessionId);
            if (null != delegateToken) {
                return delegateToken.getDelegateToken();
            }
            try {
                delegateToken = securityService.createDelegatableToken(
                        sessionId, token);
            } catch (Exception e) {
                // Only the message is logged at error level; the stack trace is logged at debug
                // level.
                log.error("Error while creating ActAs token for VCO: "
                        + e.getLocalizedMessage());
                if (log.isDebugEnabled()) {
                    log.debug(e.getMessage(), e);
                }
            }
            if (delegateToken != null) {
                return delegateToken.getDelegateToken();
            }
            return token;
        }
    }

    public void destroySDKSession(SDKSession session) {
        synchronized (sessions) {
            SDKDatasourceInvoker invoker = sessions.get(session.getId());
            if (invoker != null) {
                // The factory is uninstalled only if one was created. If uninstalling throws, the
                // session entry is not removed.
                if (invoker.getCurrentPluginFactory() != null) {
                    this.adaptor.uninstallPluginFactory(invoker.getCurrentPluginFactory());
                }
                sessions.remove(session.getId());
            } else {
                log.debug("Trying to remove an SDK session that does not exist");
            }
        }
    }

    public SDKDatasourceInvoker getDatasourceInvoker(SDKSession session) {
        // Not in a synchronized block; it relies on Hashtable's own per-call locking.
        return sessions.get(session.getId());
    }

    public boolean isAllowsConcurrentCall() {
        return this.allowsConcurrentCall;
    }

    public void setAllowsConcurrentCall(boolean flag) {
        this.allowsConcurrentCall = flag;
    }

    public long getFetchRelationTimeout() {
        return this.fetchRelationTimeout;
    }

    public void setFetchRelationTimeout(long timeout) {
        this.fetchRelationTimeout = timeout;
    }

    public long getFindAllTimeout() {
        return this.findAllTimeout;
    }

    public void setFindAllTimeout(long timeout) {
        this.findAllTimeout = timeout;
    }

    public long getFindTimeout() {
        return this.findTimeout;
    }

    public void setFindTimeout(long timeout) {
        this.findTimeout = timeout;
    }

    public long getHasChildrenInRelationTimeout() {
        return this.hasChildrenInRelationTimeout;
    }

    public void setHasChildrenInRelationTimeout(long timeout) {
        this.hasChildrenInRelationTimeout = timeout;
    }

    public long getExecutePluginCommandTimeout() {
        return this.executePluginCommandTimeout;
    }

    public void setExecutePluginCommandTimeout(long timeout) {
        this.executePluginCommandTimeout = timeout;
    }

    public InvokerMode getInvokerMode() {
        return this.invokerMode;
    }

    public void setInvokerMode(InvokerMode invokerMode) {
        this.invokerMode = invokerMode;

        log.info("setInvokerMode() -> Datasource '" + this.name + "' in module '"
                + m_module.getModuleName() + "' set to '" + this.invokerMode
                + "'");
    }

    public void setAnonymousLoginMode(String anonymousLogin) {
        // Matching ignores case, so "Internal" selects ANONYMOUS_MODE_INTERNAL. Any other value,
        // including null, selects NEVER.
        if ("always".equalsIgnoreCase(anonymousLogin)) {
            this.anonymousLoginMode = ANONYMOUS_MODE_ALWAYS;
            log.debug("Plugin datasource '" + name + "' in module '" + m_module.getModuleName() + "' ALWAYS use anonymous login");
        } else if ("internal".equalsIgnoreCase(anonymousLogin)) {
            log.debug("Plugin datasource '" + name + "' in module '" + m_module.getModuleName() + "' use anonymous login for internal use");
            this.anonymousLoginMode = ANONYMOUS_MODE_INTERNAL;
        } else {
            this.anonymousLoginMode = ANONYMOUS_MODE_NEVER;
        }
    }

    public void addWatcher(PluginWatcher watcher) {
        adaptor.addWatcher(watcher);
    }

    public void removeWatcher(String watcherId) {
        adaptor.removeWatcher(watcherId);
    }

    /**
     * Services are keyed by interface name strings. cafeGateway and finderContributor must already
     * be set, since their current values are stored.
     */
    private void registerServices() {
        registry.registerService("ch.dunes.vso.sdk.api.IRuntimeFinderContributor", finderContributor);
        registry.registerService("ch.dunes.vso.sdk.ISslService", new SslServiceImpl());
        registry.registerService("ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService", createEndpointService());
        registry.registerService("ch.dunes.vso.sdk.cafe.CafeGateway", cafeGateway);
    }

    private IEndpointConfigurationService createEndpointService() {
        // The repository is looked up from the Spring bootstrap each time an endpoint service is
        // created.
        PluginEndpointConfigurationRepository endpointConfigRepository = Bootstrap.getBean(PluginEndpointConfigurationRepository.class);
        return new EndpointConfigurationService(m_module, false, endpointConfigRepository);
    }
    
    /**
     * Changes only the field. initializeDatasource replaces it with its own argument before
     * registering, and a gateway already in the registry stays as it was.
     */
    public void setCafeGateway(CafeGateway cafeGateway){
        this.cafeGateway = cafeGateway;
    }
}
