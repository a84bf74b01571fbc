package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.type.qualifier.TQSDKRootObject;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.services.PluginImageService;
import ch.dunes.web.webview.WebVisitor;

import java.util.List;

import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Make jason file from tree parameter.
 *
 */
public abstract class MakeJasonFileForChooserTree extends MakeJasonFileForChooser {
    
    /** Logger. */
    private static final Logger log = LoggerFactory.getLogger(MakeJasonFileForChooserTree.class);
	    
	/**
     * @return the form id.
     */
    @Persist("session")
    public abstract String getFormId();

    /**
     * @param formId The form id to set.
     */
    public abstract void setFormId(String formId);

	/**
     * @return the widget id.
     */
    @Persist("session")
    public abstract String getWidgetId();

    /**
     * @param param The widget id to set.
     */
    public abstract void setWidgetId(String param);
	
    /**
     * @return the object id.
     */
    @Persist("session")
    public abstract String getObjectId();
    
    /**
     * @param param The object id to set.
     */
    public abstract void setObjectId(String param);
	
	/**
	 * Load the widget and object ids from the request data.
	 */
	public void pageBeginRender(PageEvent event) {
		// The superclass render runs before the ids are read from the data parameter.
		super.pageBeginRender(event);
	
		// The data parameter is required; if it is null, the split below throws
		// NullPointerException.
		String data = Util.getParameter("data", getRequest());
		setWidgetId(getObjectIdFromDataString(data, "widgetId"));
		setObjectId(getObjectIdFromDataString(data,"objectId"));
	}
	
	/**
	 * This expects text like widgetId:'abc',... and returns abc. It takes the text after the first
	 * occurrence of the key up to the next comma, then drops the two characters after the colon
	 * and the last character.
	 */
	public String getObjectIdFromDataString(String data, String stringObject) {
		String[] objs = data.split(stringObject);
		// If the key is absent, index 1 does not exist and ArrayIndexOutOfBoundsException is
		// thrown.
		String widget = objs[1];
		String[] widgetObjs = widget.split(",");
		String widgetId = widgetObjs[0].replaceAll("[\\s}]+$", "");
		int beginIndex = widgetId.indexOf(":");
		int endIndex = widgetId.length()-1;
		// beginIndex+2 skips ':' plus the opening quote; endIndex drops the closing quote, e.g.
		// ":'x1'" (or ":'x1'}", the "}" is dropped first) gives "x1".
		widgetId = widgetId.substring(beginIndex+2, endIndex);
		return widgetId;
	}
	
	/**
	 * Load values from the request parameters.
	 */
	public void setValuesFromUrl() {
		super.setValuesFromUrl();
		
		/*
		 * Do this only if formId is not null or empty.
		 */
        if (Util.getParameter("formId", getRequest()) != null &&
		!"".equals(Util.getParameter("formId", getRequest()))) {
		
        	// Like the array values, the form id persists in the session and only a non-empty
        	// value replaces it.
        	String formId = Util.getParameter("formId", getRequest());
        	setFormId(formId);
        }
		
    }

