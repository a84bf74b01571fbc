/*
 * Exposes a ModulesFactory through the IScriptingSDK interface, so callers reach the plug-in
 * modules through one Spring bean. afterPropertiesSet builds all the state. It connects a local
 * publisher on the SDK notification topic and creates the event publisher. It then passes both,
 * with the security, notification and optional SSO services, to a new factory, loads that factory
 * and registers it as a mapper in the shared script definitions. Nearly every interface method
 * then forwards straight to that factory, so they depend on initialization having run and must not
 * be used after destroy, which unloads the factory and sets it to null.
 */
package ch.dunes.vso.sdk.mbean;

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
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.webview.WebviewComponentsLibrary;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.ModulesFactory;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.api.query.QuerySpec;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.services.ISsoRuntimeService;
import com.vmware.o11n.service.sdk.IScriptingSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/*
 * The interface to external SDK modules. This provides a simple interface to
 * the open type factory.
 */

public class ScriptingSDK implements IScriptingSDK, InitializingBean, DisposableBean
{
	private final static Logger log = LoggerFactory.getLogger(ScriptingSDK.class);

	// Root path handed to the module factory.
	private String m_rootPath;

	// SDK module factory.
	private transient ModulesFactory modulFactory;

	// Event publisher.
	private transient ScriptingSDKEventPublisher eventPublisher;
	
	// Notification publisher.
	private transient LocalPublisher sdkNotificationPublisher;
	
	@Autowired
	private VcoSecurityService securityService;
	
	@Autowired 
	private IPolicyNotificationCenter notificationCenter; 
	
	/**
	 * Optional dependency: when no ISsoRuntimeService bean exists this stays null and is passed to
	 * the ModulesFactory as null.
	 */
	@Autowired(required = false)
	private ISsoRuntimeService ssoRuntimeService; 
	
	// SDK notification publisher handling
	protected void connectSDKNotificationSender() 
	{
		// Must run before the ModulesFactory is built, because the factory receives this publisher
		// in its constructor.
		sdkNotificationPublisher = new LocalPublisher("SDKNotificationTopic", false);
		sdkNotificationPublisher.connect();
	}

	protected void disconnectSDKNotificationSender() 
	{
		// Expects connectSDKNotificationSender to have run; clearing the field afterwards leaves
		// the bean with no reference to the disconnected publisher.
		sdkNotificationPublisher.disconnect();
		sdkNotificationPublisher = null;
	}

	public String getRootPath() 
	{
		return m_rootPath;
	}

	/**
	 * Only read in afterPropertiesSet, so it must be set before that call; changing it later does
	 * not affect the factory already loaded.
	 */
	public void setRootPath(String value) 
	{
		m_rootPath = value;
	}

	// IScriptingSDK
	
	/**
	 * Standard finder indirectly calling all sub modules
	 * you should only use this type of find if there is no
	 * filtering involved otherwise use the QuerySpec variant
	 */
	public DunesQueryResult find(String sessionID, String type, String query, ConvertorContext context) 
			throws SDKNoSuchTypeException, SDKFinderException 
	{
		return modulFactory.find(sessionID, type, query, context);
	}

	/**
	 * Standard finder for a single id
	 */
	public Object findForId(String sessionID, String type, String id, ConvertorContext context) 
			throws SDKNoSuchTypeException, SDKFinderException 
	{
		return modulFactory.findForId(sessionID, type, id, context);
	}

	/**
	 * Standard relation finder
	 */
	@SuppressWarnings("rawtypes")
	public List findRelation(String sessionID, String parentType, String parentId, String relation, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException 
	{
		return modulFactory.findRelation(sessionID, parentType, parentId, relation, context);
	}

	/**
	 * Standard relation checking - returns whether a child exists on that relation,
	 * or the unknown value if the module gives no answer
	 */
	public int hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation) 
			throws SDKNoSuchTypeException, SDKFinderException 
	{
		// A null answer from the factory becomes HasChildrenResult.Unknown, so callers always get
		// an int code.
		HasChildrenResult ret = modulFactory.hasChildrenInRelation(sessionID, parentType, parentId, relation);
		if(ret != null)
		{
			return ret.getValue();
		}
		return HasChildrenResult.Unknown.getValue();  
	}

