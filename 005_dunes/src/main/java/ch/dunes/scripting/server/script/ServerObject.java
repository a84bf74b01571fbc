/*
 * Exposes server operations to Rhino scripts as a single host object whose JavaScript class name
 * is "Server". Each script-facing method turns its arguments into Java objects and hands the work
 * to the IVSOFactoryClient given at construction. It then wraps the result with
 * Definitions.newScriptableObject, so scripts get scriptable objects or arrays rather than raw
 * Java values. Most checked and runtime failures are turned into EvaluatorException, so scripts
 * see them as JavaScript errors. The four fields are set once in the constructor and shared by
 * every call. The same client supplies the running user for log events, access-right changes,
 * credentials and LDAP lookups.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.array.ArrayUtil;
import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.log.IgnoredException;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapHelper;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationElementHelper;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContentHolder;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.PolicyTemplateCategoryHelper;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.model.resource.ResourceElementHelper;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.tagging.SearchScope;
import ch.dunes.model.tagging.TagInstance;
import ch.dunes.model.tagging.TagObjectCommand;
import ch.dunes.model.tagging.TagQuery;
import ch.dunes.model.tagging.UntagObjectCommand;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowCategoryHelper;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.query.QueryTelkel;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.scripting.jsmodel.JSConfigurationElementCategory;
import ch.dunes.scripting.jsmodel.JSCredential;
import ch.dunes.scripting.jsmodel.JSLdapGroup;
import ch.dunes.scripting.jsmodel.JSLdapUser;
import ch.dunes.scripting.jsmodel.JSPackage;
import ch.dunes.scripting.jsmodel.JSPolicyTemplateCategory;
import ch.dunes.scripting.jsmodel.JSResourceElementCategory;
import ch.dunes.scripting.jsmodel.JSSDKModuleDescription;
import ch.dunes.scripting.jsmodel.JSSDKTypeDescription;
import ch.dunes.scripting.jsmodel.JSWorkflowCategory;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.FileHandlerAccessRights;
import ch.dunes.util.security.FileHandlerAccessRightsFactory;

import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sun.security.x509.X500Name;

/**
 * Rhino finds the script-callable methods by the names registered in the constructor, so renaming
 * a public method here also means renaming its entry in that list.
 */