	/**
	 * @see ch.dunes.vso.web.webform.components.editors.MakeJasonFileForChooser#getJasonText()
	 */
	public String getJasonText() {
		
		// List of FinderResult which will form the json result
		List<FinderResult> list = null;
		
		String objectId = getObjectId();

		// Expected behavior:
		// If the objectId is "root":
		// 1. If a type qualifier has a root object defined, we return the children of this object
		// 2. If no root object is defined, we list one part of the inventory depending on the type of the parameter

		// If the objectId is not "root":
		// 3. If we expand a FinderResult (category), we return the children of this category
		// 4. Otherwise, we return an empty list
		if (objectId.equals("root")) {

			// If the object is in the root we must make a difference between
			// a default path or the path defined in the type qualifier

			String type = getType();
			boolean isRootDefine = false;
			Object root = null;
			// If several root qualifiers are present, the last one that resolves wins.
			for (TypeQualifierValue tqv : getParameter().getTypeQualifierValues()) {
				if(tqv.getTypeQualifier() instanceof TQSDKRootObject) {
					try {
						root = tqv.getValue(WebVisitor.getWebVisitor(getPage().getRequestCycle()).getUserFactory(),getParameter().getOgnlMap(), false, new ConvertorContext(ConvertorContext.Mode.Remote));
						// A NotFoundObject or null root falls back to listing the module
						// inventory.
						if (!(root instanceof NotFoundObject)) {
							if(root != null) {
								isRootDefine = true;
							}
						}
					} catch (ValueConvertionException e) {
						log.debug("Error when trying to get the qualifier value"+e.getMessage());
					} catch (FactoryException e) {
						log.debug("Error when trying to get the factory."+e.getMessage());
					}
				}
			}
			
            // we remove the possible label "array"
            if (type.startsWith("Array/")) {
        		type = type.substring("Array/".length(),type.length());
            }
            
			if(isRootDefine) {
				try {
					// The root is assumed to be a FinderResult; any other class fails the cast,
					// which is caught, so the method returns null.
					FinderResult parent = (FinderResult)root;
					list = getWebVisitor().getFactory().findRelation (parent.getType(),parent.getId(),"CHILDREN",ConvertorContext.REMOTE_CONTEXT);
				} catch (Exception e) {
					log.debug("Error : "+e.getMessage(),e);
					return null;
				}

			}
			else {
				// Return all moduleInfo
				ModuleInfo miRoot = this.getModuleInfo (type);
				// Return all FinderResult
				try {
					// The module name followed by ':' addresses the module's top level, e.g.
					// "VC:".
					String inventoryType = miRoot.getModuleName()+":";
					list = getWebVisitor().getFactory().findRelation (inventoryType,null,"CHILDREN", ConvertorContext.REMOTE_CONTEXT);
				} catch (Exception e) {
					log.debug("Error : "+e.getMessage(),e);
					return null;
				}
            } // end else
        } else {
            StringRepresentation stringRepr = null;
            Object source = null;
            // Resolve errors are only logged; source then stays null and the result is "[]".
            try {
                stringRepr = StringRepresentation.getFromUrlParameter(getWidgetId());
                source = stringRepr.fetchObjectValue(getWebVisitor().getFactory(), new ConvertorContext(ConvertorContext.Mode.Remote));
            } catch(UnsupportedTypeException e) {
                log.error("Component error: Impossible to retrieve object .");
            } catch(ConvertorException e) {
                log.error("Component error: Impossible to convert object .");
            } catch(Exception e) {
                // other exception (RemoteException, FactoryException, ...)
                log.error("Error when trying to get the factory .",e);
            }
			if(source instanceof FinderResult) {
				try {
					FinderResult parent = (FinderResult)source;
					list = getWebVisitor().getFactory().findRelation(parent.getType(),parent.getId(),"CHILDREN", ConvertorContext.REMOTE_CONTEXT);
				} catch (Exception e) {
					log.debug("Error : "+e.getMessage(),e);
					return null;
				}
			}
		}
		
		String jasonText = null;
		String prop = "";
		
		if (list != null) {
			for(int i=0; i<list.size(); i++) {
				FinderResult obj = list.get(i);
				
				// Filtered-out results still trigger the comma test only when kept, so a skipped
				// last element leaves a trailing comma.
				if (matchExpression(obj)) {
					
				  	prop += 
				  	"{" +
				  	"'title':'" + escapeString(obj.getDisplayName()) + "'," +
				  	"'widgetId':'" + getStringRepresentation(obj) + "'," +
				  	"'objectId':'" + obj.getId() + "'," +
				  	"'type':'" + escapeString(getType()) + "'," +
				  	"'formId':'" + escapeString(getFormId()) + "'," +
				  	"'isNotClickable':'" + isNotClickable(obj) + "'," +
				  	"'paramName':'" + escapeString(getParamName()) + "'," +          
				  	"'childIconSrc':'" + Util.EncodeUrl(PluginImageService.getUrl(getRequestCycle(),obj.getType())) + "'," +
				  	"'isFolder':" + isSourceEmpty(obj) + "" +
				  	"}";

				  	if (i!=list.size()-1) {
				  		prop += ",";
				  	}
			  	
				}
			}
		}

		jasonText = "[" + prop +"]";
	
		return jasonText;

	}
		
	/**
	 * Source is FinderResult or ModuleInfo or other DunesObject.
	 * Depends on the data structure, the root can be manage different way.
	 * @param cat The source to check.
	 * @return true if a FinderResult or ModuleInfo source has children, false if it has none or the check fails;
	 *         true for any other source.
	 */
	public boolean isSourceEmpty(Object cat) {
		// A return of -1 from hasChildrenInRelation is taken to mean no children; any other value
		// marks the node as a folder.
		if(cat instanceof FinderResult) {
		
			FinderResult parent = (FinderResult)cat;
			try {
				int ret = getWebVisitor().getFactory().hasChildrenInRelation(parent.getType(), parent.getId(), "CHILDREN");
				if(ret != -1) {
					return true;
				}
				else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		else if (cat instanceof ModuleInfo) {
			try {
				ModuleInfo info = (ModuleInfo) cat;
				String type = info.getModuleName()+":";

				int ret = getWebVisitor().getFactory().hasChildrenInRelation(type, null, "CHILDREN");
				if(ret != -1) {
					return true;
				}
				else {
					return false;
				}
			} catch (Exception e) {
				log.debug("Error : "+e.getMessage(),e);
				return false;
			}
		}
		// In any other case, return true
		return true;
	}
	
	
	/**
	 * Return the moduleInfo matching the module part of the given type.
	 * @param type The type to find the moduleInfo for.
	 * @return Return module info of the type, or null if none is found.
	 */
	public ModuleInfo getModuleInfo (String type) {
		
		// If type starts with label "array", we remove it
        if (type.startsWith("Array/")) {
    		type = type.substring("Array/".length(),type.length());
        }
		
		ModuleInfo moduleInfo = null;
		try {
			String moduleName = null;
			int index=0;
			
			// With no ':' in the type, substring throws; this is caught, so the method returns
			// null, and the caller then fails on miRoot.
			index = type.indexOf(':');
			moduleName = type.substring(0,index);
			
			IVSOFactoryClient vsoFactory = (IVSOFactoryClient)WebVisitor.getWebVisitor(getRequestCycle()).getUserFactory();
			ModuleInfo[] infos = vsoFactory.getAllModuleInfo();
			for(ModuleInfo info: infos) {
				if(info.getModuleName().equals(moduleName)) {
					moduleInfo = info;
					break;
				}
			}
		}
		catch(Exception e) {
			moduleInfo = null;
			log.warn("Error : "+e.getMessage());
		}
		return moduleInfo;
	}
}
