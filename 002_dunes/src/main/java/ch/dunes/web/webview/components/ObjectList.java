/*
 * Renders a list of objects, each wrapped in a WebObject, and tracks which item is selected by
 * comparing its "id" property with a selected id. getObjectArray reads the objects from exactly
 * one of the objects, attribute or action parameters, and caches the action results in the stored
 * object. getObjectListItems, getSelectedItem and the parity helpers build on that array while the
 * template iterates with object and index.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.StringUtil;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebObject;

import java.util.Collection;
import java.util.Vector;

import ognl.OgnlException;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.annotations.InjectObject;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.listener.ListenerInvoker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
  A dynamic list of objects.
*/


public abstract class ObjectList extends WidgetComponent
{

    private final static org.slf4j.Logger log = LoggerFactory.getLogger(ObjectList.class);

    /**
     * Request parameter read by getSelectedObjectId when no id has been set through doSelect or
     * setSelectedObjectId.
     */
    static private String SELECTED_ITEM_PARAMETER = "selectedItem";

    public String selectedObjectId;

	@Parameter(name = "objects", required = false)
	public abstract Object[] getObjects ();

   /**
    * Reads a named property of the item currently being rendered through WebObject.get; OGNL
    * failures reach the caller.
    */
   public Object getItemProperty(String name ) throws OgnlException{
       return getObject().get(name);
   }
    
	@Parameter
	public abstract IActionListener getListener ();

	public abstract WebObject getObject ();

	public abstract void setObject (WebObject obj);

	@InjectObject ("infrastructure:listenerInvoker")
	public abstract ListenerInvoker getListenerInvoker (); //injected


    public abstract int getIndex();

	public abstract Object getStoredObject();
	public abstract void setStoredObject(Object obj);

    public String getParityClass ()
    {
        return (isOdd() ? "odd" : "even");
    }
	
	public void doSelect(String id)
	{
	  setSelectedObjectId(id);
	}


	/**
	 * Rebuilds the wrapped list and returns the first item whose "id" equals the selected id, or
	 * null when nothing is selected or nothing matches.
	 */
	public WebObject getSelectedItem() throws OgnlException {

      WebObject object = null;
      if (getSelectedObjectId() != null) {
          for (Object item : this.getObjectListItems()) {
              if(item instanceof WebObject){
                object = (WebObject) item;
		if (isSelected(object)){
			return object;
		}
              }
          }
      }

		return null;
	}

	public boolean isSelected (WebObject object) throws OgnlException
	{
		String selectedId = getSelectedObjectId();
		String objectId = (String) object.get ("id");
               // A missing id on either side means not selected, which also keeps equals off a
               // null receiver.
               if (objectId == null || selectedId == null) return false;
		return objectId.equals (selectedId);
	}


	public boolean isCurrentItemSelected () throws OgnlException
	{
		WebObject item = this.getObject ();
		return isSelected (item);
	}

	// falls back to the 'selectedItem' request parameter when no id was selected
	public String getSelectedObjectId ()
	{
		if (selectedObjectId == null)
		{
			return getPage().getRequestCycle ().getParameter (SELECTED_ITEM_PARAMETER);
		}
		return selectedObjectId;
	}

	public void setSelectedObjectId (String selectedObjectId)
	{
		this.selectedObjectId = selectedObjectId;
	}

    /**
     * Parity uses the low bit of the loop index: index 3 is odd and index 0 is even, so the first
     * row gets class "even".
     */
    public boolean isOdd ()
    {
        return ((getIndex() & 1) != 0);
    }

    public boolean isEven ()
    {
        return ((getIndex() & 1) == 0);
    }

    /**
     * Wraps every element of getObjectArray in a new WebObject and builds a fresh Vector on each
     * call; a null array gives an empty list.
     */
    public Vector<WebObject> getObjectListItems()
    {
        Vector<WebObject> objectList = new Vector<WebObject>();
		Object[] objects = getObjectArray();
		if (objects != null) {
          for (int i = 0; i < objects.length; i++) {
              	objectList.add (new WebObject(objects[i]));
          }
		}
    	return objectList;
    }

