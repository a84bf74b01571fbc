package ch.dunes.web.webview.components;

import ch.dunes.util.StringUtil;
import ch.dunes.web.webview.WebviewComponent;
import ch.dunes.web.webview.WebviewHelper;

import org.apache.tapestry.annotations.Parameter;

/**
 * WidgetComponent is an abstract class providing some functionalities common to
 * all dojo widgets.
 * 
 *  3 kind of parameters could be passed to the widget: action, object and js
 *  A usual utilisation of the component is:
 *  <comp jwcid="@ch.dunes.web.webview.components.MyWidget" 
 *    action="MyWidget.testMethod DunesPersistentObject() PersistentMetaClassID(persistentObjectID,10)"/>
 *    where testMethod(PersistentMetaClassID,Integer) is a public method of the MyWidget
 *    class or
 *  <comp jwcid="@ch.dunes.web.webview.components.MyWidget" 
 *    object="ognl:java.lang.Integer(10)"/>
 *  All the parameter are optional.
 *  
 */
public abstract class WidgetComponent extends WebviewComponent {
	@Parameter(required = false)
	public abstract String getAttribute(); 

	@Parameter(required = false)
	public abstract String getAction(); 

	@Parameter(required = false, defaultValue = "ognl:{}")
	public abstract Object getActionParameters();

	@Parameter(required = false, defaultValue = "ognl:new java.lang.String('')")
	public abstract String getActionPageUrl(); 

	@Parameter(required = false, defaultValue = "ognl:new java.lang.String('')")
	public abstract String getUrl(); 

	@Parameter(required = false)
	public abstract Object getObjectParameter(); 

	/**
	 * Converts objects into javascript 
	 */
	@Override
	public String objectToJson(Object object) {
		return WebviewHelper.objectToJson(object);
	}

	/**
	 * Is this a javascript tag or not (default). Set to true if you want the widget to be wrapped in 
	 * a javascript tag
	 */
	@Parameter(required = false, defaultValue = "ognl:false")
	public abstract boolean getIsJavascriptTemplate(); 

	/**
	 * The Dom id of the widget. If this parameter is blank, then both domId and id parameter
	 * are equal to the Tapestry id of the component (ie: tapestry.component.tree24)
	 */
	@Parameter(name="domId", required = false, defaultValue="")
	public abstract String getDomIdParameteter(); 
	/**
	 * The Dom id of the widget. 
	 */
	@Parameter(name="id", required = false, defaultValue="")
	public abstract String getIdParameter(); 


	/**
	 * The Css class of the tree. If this parameter is blank, then domClass and class are equal
	 * to the widget domClass
	 */
	@Parameter(name="domClass", required = false, defaultValue="")
	public abstract String getDomClassParameteter(); 

	/**
	 * The Css class of the tree. 
	 */
	@Parameter(name="class", required = false, defaultValue="")
	public abstract String getClassParameter(); 

	/**
	 * Returns the Dom Class of the Widget
	 * @return the Dom tree class as null or String
	 */
	public String getDomClass() {
		// A non-blank domClass wins over class; class is returned as is, even if blank or null.
		if (!StringUtil.isBlank(getDomClassParameteter())) {
			return getDomClassParameteter();
		} else {
			return getClassParameter();
		}
	}

	/**
	 * The Css Style of the tree. 
	 */
	@Parameter(name="style", required = false)
	public abstract String getStyleParameter(); 

	/**
	 * Returns the Dom Id of the Widget.
	 */
	public String getDomId() {
		// Order of precedence: domId, then id, then the Tapestry component id.
		if (!StringUtil.isBlank(getDomIdParameteter())) {
			return getDomIdParameteter();
		} else if (!StringUtil.isBlank(getIdParameter())){
			return getIdParameter();
		} else {
			return getId();
		}
	}

	/**
	 * Returns the Dom Id of the Widget with a suffix.
	 */
	public String getDomId(String suffix) {
		return getDomId() + suffix;
	}

	/**
	 * Returns the Css Style of the Widget.
	 */
	public String getStyle() {
		if (getStyleParameter() == null) {
			return "{}";
		} else {
			return getStyleParameter();
		}
	}

	/**
	 * Constructs the tag needed to import a widget.
	 * @param widgetName the widget name using the widget tag prefix to register.
	 * @return the dojo instruction  
	 */
	public String requireWidget(String widgetName) {
		// Example: "dunes:Tree" becomes "dunes.widget.Tree".
		widgetName = widgetName.replace(":", ".widget.");
		return "dojo.require('"+widgetName+"');";
	}

	/**
	 * Attach a widget to a dom node.
	 * @return the dojo instructions
	 */
	public String createWidget(String widgetName, String args, String elementId) {
		// The args value is inserted as raw script, so it must already be a valid object literal.
		return "dojo.widget.createWidget('"+widgetName+"'," + args + ", document.getElementById('"+ elementId +"'));";
	}

	/**
	 * Allows to convert a string that can be used in the js
	 * @param value the string to convert
   * @return converted string 
	 */
	
	public String convertToJsString(String value) {
		// Backslashes are escaped first; doing it later would double the escapes added for the
		// quotes.
		String r = value.replace("\\", "\\\\");
		r = r.replace("'", "\\'");
		r = r.replace("\"", "\\\"");
	                
		return r;
	}
	
	
}
