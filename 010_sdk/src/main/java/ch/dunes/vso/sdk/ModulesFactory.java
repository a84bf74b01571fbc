package ch.dunes.vso.sdk;

import ch.dunes.jms.LocalPublisher;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKModuleExecuteCommandException;
import ch.dunes.model.sdk.SDKModuleLicenseException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.scripting.jsmodel.ScriptingMapper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.util.UserToken;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationLoader;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IAuthenticationService;
import ch.dunes.vso.sdk.api.IPluginEventPublisher;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.api.query.QuerySpec;
import ch.dunes.vso.sdk.cafe.CafeGateway;
import ch.dunes.vso.sdk.install.AbstractInstallationAction;
import ch.dunes.vso.sdk.install.InstallationException;
import ch.dunes.vso.sdk.policy.SDKFinderEvent;
import ch.dunes.vso.sdk.scripting.SDKObjectDescription;
import ch.dunes.vso.sdk.xml.AlreadyExistsException;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.services.ISsoRuntimeService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.mozilla.javascript.Scriptable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;

/**
 * The installed plug-ins: loads them from the plug-in folder (.dar archives or unpacked folders with a
 * {@code VSO-INF/vso.xml} descriptor), opens their sessions, and routes finder, relation, event, watcher,
 * command and installation calls to the right plug-in. As the scripts' mapper it defines the plug-ins'
 * scripting objects and wraps their Java objects.
 */
public class ModulesFactory implements IModulesFactory, ScriptingMapper {
    private static final Logger log = LoggerFactory.getLogger(ModulesFactory.class);

    /** Plug-in folder used when no root path is set, relative to the install folder. */
    public static final String DEFAULT_PLUGIN_PATH = "app-server/plugins";

    private final String rootPath;
    private final LocalPublisher notificationPublisher;
    private final IPluginEventPublisher eventPublisher;
    private final VcoSecurityService securityService;
    private final IPolicyNotificationCenter notificationCenter;
    private final ISsoRuntimeService ssoRuntimeService;
    /**
     * Keyed by module name in load order, so lookups that scan all plug-ins give the first loaded
     * one precedence.
     */
    private final Map<String, SDKModuleDescription> modules = new LinkedHashMap<String, SDKModuleDescription>();
    private final Map<String, SDKModuleEventPublisher> modulePublishers = new LinkedHashMap<String, SDKModuleEventPublisher>();
    /**
     * Session ids opened through createSDKSession; iterating it needs a lock on the set itself.
     */
    private final Set<String> openSessions = Collections.synchronizedSet(new HashSet<String>());

    public ModulesFactory(String rootPath, LocalPublisher notificationPublisher, IPluginEventPublisher eventPublisher,
            VcoSecurityService securityService, IPolicyNotificationCenter notificationCenter,
            ISsoRuntimeService ssoRuntimeService) {
        this.rootPath = rootPath;
        this.notificationPublisher = notificationPublisher;
        this.eventPublisher = eventPublisher;
        this.securityService = securityService;
        this.notificationCenter = notificationCenter;
        this.ssoRuntimeService = ssoRuntimeService;
    }

    /**
     * The plug-in folder: the root path (relative paths are taken from the install folder), or the default.
     */
    public File getPluginDirectory() {
        // A null, empty or whitespace-only root path selects the default; otherwise the untrimmed
        // value is used, e.g. "plugins" becomes <install>/plugins while "/opt/p" is kept.
        String path = rootPath != null && rootPath.trim().length() > 0 ? rootPath : DEFAULT_PLUGIN_PATH;
        File dir = new File(path);
        if (!dir.isAbsolute()) {
            dir = new File(VSOPathConstants.getInstallPath(), path);
        }
        return dir;
    }

