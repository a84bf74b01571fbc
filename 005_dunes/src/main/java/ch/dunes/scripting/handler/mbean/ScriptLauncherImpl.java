/*
 * Runs JavaScript snippets and action functions for a user and returns the requested output values
 * as script properties. Most entry points reuse one ScriptUnitContext per user token, kept in an
 * ehcache cache that the constructor builds, and hand it a ScriptUnit to run synchronously on that
 * context's worker thread. When a run reports an error or is interrupted, the cached context is
 * evicted, so the user's next call gets a fresh one. The web-client executeFunction instead builds
 * a throwaway context per call. Spring wiring injects the logging service, and afterPropertiesSet
 * sets a system property.
 */
package ch.dunes.scripting.handler.mbean;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryWebClient;
import ch.dunes.scripting.common.ScriptProperty;
import ch.dunes.scripting.jsmodel.VcoContextFactory;
import ch.dunes.scripting.server.util.DunesActionCall_ognlServer;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.script.IScriptLauncher;

import java.io.FileNotFoundException;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.management.ManagementService;

import org.mozilla.javascript.ContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class ScriptLauncherImpl implements IScriptLauncher, InitializingBean {

	/**
	 * Logs go to the "Execution" category, not the class name.
	 */
	private static final Logger log = LoggerFactory.getLogger("Execution");
	
	/**
	 * Cache that maps each IUserToken to an Element wrapping that user's ScriptUnitContext.
	 */
	public static final String SCRIPTLAUNCHER_CACHE_NAME_CONTEXTS = "scriptlauncher-contexts";
	private CacheManager cacheManager;
	
	private ILoggingService loggingService;
	
	static {
        try {
			// Installs the Rhino global context factory once per class load; initGlobal fails if a
			// global factory is already installed, and that failure is ignored.
			ContextFactory.initGlobal(new VcoContextFactory());
		} catch (Exception ignoreE) {
			IgnoredException.ignore(ignoreE);
		}
			
	}

	public ScriptLauncherImpl() {
		
		
		
		// Any failure while building the cache is only logged, so the constructor never throws.
		try {
			//look for cache config file
			String jbossPath = System.getProperty("server.home.dir");
			// With no server home set, the path becomes ".//conf/caches/scriptlauncher-cache.xml",
			// relative to the working directory.
			if (jbossPath == null || jbossPath.equals(""))
			{
				jbossPath = "./";
			}
			
			try {
				cacheManager = CacheManager.newInstance(jbossPath + "/conf/caches/scriptlauncher-cache.xml");
			}
			catch (CacheException e) {
				// A missing file and any other load failure get different log messages, but both
				// fall back to the programmatic defaults below.
				if (e.getCause() instanceof FileNotFoundException) {
					log.info("Unable to load ScriptLauncherImpl cache config file '" + e.getCause().getMessage() + "': setting the default values programmatically");
				} else {
					log.info("Unable to initialize ScriptLauncherImpl cache from a config file : setting the default values programmatically");
				}
				
				//cache default configuration
				CacheConfiguration defaultCacheConfig = new CacheConfiguration();
				// Defaults: at most 20 contexts in memory, each dropped after 600 s idle or 600 s
				// total, least recently used evicted first, nothing written to disk.
				defaultCacheConfig.setMaxElementsInMemory(20);
				defaultCacheConfig.setEternal(false);
				defaultCacheConfig.setTimeToIdleSeconds(600);
				defaultCacheConfig.setTimeToLiveSeconds(600);
				defaultCacheConfig.setMemoryStoreEvictionPolicy("LRU");
				defaultCacheConfig.setOverflowToDisk(false);
				
				Configuration config = new Configuration();
				config.setName("scriptLauncherCacheManager");
				config.setDefaultCacheConfiguration(defaultCacheConfig);
				
				cacheManager = new CacheManager(config);
			}
			
			// A config file may omit the contexts cache, so it is created here from the manager's
			// default cache settings.
			if (cacheManager.getCache(SCRIPTLAUNCHER_CACHE_NAME_CONTEXTS) == null)
				cacheManager.addCache(SCRIPTLAUNCHER_CACHE_NAME_CONTEXTS);
			
		    //statistiques
			try {
				// Uses the first registered MBean server; if none exists, next() throws and the
				// catch below only logs at debug level.
				MBeanServer mBeanServer = MBeanServerFactory.findMBeanServer(null).iterator().next();
				// The four flags register the cache manager, its caches, their configurations and
				// their statistics.
				ManagementService.registerMBeans(cacheManager, mBeanServer, true, true, true, true);
			}
			catch (Exception e) {
				log.debug("ScriptLauncherImpl() --> Unable to register ehcache 'statistics' MBean");
			}
		}
		catch (Exception e2) {
			log.error("Unable to initialize ScriptLauncherImpl cache", e2);
		}
	}
	
	
	
	public void setLoggingService(ILoggingService loggingService) {
		this.loggingService = loggingService;
	}


	public Cache getContextCache() {
		// Looked up by name on every call, so each caller sees the cache the manager holds at that
		// moment.
		return cacheManager.getCache(SCRIPTLAUNCHER_CACHE_NAME_CONTEXTS);
	}


    /**
     * Fetches or creates the caller's cached context, wraps the script in a ScriptUnit and blocks
     * until that context's thread has run it. A script error stored in the unit is rethrown as
     * DunesServerException.
     */
    public ScriptProperty[] executeScript(IUserToken owner, String script, ScriptProperty[] args, String[] desiredValues) throws DunesServerException
	{
		log.debug("Start executing script content (ScriptLauncherImpl)");
		Element cacheElement = null;
		try {
			// May throw before assignment, leaving cacheElement null, hence the null checks in the
			// catch blocks.
			cacheElement = getOrCreateContext(owner);

			ScriptUnitContext context = (ScriptUnitContext)cacheElement.getObjectValue();
			ScriptUnit unit = new ScriptUnit(owner, script, args, desiredValues);
			context.executeSynchronousUnit(unit);
			if (unit.hasError())
				throw new DunesServerException(unit.getErrorMessage());
			return unit.getOutputs();

		} catch (DunesServerException e) {
			// Evicting the context after a failure means the user's next call starts from a new
			// scripting state.
			if (cacheElement != null) {
				getContextCache().remove(cacheElement.getObjectKey());
			}
			throw e;
		} catch (InterruptedException e1) {
			if (cacheElement != null) {
				getContextCache().remove(cacheElement.getObjectKey());
			}
			// The interrupt becomes a DunesServerException and the original InterruptedException
			// is dropped.
			throw new DunesServerException("Execution interrupted");
		} finally {
			log.debug("End   excecuting script content (ScriptLauncherImpl)");
		}
	}
    
    /**
     * Same flow as the token-only overload, except that a client factory is used when a new
     * context must be built. Lookup is by token alone, so an already cached context keeps the
     * factory it was created with.
     */
    public ScriptProperty[] executeScript(IVSOFactory factory, IUserToken owner, String script, ScriptProperty[] args, String[] desiredValues) throws DunesServerException
	{
		log.debug("Start executing script content (ScriptLauncherImpl)");
		Element cacheElement = null;
		try {
		    if (factory instanceof IVSOFactoryClient)
		        cacheElement = getOrCreateContext((IVSOFactoryClient)factory, owner);
		    else
			    cacheElement = getOrCreateContext(owner);

			ScriptUnitContext context = (ScriptUnitContext)cacheElement.getObjectValue();
			ScriptUnit unit = new ScriptUnit(owner, script, args, desiredValues);
			context.executeSynchronousUnit(unit);
			if (unit.hasError())
				throw new DunesServerException(unit.getErrorMessage());
			return unit.getOutputs();

		} catch (DunesServerException e) {
			if (cacheElement != null) {
				getContextCache().remove(cacheElement.getObjectKey());
			}
			throw e;
		} catch (InterruptedException e1) {
			if (cacheElement != null) {
				getContextCache().remove(cacheElement.getObjectKey());
			}
			throw new DunesServerException("Execution interrupted");
		} finally {
			log.debug("End   excecuting script content (ScriptLauncherImpl)");
		}
	}
	
	
	/**
	 * Runs one action: the script is wrapped as a function named functionName and its result is
	 * exported through desiredValues. It uses the same per-user cached context and the same
	 * eviction on error or interrupt as executeScript.
	 */
	@Override
	public ScriptProperty[] executeFunction(IUserToken owner, String script, ScriptProperty[] args, String[] desiredValues, String functionName, String actionFullName, String scriptModuleId) throws DunesServerException {
		log.debug("Start action (ScriptLauncherImpl) '" + actionFullName + "'");
		Element cacheElement = null;
		try {
			cacheElement = getOrCreateContext(owner);

			ScriptUnitContext context = (ScriptUnitContext)cacheElement.getObjectValue();
			if (scriptModuleId != null) {
				// The identifier only names the thread and scripting object when the context next
				// starts, because a running context has already used it.
				context.setIdentifier(scriptModuleId); // each scriptModule executes in the same context
			}
			ScriptUnit unit = new ScriptUnit(owner, script, args, desiredValues, functionName, actionFullName);
			context.executeSynchronousUnit(unit);
			if (unit.hasError())
				throw new DunesServerException(unit.getErrorMessage());
			return unit.getOutputs();

		} catch (DunesServerException e) {
			if (cacheElement != null) {
				getContextCache().remove(cacheElement.getObjectKey());
			}
			throw e;
		} catch (InterruptedException e1) {
			if (cacheElement != null) {
				getContextCache().remove(cacheElement.getObjectKey());
			}
			throw new DunesServerException("Execution interrupted");
		} finally {
			log.debug("End   action (ScriptLauncherImpl) '" + actionFullName + "'");
		}
	}


	
	/**
	 * Run a function.
	 * @param factory The client factory
	 * @param owner The user which calls the action
	 * @param script the final action script to run
	 * @param args the parameters to import
	 * @param desiredValues the names of parameters to export
	 * @param functionName name of the entry point
	 * @param actionFullName name of the action
	 * @return the exported parameters
	 * @throws DunesServerException
	 */
	public ScriptProperty[] executeFunction(VSOFactoryWebClient factory, IUserToken owner, String script, ScriptProperty[] args, String[] desiredValues, String functionName, String actionFullName) throws DunesServerException {
		// Bypasses the cache: each call builds its own context, which executeSynchronousUnit
		// starts and which stops itself after its idle timeout. Failures need no eviction for that
		// reason.
		log.debug("Start action (ScriptLauncherImpl) '" + actionFullName + "'");
		ScriptUnitContext context = new ScriptUnitContext(owner, script, factory, loggingService);
		// Replaces the identifier given to the constructor (the script text) before the thread
		// starts, so the thread is named after the function.
		context.setIdentifier(functionName);
		ScriptUnit unit = new ScriptUnit(owner, script, args, desiredValues, functionName, actionFullName);
		try {
			context.executeSynchronousUnit(unit);
			if (unit.hasError())
				throw new DunesServerException(unit.getErrorMessage());
			return unit.getOutputs();

		} catch (InterruptedException e1) {
			throw new DunesServerException("Execution interrupted");
		} finally {
			log.debug("End   action (ScriptLauncherImpl) '" + actionFullName + "'");
		}

	}


	

	/**
	 * Synchronizing on the cache keeps two concurrent calls for the same token from each building
	 * and starting a context. getKeysWithExpiryCheck drops expired entries, so an idle-expired
	 * context is never returned.
	 */
	private Element getOrCreateContext(IUserToken userToken) throws DunesServerException
	{
		Cache contextCache = getContextCache();
		synchronized (contextCache) {
			List<IUserToken> keys = contextCache.getKeysWithExpiryCheck();
			for (IUserToken key : keys) {
				if (key.equals(userToken)) {
					return contextCache.get(key);
				}
			}

			// The principal becomes the context identifier; a null principal gives "null".
			ScriptUnitContext context = new ScriptUnitContext(userToken, String.valueOf(userToken.getPrincipal()), loggingService);
			// Started before it is cached, so a cached context already has its worker thread
			// running.
			context.startContext();
			
			Element cacheElement = new Element(userToken, context);
			contextCache.put(cacheElement);
			
			return cacheElement;
		}
	}
	
	
    /**
     * Get an existing ScriptUnitContext from cache or creates it.
     * @param factory
     * @param userToken
     * @return the context
     * @throws DunesServerException
     */
	private Element getOrCreateContext(IVSOFactoryClient factory, IUserToken userToken) throws DunesServerException
    {
        Cache contextCache = getContextCache();
        synchronized (contextCache) {
            List<IUserToken> keys = contextCache.getKeysWithExpiryCheck();
            for (IUserToken key : keys) {
                if (key.equals(userToken)) {
                    return contextCache.get(key);
                }
            }

            // Same as the token-only variant, but the new context uses the given client factory
            // instead of looking up a shared one.
            ScriptUnitContext context = new ScriptUnitContext(userToken, String.valueOf(userToken.getPrincipal()), factory, loggingService);
            context.startContext();

            Element cacheElement = new Element(userToken, context);
            contextCache.put(cacheElement);

            return cacheElement;
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // sets the class to call Ognl REST action call queries
        if (System.getProperty("ch.dunes.scripting.ognl-action-call.class") == null) {
            System.setProperty("ch.dunes.scripting.ognl-action-call.class", DunesActionCall_ognlServer.class.getName());
            log.debug("Setting ch.dunes.scripting.ognl-action-call.class=" + System.getProperty("ch.dunes.scripting.ognl-action-call.class"));
        }
    }


}