public class ServerObject extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Client that nearly every method calls; its VSOUser also gives the display name written into
	 * log events and the admin flag.
	 */
	private IVSOFactoryClient factory = null;
	/**
	 * Written as the last argument of every log event inserted by generateSeverLog, next to the
	 * origin URI and the user name.
	 */
	private String identifier = null;
	/**
	 * May be null; log events then carry a null URI instead of its string form.
	 */
	private URI originUri = null;
	/**
	 * Receives the rows written by log, warn and error; any failure in it is swallowed inside
	 * generateSeverLog.
	 */
	private ILoggingService logService = null;

	/**
	 * Returned by getClassName; it is a mutable static, so changing it alters the class name
	 * reported by every instance.
	 */
	public static String SERVER_JS_NAME = "Server";

	protected static Logger log = LoggerFactory.getLogger(ServerObject.class);

	public ServerObject(IVSOFactoryClient f, ILoggingService logService, Scriptable parent, String id, URI originUri) {
		super();
		this.identifier = id;
		this.factory = f;
		this.originUri = originUri;
		this.logService = logService;
		
		// Attaches this object to the caller's scope before any function properties are defined on
		// it.
		setParentScope(parent);
		
		// Each name must match a public method of ServerObject: defineFunctionProperties looks the
		// name up by reflection on ServerObject.class, and Rhino rejects a name for which it finds
		// no method.
		String [] functions = new String[] {"toUri", "fromUri", 
				"log", "warn", "error", 
				"getRunningUser", "getWorkflowWithId", 
				"findAllForType", "findForType", "getAllPluginTypes", "getAllNamesForType", 
				"getAllDisplayNamesForType", "getAllDescriptionsForType", "getCredential", 
				"searchLdapGroups", "searchLdapUsers", "getCurrentLdapUser", 
				"getAllWorkflowCategories", "getAllModules", "getAllPolicyTemplateCategories", 
				"getAllPluginInfo", "getPluginTypeInfo", 
				"isValidLdapCredential", 
				"removeAllCustomPropertiesForType", "removeAllCustomPropertiesForObject", "getObjectsWithCustomPropertyKey", "getObjectsURIWithCustomPropertyKey", "getCustomPropertyKeys", "removeCustomProperty", "getCustomProperty", "setCustomProperty",
				"query", "getLdapElement", 
				"fromStringRepresentation", "toStringRepresentation", 
				"getAllConfigurationElementCategories", "getAllResourceElementCategories", 
				"getAllWebViews", 
				"getAuthorizationElementForName", "createAuthorizationElement", "removeAuthorizationElement", "getAuthorizationElementsForLdapElement",
				"createResourceElement", "removeResourceElement",
				"setAccessRights", "removeAccessRights",
				"getSignatureOwner", "getSignatureFingerPrint",
				"getWorkflowCategoryWithPath", "getConfigurationElementCategoryWithPath", "getResourceElementCategoryWithPath", "getPolicyTemplateCategoryWithPath", "getPackageWithName",
				"fetchLogEvents", "isCurrentUserAdmin",
				"tag", "tagGlobally", "untag", "untagGlobally", "queryByTags", "findTagsInUse", "findTagsForObject", "findGlobalTagsForObject", "getWorkflowTokenState"};
		// DONTENUM keeps these functions out of for..in enumeration of the Server object while
		// leaving them callable.
		defineFunctionProperties(functions, ServerObject.class, ScriptableObject.DONTENUM);
	}

	@Override
	public String getClassName() {
		return SERVER_JS_NAME;
	}

	/**
	 * Generate server log
	 * 
	 * @param priority
	 * @param shortDescr
	 * @param longDescr
	 */
	private void generateSeverLog(int priority, String shortDescr, String longDescr) {
		// Priority 0, 1 or 2 comes from log, warn or error respectively; the text is stored as
		// given.
		log.debug("--Generating Event in Database !");
		// Rhino turns an undefined script argument into the string "undefined" when it binds a
		// String parameter, so that literal is treated the same as null and stored as empty text.
		if (shortDescr == null || "undefined".equals(shortDescr)) {
			shortDescr = "";
		}
		if (longDescr == null || "undefined".equals(longDescr)) {
			longDescr = "";
		}
		// Any failure, including one from getVSOUser or the logging service, is only printed to
		// stderr, so a logging call never raises an error into the script.
		try {
			// The display name is read on every call rather than cached, so it reflects the
			// factory's current user.
			String uName = factory.getVSOUser().getDisplayName();
			String uri = null;
			if (originUri != null) {
				uri = originUri.toString();
			}

			logService.insertLogEvent(priority, shortDescr, longDescr, uri, uName, identifier);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Generate a new log event in database.
	 * 
	 * @param text
	 * @param info
	 */
	public void log(String text, String info) {
		generateSeverLog(0, text, info);
	}

	/**
	 * Generate a new warn event in database.
	 * 
	 * @param text
	 * @param info
	 */
	public void warn(String text, String info) {
		generateSeverLog(1, text, info);
	}

	/**
	 * Generate a new error event in database.
	 * 
	 * @param text
	 * @param info
	 */
	public void error(String text, String info) {
		generateSeverLog(2, text, info);
	}

	/**
	 * Internal method for XML file reading.
	 * 
	 * @param filePath
	 * @return
	 * @throws EvaluatorException
	 */
	private Element readXmlDocumentElementFromFile(String filePath) throws EvaluatorException {
		// Parses the file at filePath as namespace-aware XML and returns the root element; each
		// parser or I/O failure becomes an EvaluatorException with a message naming the cause.
		Document doc = null;
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br = new BufferedReader(fr);
			DocumentBuilder builder = null;

			// This local DocumentBuilderFactory shadows the field named factory for the rest of
			// the try block.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// These two features stop the parser from resolving external general and parameter
			// entities while it reads the document.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new InputSource(br));
		}
		catch (FileNotFoundException e) {
			// A missing file gets its own message naming the path; other read errors fall through
			// to the IOException branch below.
			throw new EvaluatorException("XML File not found : " + filePath);
		}
		catch (FactoryConfigurationError e) {
			IgnoredException.ignore("Chained exception", e);
			throw new EvaluatorException("No XML Parser found");
		}
		catch (ParserConfigurationException e) {
			String mess = e.getMessage();
			throw new EvaluatorException("Xml Parser Configuration Error : " + mess);

		}
		catch (SAXException e) {
			String mess = e.getMessage();
			throw new EvaluatorException("Xml Parsing error '" + mess);
		}
		catch (IOException e) {
			String mess = e.getMessage();
			throw new EvaluatorException("Error while reading file '" + filePath + "' , reason : " + mess);
		}
		// doc is only reached after a successful parse, because every failure path above throws.
		return doc.getDocumentElement();

	}

	/**
	 * Internal method for XML content reading.
	 * 
	 * @param xmlContent
	 * @return
	 * @throws EvaluatorException
	 */
	private Element readXmlDocumentElementFromContent(String xmlContent) throws EvaluatorException {
		// Same parsing steps and entity settings as the file variant, but reads the XML from an
		// in-memory string, so there is no file-not-found case.
		Document doc = null;
		try {
			java.io.Reader br = new StringReader(xmlContent);
			DocumentBuilder builder = null;

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new InputSource(br));
		}
		catch (FactoryConfigurationError e) {
			IgnoredException.ignore("Chained exception", e);
			throw new EvaluatorException("No XML Parser found");
		}
		catch (ParserConfigurationException e) {
			String mess = e.getMessage();
			throw new EvaluatorException("Xml Parser Configuration Error : " + mess);

		}
		catch (SAXException e) {
			String mess = e.getMessage();
			throw new EvaluatorException("Xml Parsing error '" + mess);
		}
		catch (IOException e) {
			String mess = e.getMessage();
			// A StringReader normally produces no I/O error, but the parser's IOException still
			// has to be handled here.
			throw new EvaluatorException("Error while reading xml content, reason : " + mess);
		}
		return doc.getDocumentElement();

	}

	/**
	 * Return a valid URI string for a given object
	 * 
	 * @param obj
	 * @return
	 * @throws EvaluatorException
	 *             If no URI fo object
	 */
	public String toUri(Object obj) {
		// Builds the URI string through the shared TypeConverter: the best matching type is chosen
		// for the Java object, and the converter writes the object's string form into a buffer
		// under that type.
		try {
			Object dbObject = obj;
			// Scripts usually pass Rhino wrappers; unwrapping gives the Java object that the
			// converter knows how to match.
			if (obj instanceof Wrapper) {
				dbObject = ((Wrapper) obj).unwrap();
			}

			String type = TypeConverter.getSharedConverter().getBestMatchingTypeForObject(dbObject);
			
			StringBuffer buff = new StringBuffer();
			TypeConverter.getSharedConverter().toString(buff, type, dbObject, new ConvertorContext());
			
			String uri =  buff.toString();
			
			// The parsed URI is thrown away; the call only checks that the converter's output is a
			// well-formed URI, so that a plain non-URI string form is reported as "No URI format
			// available".
			new URI(uri);
			return uri;
		}
		catch (ConvertorException e) {
			log.debug("toUri()", e);
			throw new EvaluatorException("Cannot convert to URI : " + e.getMessage());
		}
		catch (UnsupportedTypeException e) {
			log.debug("toUri()", e);
			throw new EvaluatorException("Unsupported type : " + e.getMessage());
		}
		catch (MalformedURIException e) {
			log.debug("toUri()", e);
			throw new EvaluatorException("No URI format available for this object");
		}

	}

	/**
	 * Returns the object that matches a given DUNES uri
	 * 
	 * @param uri
	 *            A not null DUNES URI string
	 * @return The corresponding object, possibly null if none
	 * @throws EvaluatorException
	 */
	public Object fromUri(String uri) {
		// Inverse of toUri: the object name taken from the parsed URI selects the converter type,
		// and the converter rebuilds the object from the full string using the factory.
		try {
			URI dunesUri = new URI(uri);

			Object ret = TypeConverter.getSharedConverter().toObject(dunesUri.getDunesObjectName(), uri, factory);
			// The result is wrapped for the script; a converter that finds nothing leaves ret
			// null, which is passed on as is.
			return Definitions.newScriptableObject(this, ret);
		}
		catch (UnsupportedTypeException e) {
			log.debug("fromUri()", e);
			throw new EvaluatorException("Unsupported type error : " + e.getMessage());
		}
		catch (ConvertorException e) {
			log.debug("fromUri()", e);
			throw new EvaluatorException("Convertor error : " + e.getMessage());
		}
		catch (MalformedURIException e) {
			log.debug("fromUri()", e);
			throw new EvaluatorException("Malformed URI : " + e.getMessage());
		}
	}

	/**
	 * Get the display name of the current running user.
	 * 
	 * @return
	 */
	public String getRunningUser() {
		// Reads the name from the factory's user on every call, so it follows any change of that
		// user.
		return factory.getVSOUser().getDisplayName();
	}

	/**
	 * Defered to the VSOFactory client object
	 * 
	 * @param id
	 *            The workflow id (uuid)
	 * @return The corresponding workflow, or null if none
	 */
	public Object getWorkflowWithId(String id) {
		// Remote and server failures get distinct message prefixes so scripts can tell a transport
		// error from a server-side one.
		Workflow wf = null;
		try {
			wf = factory.getWorkflowForId(id);
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
		// A missing workflow comes back as JavaScript null instead of a wrapped null.
		if (wf != null) {
			return Definitions.newScriptableObject(this, wf);
		}

		return null;
	}

	/**
	 * Return all instances for a given type. Types containing ':' are
	 * delegated to the SDKFinder, otherwise the server is queried, filtered by
	 * 'query' if it is supplied.
	 * 
	 * @param type
	 *            The type
	 * @param query
	 *            The query expression
	 * @return
	 */
	public Object findAllForType(String type, Object query) {
		// The type name chooses the path. "VC:VirtualMachine" contains ':' and goes to the plugin
		// finder with the query text or null. "Workflow" with a query is parsed as a QueryTelkel
		// expression. "Workflow" without a query lists every instance.
		try {
			DunesQueryResult result = null;

			if (type.indexOf(':') != -1) { // SDKFinder delegation
				// null and Undefined both mean "no filter", so the plugin finder gets null instead
				// of the text "undefined".
				result = factory.find(type, (query != null && !(query instanceof Undefined)) ? query.toString() : null, ConvertorContext.SERVER_CONTEXT);
			}
			else {
				if (query != null && !(query instanceof Undefined)) { // DUNES finder delegation
					String queryValue = null;
					
					queryValue = query.toString();
					result = factory.findForQuery(type, new DunesQuery((queryValue != null)?new QueryTelkel(queryValue):null));
				}
				else { // All
					// A null collection from findAll becomes an empty Vector, and its size becomes
					// the total count of the result.
					Collection ret = factory.findAll(type);
					if (ret == null) {
						ret = new Vector();
					}

					result = new DunesQueryResult(new Vector(ret), ret.size());
				}
			}

			// A null result or null element list gives an empty script array instead of null.
			List results = null;
			if (result != null && result.getElements() != null) {
				results = result.getElements();
			}
			else {
				results = new Vector();
			}

			return Definitions.newScriptableObject(this, results.toArray());
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
		catch (SDKNoSuchTypeException e) {
			throw new EvaluatorException("No such type : " + type);
		}
		catch (SDKFinderException e) {
			throw new EvaluatorException("Unable to find all, reason : " + e.getMessage());
		}
		catch (Exception e) {
			throw new EvaluatorException("Unable to find all, reason : " + e.getMessage());
		}
	}

	/**
	 * Returns the type instance that matches a given identifier. Types
	 * containing ':' are delegated to the SDKFinder, otherwise the server is
	 * queried.
	 * 
	 * @param type
	 *            The type
	 * @param id
	 *            The identifier as a string
	 * @return
	 */
	public Object findForType(String type, String id) {
		// ':' in the type sends the lookup to the plugin finder by id. Other types run an equality
		// query on the "id" attribute, and the first element is taken when the total count is
		// positive.
		try {
			Object result = null;

			if (type.indexOf(':') != -1) { // SDKFinder delegation
				result = factory.findForId(type, id, ConvertorContext.SERVER_CONTEXT);
			}
			else { // Server find
				DunesQuery query = new DunesQuery(new QueryExpressionEqual("id", id));
				DunesQueryResult ret = factory.findForQuery(type, query);
				if (ret != null && ret.getTotalCount() > 0) {
					result = ret.getElements().get(0);
				}
			}

			// result stays null when nothing matched and is handed as is to
			// Definitions.newScriptableObject.
			return Definitions.newScriptableObject(this, result);
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
		catch (SDKNoSuchTypeException e) {
			throw new EvaluatorException("No such type : " + type);
		}
		catch (SDKFinderException e) {
			throw new EvaluatorException("Unable to find : " + e.getMessage());
		}
		catch (Exception e) {
			throw new EvaluatorException("Unable to find for type, reason : " + e.getMessage());
		}
	}

	/**
	 * Returns all available plugin types.
	 * 
	 * @return
	 */
	public Object getAllPluginTypes() {
		try {
			// Returns whatever type names the factory reports, wrapped as a script array.
			String[] results = factory.getAvailableTypes();

			return Definitions.newScriptableObject(this, results);
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
	}

	/**
	 * Returns a list of all attribute ( name ) for a given type.
	 * 
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Object getAllNamesForType(String type) {
		// Collects each finder attribute's name in order. An empty attribute array is treated as
		// an unknown type, and that EvaluatorException is thrown from inside the try without being
		// re-wrapped, because none of the catches below match it.
		try {
			FinderAttribute[] results = factory.getAttributesForType(type);
			Vector names = null;

			if (results.length > 0) {
				names = new Vector(results.length);
				for (int i = 0; i < results.length; i++) {
					// Index i lines up the names with the attribute order returned by the factory.
					names.add(i, results[i].getName());
				}
			}
			else {
				throw new EvaluatorException("No such type : " + type);
			}

			return Definitions.newScriptableObject(this, names.toArray());
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
		catch (SDKNoSuchTypeException e) {
			throw new EvaluatorException("No such type : " + type);
		}
	}

	/**
	 * Returns a list of all attribute ( display names ) for a given type.
	 * 
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Object getAllDisplayNamesForType(String type) {
		// Same lookup and empty-array rule as getAllNamesForType, but collects each attribute's
		// display name.
		try {
			FinderAttribute[] results = factory.getAttributesForType(type);
			Vector displayNames = null;

			if (results.length > 0) {
				displayNames = new Vector(results.length);
				for (int i = 0; i < results.length; i++) {
					displayNames.add(i, results[i].getDisplayName());
				}
			}
			else {
				throw new EvaluatorException("No such type : " + type);
			}

			return Definitions.newScriptableObject(this, displayNames.toArray());
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
		catch (SDKNoSuchTypeException e) {
			throw new EvaluatorException("No such type : " + type);
		}
	}

	/**
	 * Returns a list of all attribute ( description ) for a given type.
	 * 
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Object getAllDescriptionsForType(String type) {
		// Same lookup and empty-array rule as getAllNamesForType, but collects each attribute's
		// getDdescription value.
		try {
			FinderAttribute[] results = factory.getAttributesForType(type);
			Vector descriptions = null;

			if (results.length > 0) {
				descriptions = new Vector(results.length);
				for (int i = 0; i < results.length; i++) {
					descriptions.add(i, results[i].getDdescription());
				}
			}
			else {
				throw new EvaluatorException("No such type : " + type);
			}

			return Definitions.newScriptableObject(this, descriptions.toArray());
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
		catch (SDKNoSuchTypeException e) {
			throw new EvaluatorException("No such type : " + type);
		}
	}

	/**
	 * Returns the user token (JSCredential instance);
	 * 
	 * @return
	 */
	public Object getCredential() {
		// Wraps the factory's current UserToken; the same kind of wrapper is what
		// isValidLdapCredential accepts back.
		UserToken ut = factory.getUserToken();
		return Definitions.newScriptableObject(this, ut);
	}

	/**
	 * Find all LdapGroup object matching query.
	 * 
	 * @param query
	 * @param limit
	 * @return
	 */
	public Object searchLdapGroups(String query, Object limit) {
		try {
			// -1 stands for "no limit" when the script omits it or passes undefined.
			long limitValue = -1;

			if (limit != null && !(limit instanceof Undefined)) {
				// Script numbers reach Java as doubles or text, so the value goes through Double
				// and is truncated: 10 gives 10 and 7.9 gives 7. A non-numeric value throws
				// NumberFormatException, which no catch here handles.
				limitValue = (long) Double.parseDouble(limit.toString());
			}
			DunesQuery q = LdapHelper.createLdapGroupQuery(query, limitValue);
			DunesQueryResult ret = factory.searchLdapElements(q);
			List all = ret.getElements();
			// Every element of the search result is cast to LdapGroup; an element of any other
			// class fails the cast.
			JSLdapGroup[] result = new JSLdapGroup[all.size()];
			int i = 0;
			Iterator iter = all.iterator();
			while (iter.hasNext()) {
				LdapGroup ldapGroup = (LdapGroup) iter.next();
				// Each group is wrapped one by one and cast to JSLdapGroup before the whole array
				// is wrapped again for the script.
				result[i] = (JSLdapGroup) Definitions.newScriptableObject(this, ldapGroup);
				i++;
			}

			return Definitions.newScriptableObject(this, result);
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
	}

	/**
	 * Find all LdapUser object matching query.
	 * 
	 * @param query
	 * @param limit
	 * @return
	 */
	public Object searchLdapUsers(String query, Object limit) {
		try {
			// Same limit handling as searchLdapGroups: -1 when absent, otherwise the truncated
			// numeric value.
			long limitValue = -1;

			if (limit != null && !(limit instanceof Undefined)) {
				limitValue = (long) Double.parseDouble(limit.toString());
			}

			DunesQuery q = LdapHelper.createLdapUserQuery(query, limitValue);
			DunesQueryResult ret = factory.searchLdapElements(q);
			List all = ret.getElements();
			// Same loop as searchLdapGroups, but each element is cast to LdapUser and wrapped as
			// JSLdapUser.
			JSLdapUser[] result = new JSLdapUser[all.size()];
			int i = 0;
			Iterator iter = all.iterator();
			while (iter.hasNext()) {
				LdapUser ldapGroup = (LdapUser) iter.next();
				result[i] = (JSLdapUser) Definitions.newScriptableObject(this, ldapGroup);
				i++;
			}

			return Definitions.newScriptableObject(this, result);
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
	}

	/**
	 * Fetch Ldap element with giver DN
	 * 
	 * @param dn
	 * @return
	 */
	public Object getLdapElement(String dn) {
		try {
			// The DN is passed through unchanged; whatever the factory returns, null included, is
			// wrapped for the script.
			Object result = factory.getLdapElement(dn);
			return Definitions.newScriptableObject(this, result);
		}
		catch (RemoteException e) {
			throw new EvaluatorException("Internal error : " + e.getMessage());
		}
		catch (DunesServerException e) {
			throw new EvaluatorException("Server error : " + e.getMessage());
		}
	}

	/**
	 * Get a value indicating whether the current user is an admin.
	 * 
	 * @return
	 */
	public boolean isCurrentUserAdmin() {
		// Reads the admin flag from the factory's current user, so it answers for whoever that
		// client is bound to.
		return factory.getVSOUser().hasAdminRights();
	}

	/**
	 * Returns the current logged user as a ldap user object.
	 * 
	 * @return
	 */
	public JSLdapUser getCurrentLdapUser() {
		LdapUser user = null;
		try {
			// Looks the user up by the DN held by the factory's current user; this needs two
			// factory calls.
			user = factory.getLdapUser(factory.getVSOUser().getDistinguishedName());
		}
		catch (Exception e) {
			// Unlike the other methods, every failure here is rethrown as a plain RuntimeException
			// wrapping the cause, not an EvaluatorException.
			throw new RuntimeException(e);
		}
		return (JSLdapUser) Definitions.newScriptableObject(this, user);
	}
	
	/**
	 * Returns workflow token state
	 * 
	 * @return
	 * @throws DunesServerException 
	 * @throws RemoteException 
	 */
	public String getWorkflowTokenState(String tokenId) throws RemoteException, DunesServerException {		
		// The declared checked exceptions are not converted here; Rhino wraps Java exceptions
		// thrown from host methods before the script sees them.
		return factory.getWorkflowTokenStateForId(tokenId);
	}

	/**
	 * Get all root workflow categories.
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Object getAllWorkflowCategories() {
		// Each root category is wrapped on its own, then the filled array is wrapped again as the
		// script value.
		Object[] result = null;
		try {
			Collection all = factory.getRootWorkflowCategorys();
			result = new Object[all.size()];
			int i = 0;
			Iterator iter = all.iterator();
			while (iter.hasNext()) {
				WorkflowCategory wc = (WorkflowCategory) iter.next();
				result[i] = Definitions.newScriptableObject(this, wc);
				i++;
			}
		}
		catch (Exception e) {
			// Failures are logged at error level with the cause before being turned into a script
			// error.
			log.error("getAllWorkflowCategorys()", e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		// Runs outside the try, so a failure while wrapping the final array is not converted to
		// "Server error".
		return Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get workflow category for giver path.
	 * 
	 * @param path
	 * @return
	 */
	public JSWorkflowCategory getWorkflowCategoryWithPath(String path) {
		WorkflowCategory result = null;
		try {
			// The helper resolves the whole path against the factory; a null result is wrapped and
			// cast as is.
			result = WorkflowCategoryHelper.getWorkflowCategoryForPath(path, factory);
		}
		catch (Exception e) {
			log.error(String.format("getWorkflowCategoryWithPath('%s')", path), e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		// The cast relies on Definitions wrapping a WorkflowCategory as a JSWorkflowCategory; any
		// other wrapper class fails with ClassCastException.
		return (JSWorkflowCategory) Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get configuration element category for giver path.
	 * 
	 * @param path
	 * @return
	 */
	public JSConfigurationElementCategory getConfigurationElementCategoryWithPath(String path) {
		ConfigurationElementCategory result = null;
		try {
			// Same pattern as getWorkflowCategoryWithPath, with the configuration element helper
			// and wrapper class.
			result = ConfigurationElementHelper.getConfigurationElementCategoryForPath(path, factory);
		}
		catch (Exception e) {
			log.error(String.format("getConfigurationElementCategory('%s')", path), e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		return (JSConfigurationElementCategory) Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get ressource element category for giver path.
	 * 
	 * @param path
	 * @return
	 */
	public JSResourceElementCategory getResourceElementCategoryWithPath(String path) {
		ResourceElementCategory result = null;
		try {
			// Same pattern as getWorkflowCategoryWithPath, with the resource element helper and
			// wrapper class.
			result = ResourceElementHelper.getResourceElementCategoryForPath(path, factory);
		}
		catch (Exception e) {
			log.error(String.format("getResourceElementCategory('%s')", path), e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		return (JSResourceElementCategory) Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get policy template category for giver path.
	 * 
	 * @param path
	 * @return
	 */
	public JSPolicyTemplateCategory getPolicyTemplateCategoryWithPath(String path) {
		PolicyTemplateCategory result = null;
		try {
			// Same pattern as getWorkflowCategoryWithPath, with the policy template helper and
			// wrapper class.
			result = PolicyTemplateCategoryHelper.getPolicyTemplateCategoryForPath(path, factory);
		}
		catch (Exception e) {
			log.error(String.format("getResourceElementCategory('%s')", path), e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		return (JSPolicyTemplateCategory) Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get all ScriptModule object, first level.
	 * 
	 * @return Object[]
	 */
	@SuppressWarnings("unchecked")
	public Object getAllModules() {
		// Unlike the other root-category listings, no category object is wrapped here; each entry
		// is a new script object built from the category.
		Object[] result = null;
		try {
			Collection<ScriptModuleCategory> all = factory.getRootScriptModuleCategorys();
			result = new Object[all.size()];
			int i = 0;
			Iterator iter = all.iterator();
			while (iter.hasNext()) {
				ScriptModuleCategory smc = (ScriptModuleCategory) iter.next();
				// Each entry is created through the script-level "Module" constructor with the
				// category name and the factory as arguments, then cast to ActionModule.
				ActionModule am = (ActionModule) Definitions.createNewScriptableObject(this, "Module",
						new Object[] {smc.getName(), factory });
				result[i] = am;
				i++;
			}
		}
		catch (Exception e) {
			log.error("getAllModules()", e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		return Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get all PolicyTemplateCategory object from root level.
	 * 
	 * @return Object[]
	 */
	@SuppressWarnings("unchecked")
	public Object getAllPolicyTemplateCategories() {
		// Same shape as getAllWorkflowCategories, over the root policy template categories.
		Object[] result = null;
		try {
			Collection<PolicyTemplateCategory> all = factory.getRootPolicyTemplateCategorys();
			result = new Object[all.size()];
			int i = 0;
			Iterator iter = all.iterator();
			while (iter.hasNext()) {
				PolicyTemplateCategory smc = (PolicyTemplateCategory) iter.next();
				result[i] = Definitions.newScriptableObject(this, smc);
				i++;
			}
		}
		catch (Exception e) {
			log.error("getAllPolicyTemplateCategorys()", e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		return Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get all JSSDKModuleDescription object; (Description of each plugin
	 * module)
	 * 
	 * @return Object[]
	 */
	public Object getAllPluginInfo() {
		// One wrapper per ModuleInfo, kept in the order the factory returns them.
		JSSDKModuleDescription[] result = null;
		try {
			ModuleInfo[] infos = factory.getAllModuleInfo();

			result = new JSSDKModuleDescription[infos.length];
			for (int i = 0; i < infos.length; i++) {
				ModuleInfo info = infos[i];
				result[i] = (JSSDKModuleDescription) Definitions.newScriptableObject(this, info);
			}
		}
		catch (Exception e) {
			log.error("getAllPluginInfo()", e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		return Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get the JSSDKTypeDescription object for giver type, or null if none.
	 * 
	 * @return JSSDKTypeDescription
	 */
	public JSSDKTypeDescription getPluginTypeInfo(String type) {
		// Scans every module's declared SDK types in order and returns the first whose type name
		// matches ignoring case, so "vc:vm" matches "VC:VM". It falls through to null when none
		// match.
		try {
			ModuleInfo[] infos = factory.getAllModuleInfo();

			for (int i = 0; i < infos.length; i++) {
				ModuleInfo info = infos[i];
				SDKTypeDescription[] types = info.getDeclaredSDKTypes();

				for (int j = 0; j < types.length; j++) {
					SDKTypeDescription td = types[j];
					if (td.getType().equalsIgnoreCase(type)) {
						return (JSSDKTypeDescription) Definitions.newScriptableObject(this, td);
					}

				}
			}
		}
		catch (Exception e) {
			log.error("getAllPluginInfo()", e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		return null;
	}

	/**
	 * Get Package object for a given name.
	 * 
	 * @param name
	 * @return JSPackage
	 */
	public JSPackage getPackageWithName(String name) {
		// The fully qualified name keeps this Package type apart from java.lang.Package.
		ch.dunes.model.pkg.Package p = null;
		try {
			p = factory.getPackageForName(name);
		}
		catch (Exception e) {
			log.error("getPackageWithName()", e);
			throw new EvaluatorException("Server error : " + e.getMessage());
		}

		return (JSPackage) Definitions.newScriptableObject(this, p);
	}

	/**
	 * Return true if the given credentials object matches a user in LDAP.
	 * 
	 * @param credential
	 * @return boolean
	 */
	public boolean isValidLdapCredential(Object credential) {
		// Only the JSCredential wrapper is accepted, not an unwrapped token. Any failure while
		// checking the token yields false, and any other argument type throws.
		if (credential instanceof JSCredential) {
			UserToken ut = ((JSCredential) credential).getUserToken();
			try {
				return factory.isValidUser(ut);
			}
			catch (Exception e) {
				return false;
			}
		}
		throw new EvaluatorException("Not a valid credential object");
	}

	/**
	 * Sets custom property
	 * 
	 * @param target
	 * @param key
	 * @param value
	 *            A string, number or boolean
	 */
	public void setCustomProperty(Object target, String key, Object value) {
		// Value and target are unwrapped first. The holder gives the owner id and type that key
		// the stored property. The value must have a converter type, or the call fails with "Value
		// cannot be holded by custom property".
		try {
			Object javaValue = Definitions.toJavaObject(value);
			Object javaTarget = Definitions.toJavaObject(target);
			CustomPropertyHelper.Holder holder = CustomPropertyHelper.createHolder(javaTarget);
			String valueType = TypeConverter.getSharedConverter().getBestMatchingTypeForObject(javaValue);
			if (valueType == null) {
				throw new ConvertorException("Unconvertable object : " + javaValue);
			}
			// An existing property under the same owner and key is updated in place; otherwise a
			// new one is inserted, so a key holds at most one value per owner.
			CustomProperty cp = CustomPropertyHelper.fetchCustomProperty(factory, holder, key);
			if (cp == null) {
				cp = new CustomProperty(null, null);
				cp.setOwnerId(holder.id);
				cp.setOwnerType(holder.type);
				cp.setKey(key);
				cp.setContent(javaValue);
				cp = factory.insertCustomProperty(cp);
			}
			else {
				cp.setContent(javaValue);
				factory.updateCustomProperty(cp);
			}

		}
		catch (UnsupportedEncodingException e) {
			IgnoredException.ignore("Chained exception", e);
			throw new EvaluatorException("Target object does not support custom property");
		}
		catch (ConvertorException e) {
			IgnoredException.ignore("Chained exception", e);
			throw new EvaluatorException("Value cannot be holded by custom property");
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to set custom property, reason : " + ex.getMessage());
		}
	}

	/**
	 * Gets custom property
	 * 
	 * @param target
	 * @param key
	 * @return JSObject
	 */
	public Object getCustomProperty(Object target, String key) {
		// A missing property gives null. Any failure other than UnsupportedEncodingException is
		// ignored and also gives null, unlike the setter and remover, which raise script errors.
		try {
			Object javaTarget = Definitions.toJavaObject(target);
			CustomPropertyHelper.Holder holder = CustomPropertyHelper.createHolder(javaTarget);
			CustomProperty cp = CustomPropertyHelper.fetchCustomProperty(factory, holder, key);
			if (cp == null) {
				return null;
			}
			else {
				Object javaObject = cp.getContent();
				// The stored content comes back as the Java value it was saved as and is wrapped
				// for the script.
				return Definitions.newScriptableObject(this, javaObject);
			}
		}
		catch (UnsupportedEncodingException e) {
			IgnoredException.ignore("Chained exception", e);
			throw new EvaluatorException("Target object does not support custom property");
		}
		catch (Exception ex) {
			IgnoredException.ignore(ex);
			return null;
		}
	}

	/**
	 * Remove custom property with giver key
	 * 
	 * @param target
	 * @param key
	 */
	public void removeCustomProperty(Object target, String key) {
		// Removing a key that does not exist does nothing and raises no error.
		try {
			Object javaTarget = Definitions.toJavaObject(target);
			CustomPropertyHelper.Holder holder = CustomPropertyHelper.createHolder(javaTarget);
			CustomProperty cp = CustomPropertyHelper.fetchCustomProperty(factory, holder, key);
			if (cp != null) {
				factory.deleteCustomProperty(cp);
			}
		}
		catch (UnsupportedEncodingException e) {
			IgnoredException.ignore("Chained exception", e);
			throw new EvaluatorException("Target object does not support custom property");
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to remove custom property, reason : " + ex.getMessage());
		}
	}

	/**
	 * Get all custom properties key for giver target.
	 * 
	 * @param target
	 * @return
	 */
	public Object getCustomPropertyKeys(Object target) {
		// The helper's key collection is wrapped as a whole for the script.
		try {
			Object javaTarget = Definitions.toJavaObject(target);
			CustomPropertyHelper.Holder holder = CustomPropertyHelper.createHolder(javaTarget);
			Object toReturn = CustomPropertyHelper.getAllKeys(factory, holder);
			return Definitions.newScriptableObject(this, toReturn);
		}
		catch (UnsupportedEncodingException e) {
			IgnoredException.ignore("Chained exception", e);
			throw new EvaluatorException("Target object does not support custom property");
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to get all custom property keys, reason : " + ex.getMessage());
		}
	}

	/**
	 * Get all objects having a custom property with the given key.
	 * 
	 * @param key
	 * @return
	 */
	public Object getObjectsWithCustomPropertyKey(String key) {
		// Each owning object is wrapped on its own before the array of them is wrapped.
		try {
			Vector results = CustomPropertyHelper.getObjectsWithCustomPropertyKey(factory, key);
			Object[] ret = new Object[results.size()];
			for (int i = 0; i < results.size(); i++) {
				Object r = results.get(i);
				ret[i] = Definitions.newScriptableObject(this, r);
			}

			return Definitions.newScriptableObject(this, ret);
		}
		catch (Exception ex) {
			IgnoredException.ignore("Chained exception", ex);
			throw new EvaluatorException("Unable to get all objects, reason : " + ex.getMessage());
		}
	}

	/**
	 * Get the URIs of all objects having a custom property with the given key.
	 * 
	 * @param key
	 * @return
	 */
	public Object getObjectsURIWithCustomPropertyKey(String key) {
		try {
			// Returns the owners' URIs instead of the owners, which avoids loading each object.
			Object toReturn = CustomPropertyHelper.getObjectsURIWithCustomPropertyKey(factory, key);
			return Definitions.newScriptableObject(this, toReturn);
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to get all objects URIs, reason : " + ex.getMessage());
		}
	}

	/**
	 * Remove all custom properties of a given object
	 * 
	 * @param target
	 */
	public void removeAllCustomPropertiesForObject(Object target) {
		// Properties are deleted one at a time; a failure part way stops the loop, and the
		// deletions already made stay.
		try {
			Object javaTarget = Definitions.toJavaObject(target);
			CustomPropertyHelper.Holder holder = CustomPropertyHelper.createHolder(javaTarget);

			List results = CustomPropertyHelper.getAllCustomPropertyForObject(factory, holder);
			if (results != null) {
				for (Iterator iterator = results.iterator(); iterator.hasNext();) {
					Object property = iterator.next();
					factory.deleteCustomProperty((CustomProperty) property);
				}
			}
		}
		catch (UnsupportedEncodingException e) {
			IgnoredException.ignore("Chained exception", e);
			throw new EvaluatorException("Target object does not support custom property");
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to remove all custom property keys, reason : " + ex.getMessage());
		}
	}

	/**
	 * Remove all custom properties of a given type .
	 * 
	 * @param type
	 */
	public void removeAllCustomPropertiesForType(String type) {
		try {
			// Fetches every custom property of any owner of this type and deletes them one by one;
			// a null list does nothing.
			List results = CustomPropertyHelper.getAllCustomPropertyForType(factory, type);
			if (results != null) {
				for (Iterator iterator = results.iterator(); iterator.hasNext();) {
					Object property = iterator.next();
					factory.deleteCustomProperty((CustomProperty) property);
				}
			}
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to remove all custom property for type, reason : " + ex.getMessage());
		}
	}

	/**
	 * Remove all custom properties of a given type and key
	 * 
	 * @param type
	 * @param key
	 */
	public void removeAllCustomPropertiesForTypeAndKey(String type, String key) {
		try {
			// Same traversal as removeAllCustomPropertiesForType, but deletes only properties
			// whose key equals key exactly, case included.
			List results = CustomPropertyHelper.getAllCustomPropertyForType(factory, type);
			if (results != null) {
				for (Iterator iterator = results.iterator(); iterator.hasNext();) {
					Object property = iterator.next();
					CustomProperty cp = (CustomProperty) property;
					if (cp.getKey().equals(key)) {
						factory.deleteCustomProperty((CustomProperty) property);
					}
				}
			}
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to remove all custom property for type, reason : " + ex.getMessage());
		}
	}

	/**
	 * Query instances of a type, optionally filtered by a query expression and
	 * limited to a maximum count.
	 * 
	 * @param type
	 * @param queryExp
	 * @param max
	 * @return Object[]
	 * @throws EvaluatorException
	 */
	@SuppressWarnings("unchecked")
	public Object query(String type, Object queryExp, Object max) throws EvaluatorException {

		// Plugin types containing ':' are redirected to findAllForType, so the max argument has no
		// effect for them.
		if (type.indexOf(':') != -1) {
			// query is in fact a 'find all'
			return findAllForType(type, queryExp);
		}
		else {
					
			// -1 stands for "no maximum". A script value of 25 or "25" gives 25, 25.7 gives 25,
			// and text that is not a number falls back to -1.
			int maxCount = -1;
			if (max != null && !(max instanceof Undefined)) {
				try {
					maxCount = new Double(max.toString()).intValue();
				}
				catch (NumberFormatException e) {
					maxCount =  -1;
				}
			}

			QueryElement element = null;
			
			// No expression leaves element null, so the query carries only the maximum count.
			if ((queryExp != null) && !(queryExp instanceof Undefined)) {
				element = parseDunesQuery(queryExp.toString());
			}

			DunesQuery query = new DunesQuery(element, maxCount);
			
			try {
				DunesQueryResult result = factory.findForQuery(type, query);

				List<?> list = null;
				// A null result or element list gives an empty script array, as in findAllForType.
				if (result != null && result.getElements() != null) {
					list = result.getElements();
				}
				else {
					list = new Vector();
				}

				return Definitions.newScriptableObject(this, list.toArray());
			}
			catch (Exception e) {
				// Failures are logged only at debug level before being converted to a script
				// error.
				log.debug("Unable to query", e);
				throw new EvaluatorException("Unable to query, reason : " + e.getMessage());
			}
		}
	}

	/**
	 * Return the string representation of the given object.
	 * 
	 * @param obj
	 *            The object to represent
	 * @param type
	 *            The type to use, or null / "undefined" for the best matching one
	 * @return The string representation
	 * @throws UnsupportedTypeException
	 * @throws ConvertorException
	 */
	public Object toStringRepresentation(Object obj, String type)
			throws ch.dunes.model.type.UnsupportedTypeException, ch.dunes.model.type.ConvertorException {
		// Rhino passes an omitted type as the text "undefined", so that text and null both select
		// the StringRepresentation constructor that picks the type itself.
		Object realObject = Definitions.toJavaObject(obj);

		StringRepresentation rep = null;
		if (type == null || type.equals("undefined")) {
			rep = new StringRepresentation(realObject);
		}
		else {
			rep = new StringRepresentation(realObject, type);
		}

		return Definitions.newScriptableObject(this, rep);
	}

	/**
	 * Return the given string reporesnetation as an object.
	 * 
	 * @param rep
	 *            A not null string representation instance
	 * @return The matching object
	 * @throws UnsupportedTypeException
	 * @throws ConvertorException
	 */
	public Object fromStringRepresentation(Object rep) throws UnsupportedTypeException, ConvertorException {
		// Only a StringRepresentation is accepted; its getObjectValue rebuilds the object through
		// the factory.
		Object realObject = Definitions.toJavaObject(rep);

		if (realObject instanceof StringRepresentation) {
			StringRepresentation stringRep = (StringRepresentation) realObject;
			Object obj = stringRep.getObjectValue(factory);
			return Definitions.newScriptableObject(this, obj);
		}
		else {
			throw new EvaluatorException("First parameter is not a StringRepresentation");
		}
	}

	/**
	 * Parse the dunes query.
	 * 
	 * @param queryExp
	 * @return
	 */
	private static QueryElement parseDunesQuery(String queryExp) {
		// The whole expression text becomes a QueryTelkel element; no parsing happens in this
		// method.
		return new QueryTelkel(queryExp);
	}

	/**
	 * Get all ConfigurationElementCategory object from root level.
	 * 
	 * @return Object[]
	 */
	public Object getAllConfigurationElementCategories() {
		// Each root configuration category is wrapped on its own; an empty list gives an empty
		// script array.
		Object[] result = null;
		try {
			List<ConfigurationElementCategory> all = factory.getRootConfigurationElementCategorys();
			result = new Object[all.size()];

			int ii = 0;
			for (ConfigurationElementCategory category : all) {
				result[ii++] = Definitions.newScriptableObject(this, category);
			}
		}
		catch (Exception ex) {
			log.debug("getAllConfigurationElementCategories()", ex);
			throw new EvaluatorException("Server error : " + ex.getMessage());
		}
		return Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get all JSResourceElementCategory object from root level.
	 * 
	 * @return Object[]
	 */
	public Object getAllResourceElementCategories() {
		// Same shape as getAllConfigurationElementCategories, over the root resource element
		// categories.
		Object[] result = null;
		try {
			List<ResourceElementCategory> all = factory.getRootResourceElementCategorys();
			result = new Object[all.size()];

			int ii = 0;
			for (ResourceElementCategory category : all) {
				result[ii++] = Definitions.newScriptableObject(this, category);
			}
		}
		catch (Exception ex) {
			log.debug("getAllResourceElementCategories()", ex);
			throw new EvaluatorException("Server error : " + ex.getMessage());
		}
		return Definitions.newScriptableObject(this, result);
	}

	/**
	 * Get all JSWebView object.
	 * 
	 * @return Object[]
	 */
	public Object getAllWebViews() {
		// Unlike the category listings, result stays null when the factory returns null or no
		// views, and that null is what gets wrapped.
		Object[] result = null;
		try {
			Collection<WebView> all = factory.getAllWebViews();

			if (all != null && all.size() > 0) {
				result = new Object[all.size()];
				int ii = 0;
				for (WebView webView : all) {
					result[ii++] = Definitions.newScriptableObject(this, webView);
				}
			}
		}
		catch (Exception ex) {
			log.debug("getAllWebViews()", ex);
			throw new EvaluatorException("Server error : " + ex.getMessage());
		}
		return Definitions.newScriptableObject(this, result);
	}

	/**
	 * Returns the matching authorizationElement for giver name. Return null if none.
	 * 
	 * @param name
	 * @return JSObject(JSAuthorizationElement)
	 */
	public Object getAuthorizationElementForName(Object name) {
		// null and undefined names return null without querying. Otherwise the first
		// AuthorizationElement whose name equals the text is returned, or null if there is none.
		if (name == null || name instanceof Undefined) {
			return null;
		}

		// Any script value is accepted and compared by its string form.
		String theName = name.toString();
		try {
			DunesQuery query = new DunesQuery(new QueryExpressionEqual("name", theName));
			DunesQueryResult ret = factory.findForQuery("AuthorizationElement", query);
			
			if (ret != null && ret.getTotalCount() > 0) {
				Object obj = ret.getElements().get(0);
				return Definitions.newScriptableObject(this, obj);
			}
			else {
				return null;
			}
		}
		catch (Exception e) {
			throw new EvaluatorException("Unable to get Authorization element with name '" + name + "' , reason : " + e.getMessage());
		}
	}

	/**
	 * Returns the matching authorizationElements for giver LdapElement. Return null if none.
	 * 
	 * @param ldapElement
	 * @return JSObject(JSAuthorizationElement)
	 */
	public Object getAuthorizationElementsForLdapElement(Object ldapElement) {
		// Matches authorization elements by the LDAP element's DN and returns all of them as one
		// array, or null when none match.
		if (ldapElement == null || ldapElement instanceof Undefined) {
			return null;
		}

		// The argument is unwrapped and then cast to LdapElement inside the try, so a wrong type
		// ends up in the catch below.
		ldapElement = Definitions.toJavaObject(ldapElement);

		try {
			DunesQuery query = new DunesQuery(new QueryExpressionEqual("ldapDn", ((LdapElement) ldapElement).getDistinguishedName()));
			DunesQueryResult ret = factory.findForQuery("AuthorizationElement", query);

			if (ret != null && ret.getTotalCount() > 0) {
				return Definitions.newScriptableObject(this, ret.getElements().toArray());
			}
			else {
				return null;
			}
		}
		catch (Exception e) {
			throw new EvaluatorException("Unable to get Authorization element with name '" + ((LdapElement) ldapElement).getDistinguishedName() + "' , reason : " + e.getMessage());
		}
	}

	/**
	 * Create a new Authorization element.
	 * 
	 * @param name
	 * @param ldapElement
	 * @param desc
	 * @return JSObject(JSAuthorizationElement)
	 */
	public Object createAuthorizationElement(Object name, Object ldapElement, Object desc) {
		// The checks run in order: name present, then an LdapElement after unwrapping, then the
		// optional description, then the duplicate-name lookup. Only then is the element inserted.
		ldapElement = Definitions.toJavaObject(ldapElement);
		String authName = null;
		String description = "";

		if (name == null || name instanceof Undefined) {
			throw new EvaluatorException("name cannot be null");
		}

		if (!(ldapElement instanceof LdapElement)) {
			throw new EvaluatorException("ldapElement is not a LdapUser nor LdapGroup, or it is null");
		}

		// An absent description is stored as the empty string rather than null.
		if (desc != null && !(desc instanceof Undefined)) {
			description = desc.toString();
		}

		// Reuses getAuthorizationElementForName for the duplicate check, so any error from that
		// lookup is raised from here too.
		Object already = getAuthorizationElementForName(name);
		if (already != null) {
			throw new EvaluatorException("Authorization with such name already exists");
		}

		authName = name.toString();

		try {
			AuthorizationElement newElement = new AuthorizationElement(null, null);
			newElement.setLdapDn(((LdapElement) ldapElement).getDistinguishedName());
			newElement.setName(authName);
			newElement.setDescription(description);
			// Each new element is inserted with status 1; the wrapped value is the instance
			// returned by the insert, not the local one.
			newElement.setStatus(1);

			newElement = factory.insertAuthorizationElement(newElement);
			return Definitions.newScriptableObject(this, newElement);
		}
		catch (Exception e) {
			throw new EvaluatorException("Unable to create AuthorizationElement, reason : " + e.getMessage());
		}
	}

	/**
	 * Remove an authorization element.
	 * 
	 * @param authorizationElement
	 */
	public void removeAuthorizationElement(Object authorizationElement) {
		try {
			// A value that is not an AuthorizationElement fails the cast and is reported as
			// "Unable to remove authorization element".
			AuthorizationElement javaAuthorizationElement = (AuthorizationElement) Definitions.toJavaObject(authorizationElement);
			factory.deleteAuthorizationElement(javaAuthorizationElement);
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to remove authorization element, reason : " + ex.getMessage());
		}
	}

	/**
	 * Create a new resource element.
	 * 
	 * @param category
	 * @param name
	 * @param fileNameOrMime
	 * @param mimeType
	 * @return JSObject( JSResourceElement )
	 */
	public Object createResourceElement(Object category, Object name, Object fileNameOrMime, Object mimeType) {
		// category must unwrap to a ResourceElementCategory, whose id links the new element to it;
		// name is required, since toString on null fails.
		try {
			Object javaObj = Definitions.toJavaObject(category);
			if ((javaObj == null) || !(javaObj instanceof ResourceElementCategory)) {
				throw new EvaluatorException("Parameter 'category' must be of type 'ResourceElementCategory'");
			}

			ResourceElementCategory javaCat = (ResourceElementCategory) javaObj;

			ResourceElement resElt = new ResourceElement(null, null);
			resElt.setResourceElementCategoryId(javaCat.getId());

			ResourceElementContent content = new ResourceElementContent(null, null);
			resElt.setName(name.toString());

			// The content argument may be a file path or a MimeAttachment. A null value leaves the
			// content empty and the size unset.
			Object javaFileOrMime = Definitions.toJavaObject(fileNameOrMime);
			if (javaFileOrMime != null) {
				MimeAttachment mimeAttachment = null;
				if (javaFileOrMime instanceof String) {
					File fileToLoad = new File((String) javaFileOrMime);
					// A path is used only after the default file access rights allow read on it; a
					// denial names the absolute path in the error.
					if (!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights().hasRights(fileToLoad, FileHandlerAccessRights.Rights.read)) {
						throw new EvaluatorException("Permission denied on file '" + fileToLoad.getAbsolutePath() + "' , read not allowed");

					}
					mimeAttachment = MimeAttachment.loadFromFile(fileToLoad);
				}
				else {
					if (javaFileOrMime instanceof MimeAttachment) {
						mimeAttachment = (MimeAttachment) javaFileOrMime;
					}
					else {
						throw new EvaluatorException("Unsupported type for 'fileNameOrMine' parameter ('" + javaFileOrMime.getClass().getName() + "')");
					}
				}

				// Content bytes, MIME type and size all come from the attachment, so the size
				// always equals the stored byte length.
				content.setContent(mimeAttachment.getContent());
				resElt.setMimeType(mimeAttachment.getMimeType());
				resElt.setContentSize(content.getContent().length);
			}

			// An explicit mimeType argument replaces the attachment's type; with neither one, the
			// type is stored as empty text rather than null.
			if (mimeType != null && !(mimeType instanceof Undefined)) {
				resElt.setMimeType(mimeType.toString());
			}
			else {
				if (resElt.getMimeType() == null) {
					resElt.setMimeType("");
				}
			}

			resElt = factory.insertNewResourceElement(resElt, content, null);
			return Definitions.newScriptableObject(this, resElt);
		}
		catch (EvaluatorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to create resource element, reason : " + ex.getMessage());
		}
	}

	/**
	 * Remove a resource element from database.
	 * 
	 * @param resourceElement
	 */
	public void removeResourceElement(Object resourceElement) {
		try {
			// The value must unwrap to a ResourceElement; any other type fails the cast inside the
			// try.
			ResourceElement javaObj = (ResourceElement) Definitions.toJavaObject(resourceElement);
			factory.deleteResourceElement(javaObj);
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to remove resource element, reason : " + ex.getMessage());
		}
	}

	/**
	 * Remove giver access rights 
	 * 
	 * @param owner
	 * @param user
	 */
	public void removeAccessRights(Object owner, Object user) {
		// Deletes the AccessRights entry for one user or group on one owner, if there is one. The
		// owner comes from the first argument or, when that is absent, from the server object, and
		// the caller must hold admin rights on that owner.
		String ownerId = null;
		String ldapDn = null;

		try {
			Object jObject = null;
			if (owner instanceof Wrapper) {
				jObject = ((Wrapper) owner).unwrap();
			}
			else {
				jObject = owner; // maybe we have a native object here
			}

			// no owner given: the rights apply to the server object
			if (jObject == null || jObject instanceof Undefined) {
				jObject = factory.getServerObject();
			}

			// The EvaluatorExceptions thrown inside this try are caught by the catch below, so
			// scripts see them with the "Unable to remove access rights" prefix.
			if (!(jObject instanceof IAccessRightsOwner)) {
				throw new EvaluatorException("Object '" + owner + "' does not support access rights");
			}
			else {
				if (!AccessRightsHelper.canAdmin((IAccessRightsOwner) jObject)) {
					throw new EvaluatorException("You are not authorized to remove access rights on this object.");
				}

				ownerId = ((IAccessRightsOwner) jObject).getId();

				// User arguments are checked in their wrapped form: LDAP group and user wrappers
				// supply their DN, a VSOUser supplies its distinguished name, and a string is
				// taken as the DN itself.
				if (user instanceof JSLdapGroup) {
					ldapDn = ((JSLdapGroup) user).jsGet_dn();
				}
				else if (user instanceof JSLdapUser) {
					ldapDn = ((JSLdapUser) user).jsGet_dn();
				}
				else if (user instanceof VSOUser) {
					ldapDn = ((VSOUser) user).getDistinguishedName();
				}
				else if (user instanceof String) {
					ldapDn = (String) user;
				}
				else {
					throw new EvaluatorException("Object '" + user + "' is not a valid user or group object");
				}

				AccessRights accessRight = null;

				// Takes the first entry whose namespace equals the DN exactly, case included; if
				// none matches, nothing is deleted and no error is raised.
				Collection accessRights = factory.getAccessRights(ownerId);
				for (Iterator iterator = accessRights.iterator(); iterator.hasNext();) {
					AccessRights ar = (AccessRights) iterator.next();
					if (ar.getLdapNamespace().equals(ldapDn)) {
						accessRight = ar;
						break;
					}
				}

				if (accessRight != null) {
					factory.deleteAccessRights(accessRight);
				}
			}
		}
		catch (Exception e) {
			throw new EvaluatorException("Unable to remove access rights, reason : " + e.getMessage());
		}

	}

	/**
	 * Defines access rights for a ldap user to giver object
	 * 
	 * @param owner
	 * @param user
	 * @param rights
	 */
	public void setAccessRights(Object owner, Object user, String rights) {
		// Creates or replaces one user's or group's rights on an owner. Owner and user resolution
		// and the admin check are the same as in removeAccessRights.
		String ownerId = null;
		String ldapDn = null;

		// The rights text is checked before the try, so this message reaches the script without
		// the "Unable to set access rights" prefix; "rx" passes this check.
		if (!AccessRightsHelper.isValidAccessRights(rights)) {
			throw new EvaluatorException("rights are not correct, must match the regexp (r|x|i|c|a)*");
		}
		
		try {
			Object jObject = null;
			if (owner instanceof Wrapper) {
				jObject = ((Wrapper) owner).unwrap();
			}
			else {
				jObject = owner; // maybe we have a native object here
			}

			// no owner given: the rights apply to the server object
			if (jObject == null || jObject instanceof Undefined) {
				jObject = factory.getServerObject();
			}

			if (!(jObject instanceof IAccessRightsOwner)) {
				throw new EvaluatorException("Object '" + owner + "' does not support access rights");
			}
			else {
				if (!AccessRightsHelper.canAdmin((IAccessRightsOwner) jObject)) {
					throw new EvaluatorException("You are not authorized to set access rights on this object.");
				}

				ownerId = ((IAccessRightsOwner) jObject).getId();

				if (user instanceof JSLdapGroup) {
					ldapDn = ((JSLdapGroup) user).jsGet_dn();
				}
				else if (user instanceof JSLdapUser) {
					ldapDn = ((JSLdapUser) user).jsGet_dn();
				}
				else if (user instanceof VSOUser) {
					ldapDn = ((VSOUser) user).getDistinguishedName();
				}
				else if (user instanceof String) {
					ldapDn = (String) user;
				}
				else {
					throw new EvaluatorException("Object '" + user + "' is not a valid user or group object");
				}

				AccessRights accessRight = null;

				Collection accessRights = factory.getAccessRights(ownerId);
				for (Iterator iterator = accessRights.iterator(); iterator.hasNext();) {
					AccessRights ar = (AccessRights) iterator.next();
					if (ar.getLdapNamespace().equals(ldapDn)) {
						accessRight = ar;
						break;
					}
				}

				// With no matching entry, a new one is inserted for this owner and DN. An existing
				// entry has its rights replaced, not merged: "r" followed by a call with "x"
				// leaves "x".
				if (accessRight == null) {
					accessRight = new AccessRights(null);
					accessRight.setLdapNamespace(ldapDn);
					accessRight.setOwnerId(ownerId);

					accessRight.setRights(rights);
					factory.insertAccessRights(accessRight);
				}
				else {
					accessRight.setRights(rights);
					factory.updateAccessRights(accessRight);
				}
			}
		}
		catch (Exception e) {
			throw new EvaluatorException("Unable to set access rights, reason : " + e.getMessage());
		}
	}

	/**
	 * Get signature owner
	 * 
	 * @param element
	 * @return The common name of the signature owner, or empty string
	 */
	public Object getSignatureOwner(Object element) {
		// Returns the common name of the signer, or "" when no element is given, when the content
		// is not IContentApproval, or when the owner name cannot be parsed.
		String sigOwner = "";
		if (element == null || element instanceof Undefined) {
			return sigOwner;
		}

		try {
			Object javaObj = Definitions.toJavaObject(element);
			if ((javaObj == null) || !(javaObj instanceof IDunesObjectContentHolder)) {
				throw new EvaluatorException("Parameter 'element' can't be signed");
			}
			IDunesObjectContent content = ((IDunesObjectContentHolder) javaObj).getDunesObjectContent();

			if (content instanceof IContentApproval) {
				IContentApproval contentApproval = (IContentApproval) content;
				// The signature is loaded through the factory before it is read; the owner comes
				// back as a distinguished name string.
				contentApproval.loadContentSignature(factory);

				try {
					// X500Name is a JDK-internal class; it parses the distinguished name so that
					// only its common name is returned.
					X500Name x500name = new X500Name(contentApproval.getContentSignature().getSignatureOwner());
					sigOwner = x500name.getCommonName();
				}
				catch (Exception ex) {
					log.warn("Unable to get the X500Name (Reason : " + ex.getMessage() + ")");
					log.debug("Unable to get the X500Name", ex);
				}
			}

			return sigOwner;
		}
		catch (EvaluatorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new EvaluatorException("Unable to get signature owner, reason : " + ex.getMessage());
		}
	}

	/**
	 * Get signature finger print
	 * 
	 * @param element
	 * @return The MD5 finger print of the signing certificate, or null
	 */
	public Object getSignatureFingerPrint(Object element) {
		// Returns the MD5 fingerprint of the certificate named by the signature owner, or null for
		// a missing element or content that is not IContentApproval.
		String fingerPrint = null;
		if (element == null || element instanceof Undefined) {
			return fingerPrint;
		}

		try {
			new InitialContext();
			// The KeyStoreManager is fetched from the Spring bootstrap before the argument is
			// checked, so a failed lookup is reported even for an element of the wrong type.
			KeyStoreManager ksm = Bootstrap.getBean(KeyStoreManager.class);

			Object javaObj = Definitions.toJavaObject(element);
			if ((javaObj == null) || !(javaObj instanceof IDunesObjectContentHolder)) {
				throw new EvaluatorException("Parameter 'element' can't be signed");
			}
			IDunesObjectContent content = ((IDunesObjectContentHolder) javaObj).getDunesObjectContent();

			if (content instanceof IContentApproval) {
				IContentApproval contentApproval = (IContentApproval) content;
				contentApproval.loadContentSignature(factory);

				String certName = contentApproval.getContentSignature().getSignatureOwner();
				// The signature owner string is used as the certificate name in the key store; the
				// fingerprint is computed over that certificate.
				X509Certificate cert = ksm.getCertificateWithName(certName);
				fingerPrint = KeyStoreManager.getCertFingerPrint("MD5", cert);
			}

			return fingerPrint;
		}
		catch (EvaluatorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.warn("Unable to get signature finger print (Reason : " + ex.getMessage() + ")");
			log.debug("Unable to get signature finger print", ex);
			throw new EvaluatorException("Unable to get signature finger print, reason : " + ex.getMessage());
		}
	}

	/**
	 * Fetch log
	 * 
	 * @param logQuery
	 * @return
	 */
	public Object fetchLogEvents(Object logQuery) {
		// A null or undefined query returns an empty script array instead of an error.
		List<LogEvent> logs = new Vector<LogEvent>();

		if (logQuery == null || logQuery instanceof Undefined) {
			return Definitions.newScriptableObject(this, logs.toArray());
		}

		try {
			Object javaObj = Definitions.toJavaObject(logQuery);
			if (!(javaObj instanceof LogQuery)) {
				throw new EvaluatorException("Parameter 'logQuery' is not a LogQuery");
			}

			// The factory is cast to the concrete VSOFactoryClient to reach its log factory; any
			// other client implementation fails here and is reported as "Unable to get log
			// events".
			LogQueryResult result = ((VSOFactoryClient) factory).getLogFactory().fetchLogEvents((LogQuery) javaObj);
			if (result != null && result.getLogEvents() != null) {
				logs = result.getLogEvents();
			}

			return Definitions.newScriptableObject(this, logs.toArray());
		}
		catch (EvaluatorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.warn("Unable to get log events for query (Reason : " + ex.getMessage() + ")");
			log.debug("Unable to get log events for query", ex);
			throw new EvaluatorException("Unable to get log events for query, reason : " + ex.getMessage());
		}
	}

	/**
	 * Attaches one tag, with an optional value, to the object in the default scope. Every failure,
	 * argument checks included, is logged at warn with the cause and rethrown as a script error.
	 */
	public void tag(Object object, Object tag, Object value) {
		try {
			TagObjectCommand cmd = createTagCommand(object, tag, value);
			factory.tag(cmd);
		} catch (Exception e) {
			String msg = "Unable to tag: " + object + " (Reason : " + e.getMessage() + ")";
			log.warn(msg, e);
			throw new EvaluatorException(msg);
		}
	}
	
	public void tagGlobally(Object object, Object tag, Object value) {
		try {
			TagObjectCommand cmd = createTagCommand(object, tag, value);
			// The only difference from tag: the command is switched to global scope before it is
			// sent.
			cmd.globally();
			factory.tag(cmd);
		} catch (Exception e) {
			String msg = "Unable to tag: " + object + " (Reason : " + e.getMessage() + ")";
			log.warn(msg, e);
			throw new EvaluatorException(msg);
		}
	}

	/**
	 * Removes the named tags from the object; tags must be a script array whose elements are
	 * converted to strings.
	 */
	public void untag(Object object, Object tags) {
		try {
			jsAssertIsDefined(object, "Tagged object can not be null or undefined.");
			jsAssertIsDefined(tags, "Missing required parameter tags.");
			
			URI objectUri = getObjectDunesUri(Definitions.toJavaObject(object));
			UntagObjectCommand cmd = new UntagObjectCommand()
					.object(objectUri)
					.withTags(ArrayUtil.toTypedArray((Object[])Definitions.toJavaObject(tags), String.class));
			factory.untag(cmd);
		} catch (Exception e) {
			String msg = "Unable to untag: " + object + " (Reason : " + e.getMessage() + ")";
			log.warn(msg, e);
			throw new EvaluatorException(msg);
		}
	}
	
	public void untagGlobally(Object object, Object tags) {
		try {
			jsAssertIsDefined(object, "Tagged object can not be null or undefined.");
			jsAssertIsDefined(tags, "Missing required parameter tags.");
			
			URI objectUri = getObjectDunesUri(Definitions.toJavaObject(object));
			UntagObjectCommand cmd = new UntagObjectCommand()
					.object(objectUri).globally()
					.withTags(ArrayUtil.toTypedArray((Object[])Definitions.toJavaObject(tags), String.class));
			factory.untag(cmd);
		} catch (Exception e) {
			String msg = "Unable to untag: " + object + " (Reason : " + e.getMessage() + ")";
			log.warn(msg, e);
			throw new EvaluatorException(msg);
		}
	}

	public Object findTagsInUse() {
		try {
			// The factory's result is returned without wrapping, unlike the other tag queries.
			return factory.findAllTagsInUse();
		} catch (Exception e) {
			String msg = "Unable to find all tags in use (Reason : " + e.getMessage() + ")";
			log.warn(msg, e);
			throw new EvaluatorException(msg);
		}
	}
	
	/**
	 * Returns the object's private-scope tags as a name-to-value table.
	 */
	public Object findTagsForObject(Object object) {
		try {
			jsAssertIsDefined(object, "Tagged object can not be null or undefined.");
			
			Object javaObj = Definitions.toJavaObject(object);
			
			URI uri = getObjectDunesUri(javaObj);
			List<TagInstance> tags = factory.findTagsForObject(uri.toString(), SearchScope.PRIVATE);
			
			Hashtable<String, Object> res = new Hashtable<String, Object>();
			for (TagInstance t : tags) {
				// Hashtable rejects null values, so a tag with no value is stored as ""; if two
				// instances share a tag name, the later one wins.
				res.put(t.getTag().getName(), (t.getValue() == null) ? "" : t.getValue());
			}
			return Definitions.newScriptableObject(this, res);
		} catch (Exception e) {
			String msg = "Unable to find tags for object: " + object + " (Reason : " + e.getMessage() + ")";
			log.warn(msg, e);
			throw new EvaluatorException(msg);
		}
	}
	
	/**
	 * Same as findTagsForObject, but searches the global scope.
	 */
	public Object findGlobalTagsForObject(Object object) {
		try {
			jsAssertIsDefined(object, "Tagged object can not be null or undefined.");
			
			Object javaObj = Definitions.toJavaObject(object);
			
			URI uri = getObjectDunesUri(javaObj);
			List<TagInstance> tags = factory.findTagsForObject(uri.toString(), SearchScope.GLOBAL);
			
			Hashtable<String, Object> res = new Hashtable<String, Object>();
			for (TagInstance t : tags) {
				res.put(t.getTag().getName(), (t.getValue() == null) ? "" : t.getValue());
			}
			return Definitions.newScriptableObject(this, res);
		} catch (Exception e) {
			String msg = "Unable to find tags for object: " + object + " (Reason : " + e.getMessage() + ")";
			log.warn(msg, e);
			throw new EvaluatorException(msg);
		}
	}
	
	/**
	 * Accepts either a TagQuery or a native script array that TaggingHelper turns into one. type
	 * restricts the results to that type; null or undefined clears the filter.
	 */
	public Object queryByTags(Object tagQuery, Object type) {
		try {
			jsAssertIsDefined(tagQuery, "Tag query can not be null or undefined.");
			
			Object jTagQuery = Definitions.toJavaObject(tagQuery);
			
			TagQuery query = null;
			if (jTagQuery instanceof TagQuery) {
				query = (TagQuery) jTagQuery;
			} else {
				try {
					// A value that is neither a TagQuery nor an array fails here and becomes an
					// IllegalArgumentException with the cause's message appended.
					query = TaggingHelper.buildTagQueryFromNativeObject((Object[])jTagQuery);
				} catch (Exception e) {
					throw new IllegalArgumentException("Missing or invalid tag query." + e.getMessage());
				}
			}
			if ((type == null) || (type instanceof Undefined)) {
				query.ofType(null);
			} else {
				query.ofType((String)Definitions.toJavaObject(type));
			}
			
			List<Object> nativeResults = factory.queryByTags(query);
			List<Object> res = new ArrayList<Object>(nativeResults.size());
			// Each result is wrapped on its own before the list is turned into an array and
			// wrapped again.
			for (Object nr: nativeResults) {
				res.add(Definitions.newScriptableObject(this, nr));
			}
			
			return Definitions.newScriptableObject(this, res.toArray());
		} catch (Exception e) {
			String msg = "Unable to find objects by tags (Reason : " + e.getMessage() + ")";
			log.warn(msg, e);
			throw new EvaluatorException(msg);
		}
	}
	
	/**
	 * Shared by tag and tagGlobally. It checks both required arguments, converts tag to a string,
	 * turns an undefined value into null (no value), and addresses the object by its URI.
	 */
	private TagObjectCommand createTagCommand(Object object, Object tag, Object value) throws UnsupportedEncodingException, UnsupportedTypeException, ConvertorException {
		jsAssertIsDefined(object, "Tagged object can not be null or undefined.");
		jsAssertIsDefined(tag, "Missing required parameter tag.");
		// A tag that does not convert to a String fails this cast with ClassCastException.
		String tagName = (String) Definitions.toJavaObject(tag);
		String tagValue = (value instanceof Undefined) ? null : (String) Definitions.toJavaObject(value);
		URI objectUri = getObjectDunesUri(Definitions.toJavaObject(object));
		return new TagObjectCommand().object(objectUri).withTag(tagName).withTagValue(tagValue);
	}

	private void jsAssertIsDefined(Object object, String errMsg) {
		// Throws IllegalArgumentException, which every public caller's catch block turns into an
		// EvaluatorException carrying this message.
		if ((object == null) || (object instanceof Undefined)) {
			throw new IllegalArgumentException(errMsg);
		}
	}
	
	/**
	 * Same conversion as toUri, but it returns the parsed URI and reports both "no matching type"
	 * and "malformed output" as UnsupportedEncodingException.
	 */
	private URI getObjectDunesUri(Object target) throws UnsupportedEncodingException, UnsupportedTypeException, ConvertorException {
		String type = TypeConverter.getSharedConverter().getBestMatchingTypeForObject(target);
		// Checks for a missing type here, before the converter is asked to write the object.
		if (type == null) {
			throw new UnsupportedEncodingException("No type found"); //$NON-NLS-1$
		}
		
		StringBuffer buff = new StringBuffer();
		TypeConverter.getSharedConverter().toString(buff, type, target, new ConvertorContext());
		
		String uriString = buff.toString();
		
		try {
			// Parsing the converter output both checks and produces the URI; a malformed string is
			// reported as "Not convertible".
			URI uri = new URI(uriString);
			return uri;
		}
		catch (MalformedURIException e) {
			throw new UnsupportedEncodingException("Not convertible");
		}
	}
}