    /**
     * Loads every plug-in of the plug-in folder and starts its datasources; a plug-in that fails is logged
     * and skipped.
     */
    public synchronized void load() {
        File dir = getPluginDirectory();
        log.info("Loading plug-ins from '" + dir.getAbsolutePath() + "'");
        List<File> roots = new ArrayList<File>();
        collectPluginRoots(dir, roots);
        // Datasources get a null authentication service when the SSO runtime does not implement
        // it.
        IAuthenticationService authenticationService = ssoRuntimeService instanceof IAuthenticationService
                ? (IAuthenticationService) ssoRuntimeService : null;
        // the component registry gateway only exists when the server runs with the registry (cafe) profile
        CafeGateway cafeGateway = null;
        try {
            // A missing gateway bean must not stop loading; datasources then receive null.
            cafeGateway = Bootstrap.getBean(CafeGateway.class);
        } catch (BeansException e) {
            log.debug("No component registry gateway: " + e.getMessage());
        }
        for (File root : roots) {
            try {
                SDKModuleDescription module = new SDKModuleDescription(root, getClass().getClassLoader());
                // The first root found wins; listFiles gives no fixed order, so which duplicate
                // wins is not guaranteed.
                if (modules.containsKey(module.getModuleName())) {
                    log.warn("Plug-in '" + module.getModuleName() + "' found twice, '" + root + "' is ignored");
                    continue;
                }
                // Datasources start before the module is registered, so a start failure keeps the
                // module out of both maps.
                for (SDKDatasource datasource : module.getDatasources()) {
                    datasource.initializeDatasource(authenticationService, securityService, notificationCenter, cafeGateway);
                }
                // Both maps are filled together; addWatchedUri and removeWatchedUri expect a
                // publisher for every registered module.
                modules.put(module.getModuleName(), module);
                modulePublishers.put(module.getModuleName(), new SDKModuleEventPublisher(module, eventPublisher));
                log.info("Plug-in '" + module.getModuleName() + "' version " + module.getVersion() + " loaded");
            } catch (Exception e) {
                log.error("Unable to load plug-in '" + root + "' : " + e.getMessage(), e);
            }
        }
    }

