/*
 * Builds a tree of plug-in inventory items, and gives the page template the tree's type, root
 * label, icons, CSS classes and script URLs. The root object comes from exactly one of the
 * attribute, action or object parameters, resolved by getGeneralObject. getRootName either shows
 * that object's display name or, when no root is given, the display name of the module matching
 * getType. While the tree renders, the template sets item and pluginTypeName for each node, and
 * the item-based getters read them.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.services.PluginImageService;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.asset.ExternalAsset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specialization of a Tree, used to show a set of plugins in a tree.
 */
public abstract class InventoryTree extends ObjectTree
{

    /**
     * Shared by every instance; errors are logged here just before they are rethrown as
     * ApplicationRuntimeException.
     */
    private static Logger log = LoggerFactory.getLogger(InventoryTree.class);

    /**
     * Name of a page attribute, not the type itself; getType and getInventoryId read that
     * attribute's value as the plug-in type string.
     */
    @Parameter(
        name="pluginName",
        required = false)
    
    public abstract String getPluginName();
    
    /**
     * Page attribute holding the root object; it can also be given under the alias "root". It
     * takes precedence over action and object in getGeneralObject.
     */
    @Parameter(
        name="attribute",
        aliases="root",
        required = false)
    
    public abstract String getAttribute();

    @Parameter(
        name="action",
        required = false)
    
    public abstract String getAction();

    @Parameter(
        name="actionParameters",
        required = false)
    
    public abstract List getActionParameters();

    /**
     * Defaults to an empty string rather than null, so templates can concatenate it without a null
     * check.
     */
    @Parameter(
        name="actionPageUrl",
        required = false,
        defaultValue = "ognl:new java.lang.String('')")
    
    public abstract String getActionPageUrl();

    @Parameter(
        name="object",
        required = false)
    
    public abstract Object getObjectParameter();
 
    /**
     * Cache for getType: once it is non-null, getType returns it without reading the page
     * attribute again.
     */
    public abstract String getTypeName();
    public abstract void setTypeName(String typeName);

    public abstract ModuleInfo getModule();
    public abstract void setModule(ModuleInfo module);
    public abstract String getTitle();
    public abstract void setTitle(String title);
    
    /**
     * Node being rendered; getDynamicAsset, getClasse and the getFinderResult* getters handle
     * ModuleInfo and FinderResult values and otherwise return null or the not-selected class.
     */
    public abstract Object getItem();
    public abstract void setItem(Object item);
    // set of keys which are active
    public abstract Set   getItemState();

    
    // the two following parameters can be set
    // during recursion
    public abstract String getPluginTypeName();
    public abstract void setPluginTypeName(String pluginTypeName);

    // ************************

    public String getType()
    { if (getTypeName() != null) return getTypeName();
        // Resolves the type from the attribute named by pluginName and stores it through
        // setTypeName. With a blank pluginName it caches and returns null, so the next call
        // resolves again.
        Object o = null;
      String typeName = null;
      
        if (!StringUtil.isBlank(getPluginName())) {
          o = getWebviewPage().getAttribute(getPluginName());
          // A NullObject value marks a page attribute that exists but holds null, which is
          // reported as a component error rather than passed on.
          if (o instanceof TypeConverter.NullObject) {
            String errMsg = "Component error: The '" + getPluginName() + "' attribute is null.";
            log.error(errMsg);
            throw new ApplicationRuntimeException (errMsg);
          }
          typeName = (String) o;
        }
        // Strips a version suffix after the first colon, so "Descriptor:1.2.3" becomes
        // "Descriptor" and a name with no colon is kept whole; without a plug-in name there is none.
        if (typeName != null && typeName.indexOf(':') != -1) {
            int index = typeName.indexOf(':');
            // typeName = Descriptor:1.2.3 -> Descriptor
            typeName = typeName.substring(0, index);
        }
        
        setTypeName(typeName);
        return typeName;
    }
    