    /**
     * Sets errMsg and returns false when none or more than one of attribute, action and objects is
     * set; exactly one is required.
     */
    public boolean assertParameters(String errMsg) {
      int check = 0;
      if (!StringUtil.isBlank(getAttribute())) check++;
      if (!StringUtil.isBlank(getAction())) check++;
      if (getObjects() != null) check++;
      if (check == 0) errMsg = "The parameters 'attribute', "
        + "'objects' and 'action' are null."
        + " One parameter must be definied.";
      if (check > 1) errMsg = "More than one of the parameters 'attribute', "
        + "'objects' and 'action' are defined."
        + " Only one parameter must be defined.";
      if (errMsg != null) return false;
      else return true;
    }

    /**
     * A cached stored object is returned first, so an action runs at most once while the stored
     * object lasts. The objects and attribute paths never fill that cache.
     */
    public Object[] getObjectArray () {
      String errMsg = null;
      if (getStoredObject() != null) {
        return (Object[])getStoredObject();
      }
      if (!assertParameters(errMsg)) {
        log.error(errMsg);
        throw new ApplicationRuntimeException (errMsg);
      }
      Object[] objects = null;
      if (getObjects() != null) {
        Object[] paramObjects = getObjects();
        objects = new Object[paramObjects.length];
        for (int i = 0; i < paramObjects.length; i++) {
          objects[i] = new WebObject(paramObjects[i]);
        }
        return objects;
      }
      Object attributeObj = null;
      if (!StringUtil.isBlank(getAttribute())) {
        attributeObj = getWebviewPage().getAttribute(getAttribute());
        if (attributeObj instanceof TypeConverter.NullObject) {
          errMsg = "Component error: The '" + getAttribute()
              + "' attribute is null.";
          log.error(errMsg);
          throw new ApplicationRuntimeException(errMsg);
        }
        // The items are wrapped by getObjectListItems.
        if (attributeObj == null || attributeObj instanceof Object[]) {
          return (Object[]) attributeObj;
        }
        return new Object[] {attributeObj};
      }
      Object[] actionParameters;
      Object parametersValues = getActionParameters();
      // Normalizes the action arguments: an array is used as is, an empty collection becomes null,
      // a non-empty collection becomes its array, and any other value, including null, becomes a
      // one-element array such as [null].
      if (parametersValues instanceof Object[]) {
        actionParameters = (Object[]) parametersValues;
      } else if (parametersValues instanceof Collection) {
        if (((Collection) parametersValues).isEmpty()) {
          actionParameters = null;
        } else {
          actionParameters = ((Collection) parametersValues).toArray();
        }
      } else {
        actionParameters = new Object[1];
        actionParameters[0] = parametersValues;
      }
      String actionName = getAction();
      if(actionName.toLowerCase().startsWith("attribute:")) {
        actionName = actionName.substring("attribute:".length());
      }
      Object actionExecuteObj = UtilWebviewComponent.executeAction(actionName,
          actionParameters, this);
       // An array result is wrapped in place, element by element, before it is cached. A single
       // non-null result becomes a one-element array, and null or NullObject is cached as an empty
       // array.
       if (actionExecuteObj instanceof Object[]) {
        objects = (Object[]) actionExecuteObj;
         for(int i=0; i<objects.length; i++){
             objects[i] = new WebObject(objects[i]);
         }
         setStoredObject(objects);
         return objects;
      } else {
        if (actionExecuteObj != null && !(actionExecuteObj instanceof TypeConverter.NullObject)){
          Object[] single = new Object[] {
          new WebObject(actionExecuteObj)};
          setStoredObject(single);
          return single;
        } else {
          setStoredObject(new Object[] {});
          return new Object[] {};
        }
      }
    }

}