    private void collectPluginRoots(File dir, List<File> roots) {
        // Null when the folder is missing or unreadable, which gives no plug-ins rather than an
        // error.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Archives are unpacked and the unpacked folder is used as the root; an unpack failure
            // skips that archive only.
            if (file.isFile() && file.getName().endsWith(".dar")) {
                try {
                    roots.add(new File(PluginConfigurationLoader.unarchivePlugin(file).getPath()));
                } catch (IOException e) {
                    log.error("Unable to unpack plug-in archive '" + file + "' : " + e.getMessage());
                }
            } else if (file.isDirectory()) {
                // A folder holding the descriptor is a root and its subfolders are not searched;
                // other folders are searched recursively.
                if (new File(file, SDKModuleDescription.DESCRIPTOR).isFile()) {
                    roots.add(file);
                } else {
                    collectPluginRoots(file, roots);
                }
            }
        }
    }

    /**
     * Closes the sessions of every plug-in and forgets the plug-ins.
     */
    public synchronized void unload() {
        List<String> sessionIds;
        // Copied under the set's lock because destroySDKSession removes ids from it during the
        // loop below.
        synchronized (openSessions) {
            sessionIds = new ArrayList<String>(openSessions);
        }
        for (String sessionId : sessionIds) {
            try {
                // A session that fails to close is logged and the others are still closed.
                destroySDKSession(sessionId);
            } catch (DunesServerException e) {
                log.warn("Unable to close plug-in session '" + sessionId + "' : " + e.getMessage());
            }
        }
        // Cleared even when some sessions failed to close, so none are kept for a later unload.
        openSessions.clear();
        for (SDKModuleDescription module : modules.values()) {
            log.info("Unloading plug-in '" + module.getModuleName() + "'");
        }
        modules.clear();
        modulePublishers.clear();
    }

    public Map<String, SDKModuleDescription> getModules() {
        return modules;
    }

    /**
     * Registers the plug-in types so that objects of the scripting classes convert to their SDK type.
     */
    public void registerSDKTypeDesciption() {
        for (SDKModuleDescription module : modules.values()) {
            for (SDKFinder finder : module.getFinders()) {
                // Finders without a linked scripting class get no type mapping.
                String scriptName = finder.getLinkedScriptClass();
                if (scriptName == null) {
                    continue;
                }
                for (SDKObjectDescription object : module.getScriptingObjects()) {
                    if (scriptName.equals(object.getScriptingName())) {
                        try {
                            // Loaded through the plug-in's class loader without running static
                            // initializers.
                            Class<?> clazz = Class.forName(object.getJavaClassName(), false, module.getClassLoader());
                            TypeConverter.getSharedConverter().registerTypeMapping(
                                    new TypeConverter.Finder(finder.getFullType()), clazz);
                        } catch (ClassNotFoundException e) {
                            log.warn("Plug-in '" + module.getModuleName() + "' : class '" + object.getJavaClassName()
                                    + "' not found");
                        }
                    }
                }
            }
        }
    }

    // ---- types

    /**
     * The finder of a full SDK type ("module:type"), or null when the module or type is unknown.
     */
    public SDKFinder getFinderForType(String fullType) {
        if (fullType == null) {
            return null;
        }
        // Splits at the first colon: "vc:VM" gives module "vc" and type "VM", "a:b:c" gives "a"
        // and "b:c", and no colon gives null.
        int index = fullType.indexOf(':');
        if (index < 0) {
            return null;
        }
        SDKModuleDescription module = modules.get(fullType.substring(0, index));
        return module != null ? module.getFinderWithType(fullType.substring(index + 1)) : null;
    }

    private SDKFinder requireFinder(String type) throws SDKNoSuchTypeException {
        SDKFinder finder = getFinderForType(type);
        if (finder == null) {
            throw new SDKNoSuchTypeException("No plug-in type '" + type + "'");
        }
        return finder;
    }

    public String[] getAvailableTypes() {
        List<String> types = new ArrayList<String>();
        for (SDKModuleDescription module : modules.values()) {
            for (SDKFinder finder : module.getFinders()) {
                types.add(finder.getFullType());
            }
        }
        return types.toArray(new String[types.size()]);
    }

    public FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException {
        return requireFinder(type).getAttributes();
    }

    public SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException {
        SDKFinder finder = requireFinder(type);
        List<SDKTypeRelation> result = new ArrayList<SDKTypeRelation>();
        for (SDKFinderRelation relation : finder.getFinderRelations()) {
            // Relation targets are resolved inside the same module; an unknown target keeps the
            // relation's raw type.
            SDKFinder target = finder.getModule().getFinderWithType(relation.getType());
            result.add(new SDKTypeRelation(relation.getName(), relation.getDisplayName(),
                    target != null ? target.getFullType() : relation.getType()));
        }
        return result.toArray(new SDKTypeRelation[result.size()]);
    }

    public FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException {
        SDKFinder finder = requireFinder(type);
        List<FinderEvent> result = new ArrayList<FinderEvent>();
        for (SDKFinderEvent event : finder.getFinderEvents()) {
            result.add(event.createFinderEvent());
        }
        return result.toArray(new FinderEvent[result.size()]);
    }

    public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException {
        SDKFinder finder = requireFinder(type);
        try {
            return finder.getModule().getImageData(finder);
        } catch (IOException e) {
            log.warn("Unable to read the image of type '" + type + "' : " + e.getMessage());
            return null;
        }
    }

    public ModuleInfo[] getAllModuleInfo() {
        List<ModuleInfo> result = new ArrayList<ModuleInfo>();
        for (SDKModuleDescription module : modules.values()) {
            // The flag is true only when the module declares an inventory root type.
            ModuleInfo info = new ModuleInfo(module.getModuleName(), module.getDisplayName(),
                    module.getInventoryRootType() != null);
            List<SDKTypeDescription> types = new ArrayList<SDKTypeDescription>();
            for (SDKFinder finder : module.getFinders()) {
                // Hidden finders are still listed, with the visibility flag false.
                types.add(new SDKTypeDescription(finder.getFullType(), !finder.isHidden()));
            }
            info.setDeclaredSDKTypes(types.toArray(new SDKTypeDescription[types.size()]));
            result.add(info);
        }
        return result.toArray(new ModuleInfo[result.size()]);
    }

    // ---- sessions

    public boolean hasActiveSession(String sessionId) {
        SDKSession session = new SDKSession(sessionId);
        for (SDKModuleDescription module : modules.values()) {
            for (SDKDatasource datasource : module.getDatasources()) {
                // Returns on the first datasource that reports the session.
                if (datasource.hasActiveSession(session)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the session in every datasource of every plug-in; plug-in factories are created on first use.
     */
    public void createSDKSession(String sessionId, IUserToken user) throws DunesServerException {
        SDKSession session = new SDKSession(sessionId);
        for (SDKModuleDescription module : modules.values()) {
            // One notification handler per module, shared by all of its datasources.
            SDKModuleNotificationHandler handler = new SDKModuleNotificationHandler(module, session, notificationPublisher);
            for (SDKDatasource datasource : module.getDatasources()) {
                try {
                    datasource.createSDKSession(session, user, handler);
                } catch (AlreadyExistsException e) {
                    throw new DunesServerException(e.getMessage());
                }
            }
        }
        openSessions.add(sessionId);
    }

    public void destroySDKSession(String sessionId) throws DunesServerException {
        // Removed before closing, so the id is forgotten even if a datasource throws.
        openSessions.remove(sessionId);
        SDKSession session = new SDKSession(sessionId);
        for (SDKModuleDescription module : modules.values()) {
            for (SDKDatasource datasource : module.getDatasources()) {
                datasource.destroySDKSession(session);
            }
        }
    }

    // ---- finders

    public DunesQueryResult find(String sessionID, String type, String query, ConvertorContext context)
            throws SDKNoSuchTypeException, SDKFinderException {
        SDKFinder finder = requireFinder(type);
        List<?> found = finder.findAll(new SDKSession(sessionID), query);
        List<Object> elements = toResults(finder, found, context);
        // The reported total is the number of converted elements, since every match is returned.
        return new DunesQueryResult(elements, elements.size());
    }

    public DunesQueryResult find(String sessionID, String type, String query, QuerySpec qs, ConvertorContext context)
            throws SDKNoSuchTypeException, SDKFinderException {
        // The query specification is not used; the result equals the overload without it.
        return find(sessionID, type, query, context);
    }

    public Object findForId(String sessionID, String type, String id, ConvertorContext context)
            throws SDKNoSuchTypeException, SDKFinderException {
        SDKFinder finder = requireFinder(type);
        Object found = finder.findForId(new SDKSession(sessionID), id, context);
        // Server callers get the plug-in's own object; all other callers, including a null
        // context, get the finder's converted result.
        return isServerContext(context) ? found : finder.convertToResult(found);
    }

    public Object findForId(String sessionID, String type, String id, QuerySpec qs, ConvertorContext context)
            throws SDKNoSuchTypeException, SDKFinderException {
        // The query specification is not used here.
        return findForId(sessionID, type, id, context);
    }

    @SuppressWarnings("rawtypes")
    public List findRelation(String sessionID, String parentType, String parentId, String relation,
            ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        SDKFinder finder = requireFinder(parentType);
        List<?> found = finder.findRelation(new SDKSession(sessionID), parentId, relation);
        SDKFinderRelation finderRelation = finder.getFinderRelation(relation);
        // Results are converted by the relation's target finder, falling back to the parent finder
        // when the relation or its type is unknown.
        SDKFinder target = finderRelation != null ? finder.getModule().getFinderWithType(finderRelation.getType()) : null;
        return toResults(target != null ? target : finder, found, context);
    }

    @SuppressWarnings("rawtypes")
    public List findRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs,
            ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException {
        // The query specification is not used here.
        return findRelation(sessionID, parentType, parentId, relation, context);
    }

    public HasChildrenResult hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation)
            throws SDKNoSuchTypeException, SDKFinderException {
        return requireFinder(parentType).hasChildrenInRelation(new SDKSession(sessionID), parentId, relation);
    }

    public HasChildrenResult hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation,
            QuerySpec qs) throws SDKNoSuchTypeException, SDKFinderException {
        // The query specification is not used here.
        return hasChildrenInRelation(sessionID, parentType, parentId, relation);
    }

    /**
     * True when a plug-in factory of the session has methods that take query specifications.
     */
    public boolean hasQuerySupport(String sessionID, String moduleName) {
        SDKModuleDescription module = modules.get(moduleName);
        if (module == null) {
            return false;
        }
        for (SDKDatasource datasource : module.getDatasources()) {
            SDKDatasourceInvoker invoker = datasource.getDatasourceInvoker(new SDKSession(sessionID));
            // A datasource without this session, or whose factory is not created yet, is skipped.
            IPluginFactory factory = invoker != null ? invoker.getCurrentPluginFactory() : null;
            if (factory == null) {
                continue;
            }
            // getMethods includes inherited public methods; only a parameter of exactly type
            // QuerySpec counts, not a subclass.
            for (Method method : factory.getClass().getMethods()) {
                for (Class<?> parameter : method.getParameterTypes()) {
                    if (QuerySpec.class.equals(parameter)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public List<FinderResult> convertToFinderResults(@SuppressWarnings("rawtypes") List source) throws SDKFinderException {
        List<FinderResult> result = new ArrayList<FinderResult>();
        if (source != null) {
            for (Object object : source) {
                result.add(convertToFinderResult(object));
            }
        }
        return result;
    }

    public FinderResult convertToFinderResult(Object any) throws SDKFinderException {
        // Null stays null and an existing FinderResult is returned unchanged.
        if (any == null || any instanceof FinderResult) {
            return (FinderResult) any;
        }
        // The first module, in load order, whose finder claims the object converts it.
        for (SDKModuleDescription module : modules.values()) {
            SDKFinder finder = module.getFinderForObject(any);
            if (finder != null) {
                return finder.convertToResult(any);
            }
        }
        throw new SDKFinderException("No plug-in finder for object '" + any + "'");
    }

    public void invalidateSDKObject(String sessionID, String type, String id)
            throws SDKNoSuchTypeException, SDKFinderException {
        SDKFinder finder = requireFinder(type);
        SDKDatasourceInvoker invoker = finder.getDatasource().getDatasourceInvoker(new SDKSession(sessionID));
        if (invoker != null) {
            // Passes the short type, not "module:type", and uses the find timeout; without a
            // session nothing is invalidated.
            invoker.invoke("invalidate", new Class[] { String.class, String.class }, new Object[] { finder.getType(), id },
                    finder.getDatasource().getFindTimeout());
        }
    }

    public void invalidateSDKPlugin(String sessionID, String plugin) throws SDKNoSuchTypeException, SDKFinderException {
        SDKModuleDescription module = modules.get(plugin);
        if (module == null) {
            throw new SDKNoSuchTypeException("No plug-in '" + plugin + "'");
        }
        for (SDKDatasource datasource : module.getDatasources()) {
            SDKDatasourceInvoker invoker = datasource.getDatasourceInvoker(new SDKSession(sessionID));
            if (invoker != null) {
                invoker.invoke("invalidateAll", new Class[0], new Object[0], datasource.getFindTimeout());
            }
        }
    }

    /**
     * Fetches an object for a user outside of any client session: a short session is opened for the user
     * and closed afterwards.
     */
    @Override
    public Object fetchObject(UserToken owner, URI uri) throws SDKNoSuchTypeException, SDKFinderException {
        SDKFinder finder = requireFinder(uri.getDunesObjectName());
        // A random id keeps this session apart from client sessions and from concurrent fetches.
        String sessionId = "fetch-" + UUID.randomUUID().toString();
        try {
            // Opens the session in every plug-in, not only the one owning the type.
            createSDKSession(sessionId, owner);
            return finder.fetchObject(new SDKSession(sessionId), uri.getId());
        } catch (DunesServerException e) {
            throw new SDKFinderException("Unable to open a plug-in session for '" + uri + "' : " + e.getMessage());
        } finally {
            try {
                // Runs after success or failure; a close error is only logged so it does not
                // replace the result or the original exception.
                destroySDKSession(sessionId);
            } catch (DunesServerException e) {
                log.warn("Unable to close plug-in session '" + sessionId + "' : " + e.getMessage());
            }
        }
    }

    @Override
    public void defineInScope(Scriptable global) {
        for (SDKModuleDescription module : modules.values()) {
            module.defineInScope(global);
        }
    }

    public void defineTypesInScope(Scriptable scope) {
        defineInScope(scope);
    }

    public void defineSingletonsInScope(Scriptable scope) {
    }

    public void undefineInScope(Scriptable scope) {
    }

    /**
     * The wrapper of the plug-in whose scripting object has the class of the object, or null.
     */
    public Scriptable wrapObjectInScope(Scriptable scope, Object source) {
        for (SDKModuleDescription module : modules.values()) {
            // Modules are tried in load order and any non-Scriptable result is skipped.
            Object wrapped = module.wrapObject(source, scope, null);
            if (wrapped instanceof Scriptable) {
                return (Scriptable) wrapped;
            }
        }
        return null;
    }

    public void loadMapper() {
        log.info("Initialize the scripting objects of " + modules.size() + " plug-in(s)");
    }

    public void unloadMapper() {
    }

    // ---- commands, licences

    public void executePluginCommand(String sessionID, String moduleName, String cmd)
            throws SDKModuleExecuteCommandException {
        SDKModuleDescription module = modules.get(moduleName);
        if (module == null) {
            throw new SDKModuleExecuteCommandException("No plug-in '" + moduleName + "'");
        }
        // The command goes to every datasource; one without the session stops the loop after
        // earlier datasources already ran it.
        for (SDKDatasource datasource : module.getDatasources()) {
            SDKDatasourceInvoker invoker = datasource.getDatasourceInvoker(new SDKSession(sessionID));
            if (invoker == null) {
                throw new SDKModuleExecuteCommandException("No session '" + sessionID + "' in plug-in '" + moduleName + "'");
            }
            try {
                // Uses the command timeout, not the find timeout.
                invoker.invoke("executePluginCommand", new Class[] { String.class }, new Object[] { cmd },
                        datasource.getExecutePluginCommandTimeout());
            } catch (SDKFinderException e) {
                throw new SDKModuleExecuteCommandException(e.getMessage(), e);
            }
        }
    }

    public void registerPluginLicenses(String moduleName, PluginLicense[] licenses) throws SDKModuleLicenseException {
        SDKModuleDescription module = modules.get(moduleName);
        if (module == null) {
            throw new SDKModuleLicenseException("No plug-in '" + moduleName + "'");
        }
        for (SDKDatasource datasource : module.getDatasources()) {
            try {
                // The first license failure stops the loop; earlier datasources keep the licenses
                // they installed.
                datasource.installLicenses(licenses);
            } catch (PluginLicenseException e) {
                throw new SDKModuleLicenseException(e.getMessage(), e);
            }
        }
    }

    // ---- events and watchers

    public void addWatchedUri(URI uri) throws DunesServerException {
        SDKFinder finder = getFinderForType(uri.getDunesObjectName());
        if (finder == null) {
            throw new DunesServerException("No plug-in type '" + uri.getDunesObjectName() + "' to watch");
        }
        // Watching is keyed by short type and id and notifies through the owning module's
        // publisher.
        finder.getDatasource().registerEventPublisher(finder.getType(), uri.getId(),
                modulePublishers.get(finder.getModule().getModuleName()));
    }

    public void removeWatchedUri(URI uri) throws DunesServerException {
        SDKFinder finder = getFinderForType(uri.getDunesObjectName());
        if (finder == null) {
            throw new DunesServerException("No plug-in type '" + uri.getDunesObjectName() + "' to stop watching");
        }
        finder.getDatasource().unregisterEventPublisher(finder.getType(), uri.getId(),
                modulePublishers.get(finder.getModule().getModuleName()));
    }

    public void addWatcher(PluginWatcher watcher) {
        for (SDKDatasource datasource : datasourcesForWatcher(watcher)) {
            datasource.addWatcher(watcher);
        }
    }

    public void removeWatcher(PluginWatcher watcher) {
        for (SDKDatasource datasource : datasourcesForWatcher(watcher)) {
            datasource.removeWatcher(watcher.getId());
        }
    }

    private Collection<SDKDatasource> datasourcesForWatcher(PluginWatcher watcher) {
        SDKModuleDescription module = modules.get(watcher.getModuleName());
        if (module == null) {
            log.warn("No plug-in '" + watcher.getModuleName() + "' for watcher '" + watcher.getId() + "'");
            // An unknown module gives an empty list, so adding or removing the watcher does
            // nothing.
            return new ArrayList<SDKDatasource>();
        }
        // A watcher whose SDK type resolves to a finder with a datasource is bound to that
        // datasource only, otherwise to all of the module's datasources.
        SDKFinder finder = watcher.getSdkType() != null ? module.getFinderWithType(watcher.getSdkType()) : null;
        if (finder != null && finder.getDatasource() != null) {
            List<SDKDatasource> one = new ArrayList<SDKDatasource>();
            one.add(finder.getDatasource());
            return one;
        }
        return module.getDatasources();
    }

    // ---- installation

    /**
     * Runs the installation actions of every plug-in (install packages, run scripts and workflows).
     */
    public void performPluginServerInstallation(IVSOFactoryClient factory) throws InstallationException {
        // Failures are collected so one failing action does not stop the others; two failures give
        // "2 plug-in installation action(s) failed : [m1, m2]".
        List<String> failures = new ArrayList<String>();
        for (SDKModuleDescription module : modules.values()) {
            for (AbstractInstallationAction action : module.getInstallationActions()) {
                try {
                    log.info("Plug-in '" + module.getModuleName() + "' : " + action.getDisplayName());
                    action.performInstallation(module.getModuleName(), factory);
                } catch (InstallationException e) {
                    log.error(e.getMessage(), e);
                    failures.add(e.getMessage());
                }
            }
        }
        if (!failures.isEmpty()) {
            throw new InstallationException(failures.size() + " plug-in installation action(s) failed : " + failures);
        }
    }

    // ---- helpers

    private static boolean isServerContext(ConvertorContext context) {
        // A null context is not a server context, so its results are converted.
        return context != null && context.getMode() == ConvertorContext.Mode.Server;
    }

    private List<Object> toResults(SDKFinder finder, List<?> found, ConvertorContext context) throws SDKFinderException {
        List<Object> result = new ArrayList<Object>();
        // A null result list from a finder becomes an empty list.
        if (found == null) {
            return result;
        }
        for (Object object : found) {
            result.add(isServerContext(context) ? object : finder.convertToResult(object));
        }
        return result;
    }
}
