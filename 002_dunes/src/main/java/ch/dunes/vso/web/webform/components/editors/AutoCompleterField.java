/*
 * Builds the URL and the JavaScript click handler that open a chooser for a webform parameter,
 * choosing a list page, a tree page or a plugin error page from the parameter's type. A type
 * containing a colon is a plugin type: the text before the colon names a module, which is looked
 * up among all module infos from the user factory and probed with a CHILDREN relation lookup. The
 * tree choice also reads the parameter's qualifiers and the module's declared types. getUrl resets
 * the root-not-found flag before isTree may set it, and getOnClickMethod calls getUrl before
 * reading that flag.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQSDKRootObject;
import ch.dunes.model.type.qualifier.TQSDKSelectAs;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;

import java.rmi.RemoteException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AutoCompleterField extends AutoCompleterItem {

    private static final Logger log = LoggerFactory.getLogger(AutoCompleterField.class);

	/**
	 * Set by isTree when the root-object qualifier resolves to a NotFoundObject; getUrl then sends
	 * tree choosers to the error page.
	 */
	public abstract boolean isRootNotFound();

	public abstract void setRootNotFound(boolean value);
	
	public String getJsonUrl() {
		return getWebviewPage().getAbsoluteUrl("~/system/autocompleter_result.html");
	}
	
	@Override
	public String getUrl() {

		// Cleared before isTree runs so a value left from an earlier call does not carry over;
		// isTree may set it again.
		setRootNotFound(false);
		
		boolean isTree = isTree();
				
		String chooserListUrl = WebviewHelper.getWebviewUrl(this) + "/app?service=page&page=vco:ChooserList&webformUuid=" + getUuid() +
									"&parameterName=" + getParameter().getFormName()+"&webView="+WebviewHelper.getWebviewFolder(getWebviewPage())+"&formId="+getParameter().getFormIdWithoutPrefix();
		
		String chooserTreeUrl = WebviewHelper.getWebviewUrl(this) + "/app?service=page&page=vco:ChooserTree&webformUuid=" + getUuid() +
									"&parameterName=" + getParameter().getFormName()+"&webView="+WebviewHelper.getWebviewFolder(getWebviewPage())+"&formId="+getParameter().getFormIdWithoutPrefix();
		
		String url = null;
		
		// A type without a colon always gets the list page. With a colon, as in 'foo:Bar', the
		// module 'foo' must exist and answer the relation probe; then a tree type gets the tree
		// page unless its root was not found, a non-tree type gets the list page, and every other
		// case gets the error page.
		if (getParameter().getType().indexOf(':') != -1) {
			
			String type = getParameter().getType();
			int index = type.indexOf(':');
			String pluginName = type.substring(0, index);
			
			// The pluginExists value sent to the error page is true only when the module is both
			// found and valid, and isRootNotFound is read after isTree so it reflects this call.
			String chooserErrorUrl = WebviewHelper.getWebviewUrl(this) + "/app?service=page&page=vco:ErrorPlugin&webformUuid=" + getUuid() +
			"&parameterName=" + getParameter().getFormName()+"&pluginExists="+(pluginExists(type) && isPluginValid(type))+"&pluginName="+pluginName+"&webView="+WebviewHelper.getWebviewFolder(getWebviewPage())+"&formId="+getParameter().getFormIdWithoutPrefix()+
			"&isRootNotFound="+isRootNotFound();
			
			if (pluginExists(getParameter().getType())) {
				
				if (isPluginValid(getParameter().getType())) {
					
					if (isTree) {
						
						if (isRootNotFound()) {
							
							url = chooserErrorUrl;											
						}
						else {
							url = chooserTreeUrl;
						}
					} 
					else {
						url = chooserListUrl;					
					}
				}
				else {
					url = chooserErrorUrl;	
				}
			}
			else {
				
				url = chooserErrorUrl;
			}			
		}
		else {
			url = chooserListUrl;
		}
		
		return url;
	}

	public String getOnClickMethod() {

		String method = null;
		String url = getUrl();
		boolean pluginExists = pluginExists(getParameter().getType());
		
		// A missing root is passed to the client call as a false plugin flag, the same as an
		// absent module.
		if (isRootNotFound()) {
			pluginExists = false;
		}
		
		method = "vmo.open_chooser('" + url
				+ "','"+getParameter().getFormId("HiddenFieldId")+"','" + 
				pluginExists + "')";

		return method;
	}
	
	/**
	 * Gives a tree only for a plugin type whose module is found, with no select-as qualifier of
	 * 'list', no predefined enumeration seen during the qualifier scan, no qualifier error, and a
	 * type description that is found and marked as in the inventory; every other case gives a
	 * list. An 'Array/foo:Bar' type is judged by 'foo:Bar'.
	 */
	private boolean isTree() {

		Vector<TypeQualifierValue> qualifiers = getParameter().getTypeQualifierValues();

		boolean showAsTree = true;

		String type = getParameter().getType();
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type.length());
		}

		if (type.indexOf(':') != -1) {
			
			ModuleInfo info = getModuleInfo(type);
			
			if (info != null) {
				
				Object []arrayOfPossible = null;
				
				if (qualifiers != null) {
					
					for (TypeQualifierValue tqv : qualifiers) {
						
						try {
							// The enumeration is only read inside this loop, so a parameter with
							// no qualifiers never reaches this check.
							if (getParameter().hasPredefinedEnumeration()) {
								arrayOfPossible = getParameter().getPredefinedEnumeration();
							}
							if (tqv.getTypeQualifier() instanceof TQSDKSelectAs) {
								
								String showAs = (String) tqv.getValue(getWebVisitor().getUserFactory(), getParameter().getOgnlMap(), false,new ConvertorContext(ConvertorContext.Mode.Remote));
	
								if ("list".equalsIgnoreCase(showAs)) {
									showAsTree = false;
								}
							}
							
							if (tqv.getTypeQualifier() instanceof TQSDKRootObject) {
	
								try {
									
									Object root = tqv.getValue(WebVisitor.getWebVisitor(getRequestCycle()).getUserFactory(), getParameter().getOgnlMap(), false,new ConvertorContext(ConvertorContext.Mode.Remote));
							
									if (root instanceof NotFoundObject) {
										
										setRootNotFound(true);
									}
								
								} catch (ValueConvertionException e) {
                                    log.debug("Error when trying to get the qualifier value"+e.getMessage());
								} catch (FactoryException e) {
                                    log.debug("Error when trying to get the factory." + e.getMessage());
								}
							}
							
						} catch (Exception e) {
							arrayOfPossible=new Object[0];
                            log.debug("Error : "+e);
						}
					}
				}
				
				if (arrayOfPossible != null) {
					showAsTree = false;
				}
				
				SDKTypeDescription sdkType = null;
				try {
					sdkType = getSDKTypeDescription(type);
				} catch (RemoteException e) {
                    log.debug("Error whith the type of the parameter",e);
				} catch (DunesServerException e) {
                    log.debug("Error whith the type of the parameter",e);
				} catch (SDKNoSuchTypeException e) {
                    log.debug("Error whith the type of the parameter",e);
				}
				
				
				// sdkType stays null if the lookup threw, and that case also switches to list.
				if(sdkType == null || !sdkType.isInInventory()){
					showAsTree = false;
				}
			}
		}
		

		else {

			showAsTree = false;
		}

		return showAsTree;
	}
	
	public boolean isPlugin(String generalType) {
		
		if (getParameter().getType().indexOf(':') != -1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Types without a colon count as existing; the 'Array/' prefix is removed before the module
	 * lookup.
	 */
	public boolean pluginExists(String typePlugin) {
		
		if (typePlugin.indexOf(':') != -1) {
			
			if (typePlugin.startsWith("Array/")) {
				typePlugin = typePlugin.substring("Array/".length(), typePlugin.length());
			}
			
			ModuleInfo info = getModuleInfo(typePlugin);
			
			if (info != null) {
				
				return true;
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Probes the module with a CHILDREN relation lookup on its bare name plus a colon. A finder
	 * failure carrying the plugin-returned-null message means invalid; any other finder failure,
	 * whether thrown directly or as the cause of a server exception, still counts as valid, while
	 * remote, no-such-type, factory and other server failures count as invalid.
	 */
	private boolean isPluginValid(String typePlugin) {
		
		if (typePlugin.startsWith("Array/")) {
			typePlugin = typePlugin.substring("Array/".length(), typePlugin.length());
		}
		
		ModuleInfo info = getModuleInfo(typePlugin);
		
		String type = info.getModuleName()+":";
		
		try {
			
			WebVisitor.getWebVisitor(getPage().getRequestCycle())
			.getUserFactory().findRelation(type, null, "CHILDREN", ConvertorContext.SERVER_CONTEXT);
			
			return true;
			
		} catch (RemoteException e) {
            log.warn("Error : "+e.getMessage());
			return false;
		} catch (SDKNoSuchTypeException e) {
            log.warn("Error : "+e.getMessage());
			return false;
		} catch (FactoryException e) {
            log.warn("Error : "+e.getMessage());
			return false;
		} catch (SDKFinderException e) {
            log.warn("Error : "+e.getMessage());
			if (e.getMessage().equals("_findRelation() --> Plugin return null objects")) {
				return false;
			}
			return true;
			
		} catch (DunesServerException e) {
			
			if (e.getCause() instanceof SDKFinderException) {
				
				if (!e.getCause().getMessage().equals("_findRelation() --> Plugin return null objects")) {
					return true;
				}
			}
            log.warn("Error : "+e.getMessage());
			return false;
		}
	}
	
	/**
	 * Takes the text before the first colon as the module name and returns the first module info
	 * with exactly that name; no match, a type without a colon or any exception yields null.
	 */
	private ModuleInfo getModuleInfo(String type) {
		
		ModuleInfo moduleInfo = null;
		
		try {
			String moduleName = null;
			int index = type.indexOf(':');
			moduleName = type.substring(0, index);
				
			
			ModuleInfo []infos = ((IVSOFactoryClient) WebVisitor.getWebVisitor(getPage().getRequestCycle())
			.getUserFactory()).getAllModuleInfo();
			
			for (ModuleInfo info : infos) {
				
				if (info.getModuleName().equals(moduleName)) {
					moduleInfo = info;
					return moduleInfo;
				}
			}
			
		} catch (Exception e) {
			
			moduleInfo = null;
            log.warn("Error : "+e.getMessage());
		}
		return moduleInfo;
	}
	
	/**
	 * Compares the whole type case-insensitively with the module's declared types, so 'foo:bar'
	 * finds a 'foo:Bar' description; no colon, no module or no match throws
	 * SDKNoSuchTypeException.
	 */
	private SDKTypeDescription getSDKTypeDescription(String sdkType) throws RemoteException, DunesServerException, SDKNoSuchTypeException {
		
		int index = sdkType.indexOf(':');
		
		
		if (index != -1) {
		
			ModuleInfo  mi = getModuleInfo(sdkType);
			
			if (mi != null) {
				
				SDKTypeDescription[] typeDescriptions = mi.getDeclaredSDKTypes();
				
				for (SDKTypeDescription td : typeDescriptions) {
					
					if (td.getType().equalsIgnoreCase(sdkType)) {
						return td;
					}
				}
			}
			
		}
		
		throw new SDKNoSuchTypeException(sdkType);
	}
}