	/**
	 * Getting available types
	 */
	public String[] getAvailableTypes() 
	{
		return modulFactory.getAvailableTypes();
	}

	/**
	 * Gets all attributes for a type
	 */
	public FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException {
		return modulFactory.getAttributesForType(type);
	}

	/**
	 * Gets all relations for a type
	 */
	public SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException 
	{
		return modulFactory.getRelationsForType(type);
	}

	/**
	 * Getting all events for a type
	 */
	public FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException 
	{
		return modulFactory.getEventsForType(type);
	}

	/*
	 * Attempts to return an image for a type
	 */
	public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException 
	{
		return modulFactory.getImageDataForType(type);
	}

	/*
	 * Get all modules information
	 */
	public ModuleInfo[] getAllModuleInfo() 
	{
		return modulFactory.getAllModuleInfo();
	}

	/*
	 * Has active session
	 */
	public boolean hasActiveSession(String sessionId) 
	{
		return modulFactory.hasActiveSession(sessionId);
	}

	/*
	 * Create a new session
	 */
	public void createSDKSession(String sessionID, IUserToken user) throws DunesServerException 
	{
		modulFactory.createSDKSession(sessionID, user);
	}

	/*
	 * Destroy an existing session
	 */
	public void destroySDKSession(String sessionID) throws DunesServerException 
	{
		modulFactory.destroySDKSession(sessionID);
	}

	/*
	 * Add a uri for watching (used for any type of watcher)
	 */
	public void addWatchedUri(URI uri) throws DunesServerException 
	{
		modulFactory.addWatchedUri(uri);
	}

	/*
	 * Removes a uri from watching (used for any type of watcher)
	 */
	public void removeWatchedUri(URI uri) throws DunesServerException 
	{
		modulFactory.removeWatchedUri(uri);
	}

	/*
	 * Executes a command on a registered module
	 */
	public void executePluginCommand(String sessionID, String moduleName, String cmd)
			throws SDKModuleExecuteCommandException 
	{
		modulFactory.executePluginCommand(sessionID, moduleName, cmd);
	}

	/**
	 * The module can use this method when it is enabled to store the license information 
	 * for the module. Can be reused at any time
	 * @deprecated
	 */
	@Deprecated
	public void registerPluginLicenses(String moduleName, PluginLicense[] licenses)
			throws SDKModuleLicenseException 
	{
		modulFactory.registerPluginLicenses(moduleName, licenses);
	}

	public void invalidateSDKObject(String sessionID, String type, String id)
			throws SDKNoSuchTypeException, SDKFinderException {
		modulFactory.invalidateSDKObject(sessionID, type, id);
	}

	public void invalidateSDKPlugin(String sessionID, String plugin)
			throws SDKNoSuchTypeException, SDKFinderException {
		modulFactory.invalidateSDKPlugin(sessionID, plugin);
	}

	@Override
	public void performPluginServerInstallation(IVSOFactoryClient factory) throws DunesServerException
	{
		try
		{
			//Catches inherited Exceptions
			modulFactory.performPluginServerInstallation(factory);
		} 
		catch(Exception ex){
			// Any exception from the factory, checked or unchecked, is rethrown as
			// DunesServerException whose message includes the original message text.
			throw new DunesServerException("Unable to perform plug-in installation, reason : " + ex.getMessage());
		} 
		finally
		{
			// Logged on both outcomes, including while the exception above is being thrown.
			log.info("Sending started event, after all plug-ins are installed");
		}
	}
	