    /**
     * Returns the label of the tree root. With no root object it uses the module whose name equals
     * getType. Otherwise it wraps the root in a StringRepresentation to learn its type, fetches
     * the real object from the server in remote mode unless it is already a FinderResult, and
     * returns that FinderResult's display name.
     */
    public String getRootName() {

        Object root = null;
        // the root is given by the attribute, action or object parameter
        root = getGeneralObject();
        
        if (root == null)
            return getModuleInfo(getType()).getModuleDisplayName();
        
        String typeName = null;
        StringRepresentation representation = null;
        try {
            // Both conversion failures are turned into ApplicationRuntimeException with the root's
            // class and toString in the message, so the page shows a component error.
            representation = new StringRepresentation(root);
        } catch (UnsupportedTypeException uste) {
            String errMsg = "Component error: " +
                    "Impossible to retrieve object with type = '" +
                    root.getClass().getName() + "' and representation = '" +
                    root + "'.";
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);
        } catch (ConvertorException ce) {
            String errMsg = "Component error: " +
                    "Impossible to convert object with type = '" +
                    root.getClass().getName() + "' and representation = '" +
                    root + "'.";
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);
        }
        typeName = representation.getType();
        try
        {
            // A FinderResult already carries its display name, so the remote fetch is only needed
            // for other root values.
            if (!(root instanceof FinderResult))
                root = representation.fetchObjectValue(
                  getWebVisitor().getFactory(),
                new ConvertorContext(ConvertorContext.Mode.Remote));        
        } catch (Exception e) {
           String errMsg = "Component error: " +
                   "Impossible to retrieve object with type = '" +
                   typeName + "'.";
           log.error(errMsg, e);
           throw new ApplicationRuntimeException(errMsg, e);
        }

        FinderResult fr = (FinderResult)root;
        return fr.getDisplayName();

    }

    /**
     * Linear search of all modules known to the factory, comparing module name to type with exact,
     * case-sensitive equality. It returns the first match, or null when none matches or the
     * factory call throws (the throw is logged at warn level).
     */
    private ModuleInfo getModuleInfo(String type){

        ModuleInfo moduleInfo = null;
        try{
            ModuleInfo[] infos = null;
            String moduleName = null;
            infos = WebVisitor.getWebVisitor(getRequestCycle()).getFactory().getAllModuleInfo();
            
            for(ModuleInfo info : infos){
                if(info.getModuleName().equals(type)){
                    moduleInfo = info;
                    break;
                }

            }
        } catch(Exception e){
            log.warn("Error : " + e.getMessage());
            moduleInfo = null;
        }
        return moduleInfo;
    }

    /**
     * Returns the factory's server object, or null when the factory cannot be reached; each of the
     * three failures is logged only at debug level.
     */
    private ServerDunesObject getServerDunesObject(){

        try{
            return WebVisitor.getWebVisitor(
                        getRequestCycle()).getFactory().getServerObject();
        
        } catch (RemoteException re) {
            log.debug("Error when trying to get the factory", re);
        } catch (FactoryException fe) {
            log.debug("Error when trying to get the factory", fe);
        } catch (DunesServerException dse) {
            log.debug("Error when trying to get the factory", dse);
        }
        return null;
   }



    /**
     * A ModuleInfo node takes its icon from the current pluginTypeName, and a FinderResult node
     * from its own type; any other item gets no asset.
     */
    public IAsset getDynamicAsset() {
      if (getItem() instanceof ModuleInfo) {
        return new ExternalAsset(PluginImageService.getUrl(getRequestCycle(),
            getPluginTypeName()), null);
      } else
      if (getItem() instanceof FinderResult) {
        FinderResult fr = (FinderResult) getItem();
        return new ExternalAsset(PluginImageService.getUrl(getRequestCycle(),
                                          fr.getType()), null);
      } else return null;

    }
    public String getFinderResultDisplayName() {

      String name = null;
      if(getItem() instanceof FinderResult){

        FinderResult frId = (FinderResult)getItem();
        name = frId.getDisplayName();
          
      }

      return name;

    }

    public String getFinderResultType() {

      String name = null;
      if(getItem() instanceof FinderResult){

        FinderResult frId = (FinderResult)getItem();
        name = frId.getType();

      }
      return name;

    }
    // in case of the rendering with a recursion, need this method
    // only in FinderResult objects
    public String getFinderResultId() {

      String name = null;
      if(getItem() instanceof FinderResult){

        FinderResult frId = (FinderResult)getItem();
        name = frId.getId();

      }

      return name;

    }

    // identifies the javascript object of the tree
    public String getInventoryId() {
        String pluginName = (String) getWebviewPage().getAttribute(getPluginName());
        return pluginName + "_tree";
    }
    
    /**
     * Absolute URL of the page that serves the tree's JSON data, resolved through the webview
     * page.
     */
    public String getJsonUrlForTree() {
        return getWebviewPage().getAbsoluteUrl("~/system/inventorytree_result.html");
    }
 
    public String getOtherPartUrl() {
        String url = null;
        url = getWebviewPage().getAbsoluteUrl("~/system/vmo/partials/");
        return url;
    }

    // return css class appended to the corresponding selected plugin
    public String getClasse()
    {
      String result = null;
      final String selected = "treeItemselected", notSelected = "treeItemNotSelected";
      if (getSelectedItemId() == null) result = notSelected;
      else if (getItem() instanceof FinderResult) { 
        String selectedFR = getSelectedItemId();
        FinderResult finderResult = (FinderResult)getItem();
        if (selectedFR.equals(finderResult.getId())) result = selected;
        else result = notSelected;
      }
      else { 
        String selectedModule = getSelectedItemId();
        if (selectedModule.equals("moduleInfo")) result = selected;
        else result = notSelected;
      } 
      return result;
    } //getClasse
    
    
   /**
    * Counts how many of attribute, action and object are set. More than one sets errMsg and the
    * method then returns false, while zero counts as valid because the tree can fall back to a
    * module root.
    */
   public boolean assertParameters(String errMsg) {
       int check = 0;
       if (!StringUtil.isBlank(getAttribute())) check++;
       if (!StringUtil.isBlank(getAction())) check++;
       if (getObjectParameter() != null) check++;
       if (check > 1) errMsg = "More than one of the parameters 'attribute', "
           + "'javaObject' and 'action' are defined."
           + " Only one parameter must be defined.";
       if (errMsg != null) return false;
       else return true;
   } // assertParameters

    /**
     * Resolves the root in a fixed order: the attribute, then the action, then the object
     * parameter. The first one set wins, and a NullObject result at any step raises an
     * ApplicationRuntimeException. When none is set the object parameter's null is returned, which
     * makes getRootName use the module display name.
     */
    protected Object getGeneralObject() {
        String errMsg = null;
        Object o = null;
        if (!assertParameters(errMsg)) {
          log.error(errMsg);
          throw new ApplicationRuntimeException(errMsg);
        }
        if (!StringUtil.isBlank(getAttribute())) {
          o = getWebviewPage().getAttribute(getAttribute());
          if (o instanceof TypeConverter.NullObject) {
              errMsg = "Component error: The '" +
                  getAttribute() + "' attribute (root) is null.";
              log.error(errMsg);
              throw new ApplicationRuntimeException(errMsg);
          }
          else return o;
        }
        if (!StringUtil.isBlank(getAction())) {
          String actionName = getAction();
          // The prefix test is case-insensitive, so "Attribute:findRoots" runs the action
          // "findRoots".
          if(actionName.toLowerCase().startsWith("attribute:")) {
            actionName = actionName.substring("attribute:".length());
          }
          o = UtilWebviewComponent.executeAction(actionName, translateParameters(
            getActionParameters()), this);
          if (o instanceof TypeConverter.NullObject) {
              errMsg = "Component error: The '" + getAction() +
                  "' action returns null.";
              log.error(errMsg);
              throw new ApplicationRuntimeException(errMsg);
          } else {
            return o;
          }
        }
        o = getObjectParameter();
        if (o instanceof TypeConverter.NullObject) {
            errMsg = "Component error: The '" + getObjectParameter() +
                "' java object is null.";
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);
        }
        return o;
    }//getGeneralObject


    /**
     * Builds the icon URL from the plug-in part of the type by dropping a leading "Array/" and
     * anything after the first colon, so "Array/VC:Folder" gives the icon of "VC".
     */
    public String getIconUrl() {

      String type = getType();
      if(type.startsWith("Array/")){
      type = type.substring("Array/".length(), type.length());
      }
      int index = type.indexOf(':');
      String pluginName = null;
      if (index != -1){
        pluginName = type.substring(0, index);
      } else {
        pluginName =type;
      }
      
      return PluginImageService.getUrl(getRequestCycle(), pluginName);
    }
}