	public WebviewComponentsLibrary[] getWebviewComponentsLibraries()
	{
		ArrayList<WebviewComponentsLibrary> libraries = new ArrayList<WebviewComponentsLibrary>();

		// Walks the module names and looks each description up again by name. Modules without a
		// webview library are skipped, so three modules of which one has none give an array of
		// two, in key iteration order.
		Iterator<String> iter = modulFactory.getModules().keySet().iterator();
		while( iter.hasNext() )
		{
			String moduleName = iter.next();
			SDKModuleDescription moduleDescription = modulFactory.getModules().get( moduleName );

			WebviewComponentsLibrary library = moduleDescription.getWebviewComponentLibrary();
			if( library != null )
			{
				libraries.add( library );
			}
		}

		// Copies the list into an array of exactly its size; with no libraries the result is an
		// empty array, not null.
		WebviewComponentsLibrary[] response = new WebviewComponentsLibrary[libraries.size()];
		for( int i = 0; i < libraries.size(); i ++ )
		{
			response[i] = libraries.get( i );
		}
		return( response );
	}


	public List<FinderResult> convertToFinderResults(List source) throws SDKFinderException 
	{
		return modulFactory.convertToFinderResults(source);
	}

	public FinderResult convertToFinderResult(Object any) throws SDKFinderException 
	{
		return modulFactory.convertToFinderResult(any);
	}

	@Override
	public void addWatcher(PluginWatcher watcher) 
	{
		modulFactory .addWatcher(watcher);
	}

	@Override
	public void removeWatcher(PluginWatcher watcher) 
	{
		modulFactory.removeWatcher(watcher);
	}
    
	@Override
	public void destroy() throws Exception 
	{
		// Teardown runs opposite to afterPropertiesSet. The factory leaves the shared definitions
		// before it is unloaded, and the notification publisher is disconnected last because the
		// factory was built with it.
		Definitions.getSharedDefinition().removeMapper(modulFactory);
		modulFactory.unload();
		// From here on the forwarding methods cannot be used until afterPropertiesSet builds a new
		// factory.
		modulFactory = null;
		disconnectSDKNotificationSender();
		
	}
	
	@Override
	public void afterPropertiesSet() throws Exception 
	{
		// Connect first: the ModulesFactory constructor below is handed sdkNotificationPublisher.
		connectSDKNotificationSender();
		
		eventPublisher = new ScriptingSDKEventPublisher(notificationCenter);
		modulFactory = new ModulesFactory(m_rootPath, sdkNotificationPublisher, eventPublisher, securityService, notificationCenter, ssoRuntimeService);
		// The factory is loaded before it is added as a mapper, and loadMappers runs only after
		// the mapper is added, so the newly added mapper takes part in that load.
		modulFactory.load();
		
		Definitions.getSharedDefinition().addMapper(modulFactory);
		Definitions.getSharedDefinition().loadMappers();
		
		// Register the SDK type descriptions
		modulFactory.registerSDKTypeDesciption();
	}

	// QuerySpec support
	@Override
	public DunesQueryResult find(String sessionID, String type, String query, QuerySpec qs, ConvertorContext context)
			throws SDKNoSuchTypeException, SDKFinderException 
	{
		return  modulFactory.find(sessionID, type, query, qs, context);
	}
	
	@Override
	public Object findForId(String sessionID, String type, String id, QuerySpec qs, ConvertorContext context)
			throws SDKNoSuchTypeException, SDKFinderException 
	{
		return  modulFactory.findForId(sessionID, type, id, qs, context);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List findRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs, ConvertorContext context)
			throws SDKNoSuchTypeException, SDKFinderException 
	{
		return modulFactory.findRelation(sessionID, parentType, parentId, relation, qs, context);
	}

	/**
	 * Applies the same null-to-Unknown mapping as the overload without QuerySpec.
	 */
	@Override
	public int hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs)
			throws SDKNoSuchTypeException, SDKFinderException 
	{
		HasChildrenResult ret = modulFactory.hasChildrenInRelation(sessionID, parentType, parentId, relation, qs);
		if(ret != null)
		{
			return ret.getValue();
		}
		return HasChildrenResult.Unknown.getValue();  
	}
		
		
	@Override
	public boolean hasQuerySupport(String sessionID, String moduleName) 
	{
		// The answer depends on both the session and the module name, and is decided entirely by
		// the factory.
		return modulFactory.hasQuerySupport(sessionID, moduleName);
	}
	
    
}
