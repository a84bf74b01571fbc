/*
 * Resolves the object a webview component works on and wraps it in a WebObject, which is cached in
 * a framework-held property so that every lookup goes through getWebObject. The object comes from
 * a request parameter named by urlParameter, built with the VSO factory, or else from exactly one
 * of four component parameters: an object, a type plus string value converted remotely, a page
 * attribute, or an action result. The get, getObject, getStringRepresentation and toParam methods
 * all delegate to that cached WebObject, so the first call fixes the source and later calls reuse
 * it while the property stays set.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebObject;
import ch.dunes.web.webview.WebviewComponent;

import java.util.List;

import ognl.OgnlException;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Webview component to manage a webobject
 */
public abstract class WebObjectComponent extends WebviewComponent {

    private static final Logger log = LoggerFactory.getLogger(WebObjectComponent.class);
    // WebObject instance
    public abstract WebObject getWebObjectInMemory();

    /**
     * Backing property for the cached WebObject; getWebObject only rebuilds it when this reads
     * null.
     */
    public abstract void setWebObjectInMemory(WebObject webObject);

    /**
     * attribute, action, object and the type/stringValue pair are the four alternative sources
     * counted by assertParameters, and exactly one of them should be given.
     */
    @Parameter(name = "attribute", required = false)
    public abstract String getAttribute();

    @Parameter(name = "action", required = false)
    public abstract String getAction();

    /**
     * Only read when action is the chosen source; the list goes through translateParameters before
     * the action runs.
     */
    @Parameter(name = "actionParameters", required = false)
    public abstract List getActionParameters();

    // Component parameters
    @Parameter(required = false)
    public abstract String getUrlParameter();

    @Parameter(name = "object", required = false)
    public abstract Object getObjectParameter();

    @Parameter(name = "type", required = false)
    public abstract String getType();

    @Parameter(name = "stringValue", required = false)
    public abstract String getStringValue();

    /**
     * Optional override of the DOM id; getDomId falls back to the component id when this is null.
     */
    @Parameter(name = "domId", required = false)
    public abstract String getDomIdParameter();

    /**
     * Get the DOM identifier
     *
     * @return the current DOM identifier
     */
    public String getDomId() {
        if (getDomIdParameter() == null) {
            return getId();
        }
        return getDomIdParameter();
    }

    /**
     * Gets the WebObject. Creates it if not created
     *
     * @return WebObject
     */
    public WebObject getWebObject() {
        // A non-null cached value is returned as is, so parameter changes made after the first
        // call have no effect on the wrapped object.
        if (this.getWebObjectInMemory() == null) {
            Object object = null;
            WebObject webobject = null;
            String param = null;

            // A urlParameter that names a request parameter present in this request wins over all
            // component parameters; its value is passed, together with the factory, to the
            // WebObject constructor.
            if ((getUrlParameter() != null) && (getPage().getRequestCycle().getParameter(getUrlParameter()) != null)) {
                try {
                    param = getPage().getRequestCycle().getParameter(getUrlParameter());
                    webobject = new WebObject(param, this.getFactory());
                    if (webobject != null) {
                        this.setWebObjectInMemory(webobject);
                    }
                } catch (FactoryException e) {
                    String errMsg = "Factory Exception while creating WebObject";
                    log.error(errMsg);
                    // Factory failures are turned into an ApplicationRuntimeException, which stops
                    // the render with a logged message.
                    throw new ApplicationRuntimeException(errMsg);
                } catch (NullPointerException e) {
                    // A NullPointerException here is only logged: nothing is cached and the method
                    // returns null.
                    log.error("Cannot create object with, factory return a null pointer exeception");
                }

            } else {
                // Without a usable URL parameter the object comes from getObjectSource, which
                // validates the component parameters first.
                object = this.getObjectSource();
                this.setWebObjectInMemory(new WebObject(object));
            }
        }
        return this.getWebObjectInMemory();
    }

    /**
     * Look for param value in the object
     *
     * @param param : the param to find in the object
     * @return the attribute value
     */
    public Object get(String param, String valueIfParamNotExists) {
        // Both get variants resolve the WebObject lazily, so calling them can trigger object
        // creation and its exceptions.
        WebObject wo = getWebObject();
        return wo.get(param, valueIfParamNotExists);
    }

    /**
     * Look for param value in the object
     *
     * @param param : the param to find in the object
     * @return the attribute value
     * @throws OgnlException : if param not found in object
     */
    public Object get(String param) throws OgnlException {
        WebObject wo = getWebObject();
        return wo.get(param);
    }

    /**
     * Return the string representation of the object
     *
     * @return StringRepresentation
     * @throws UnsupportedTypeException, ConvertorException
     */
    public StringRepresentation getStringRepresentation() throws UnsupportedTypeException, ConvertorException {
        return getWebObject().getStringRepresentation();
    }

    /**
     * Return the params which can be added to an url
     *
     * @return String
     */
    public String toParam() {
        return getWebObject().toParam();
    }

    /**
     * Assert if the parameters are not null
     *
     * @return boolean
     */
    public boolean assertParameters(String errMsg) {
        //only one of this parameter must not be null
        int check = 0;

        // Counts how many sources are set. Blank attribute or action strings count as absent,
        // object must be non-null, and type counts only together with stringValue. Example:
        // attribute "a" plus a type without stringValue gives check 1.
        if (!StringUtil.isBlank(getAttribute())) {
            check += 1;
        }

        if (!StringUtil.isBlank(getAction())) {
            check += 1;
        }

        if (getObjectParameter() != null) {
            check += 1;
        }

        if ((getType() != null) && (getStringValue() != null)) {
            check += 1;
        }

        if (check == 0) {
            errMsg = "The parameters 'attribute', 'objects', 'stringRepresentation', stringType' and 'action' are null. One parameter must be definied.";
        }

        if (check > 1) {
            errMsg = "More than one of the parameters 'attribute', 'objects' and 'action' are defined. Only one parameter must be defined.";
        }

        // Returns false whenever errMsg is non-null, which covers check 0, check above 1 and a
        // non-null value passed in by the caller. Java passes the reference by value, so the
        // assignments above are not visible to the caller.
        return (errMsg != null) ? false : true;
    }

    /**
     * Gets the parameter's value
     *
     * @return the parameter value
     */
    public Object getParameter() {
        // Reads the raw "objectId" request parameter, independent of urlParameter and of the
        // cached WebObject.
        IRequestCycle cycle = getPage().getRequestCycle();
        return cycle.getParameter("objectId");
    }

    /**
     * Return the object stored in WebObject
     *
     * @return Object
     */
    public Object getObject() {
        return getWebObject().getObject();
    }

    /**
     * Gets the VSO Factory
     *
     * @return the factory
     * @throws FactoryException
     */
    public VSOFactoryClient getFactory() throws FactoryException {
        return this.getWebVisitor().getFactory();
    }

    /**
     * Gets the object source to build the WebObject
     *
     * @return the source
     */
    protected Object getObjectSource() {
        String errMsg = null;
        Object object = null;
        // Validation runs before a source is chosen, so a component with zero or several sources
        // throws instead of picking one.
        if (!assertParameters(errMsg)) {
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);
        }

        // After validation the sources are tried in a fixed priority: object, then type with
        // stringValue, then attribute, then action.
        if (getObjectParameter() != null) {
            object = getObjectParameter();
        } else if ((getType() != null) && (getStringValue() != null)) {
            object = this.convertFromTypeToObject();
        } else if (!StringUtil.isBlank(getAttribute())) {
            object = getWebviewPage().getAttribute(getAttribute());

            // A TypeConverter.NullObject value from the page attribute is rejected with an error
            // naming the attribute.
            if (object instanceof TypeConverter.NullObject) {
                errMsg = "Component error: The '" + getAttribute() + "' attribute is null. ";
                log.error(errMsg);
                throw new ApplicationRuntimeException(errMsg);
            }
        } else {
            String actionName = getAction();

            // An "attribute:" prefix is stripped case-insensitively before the action runs, e.g.
            // "Attribute:myAction" runs "myAction".
            if (actionName.toLowerCase().startsWith("attribute:")) {
                actionName = actionName.substring("attribute:".length());
            }

            object = UtilWebviewComponent.executeAction(actionName, translateParameters(getActionParameters()), this);

            // Null or NullObject action results become a plain Object, so the WebObject built on
            // this path always wraps a non-null value.
            if ((object == null) || (object instanceof TypeConverter.NullObject)) {
                object = new Object();
            }
        }

        return object;
    }

    /**
     * Builds a StringRepresentation from type and stringValue and asks it for the value through
     * the factory in Remote convertor mode. Each checked failure is logged and rethrown as an
     * ApplicationRuntimeException whose message carries the type and the value.
     */
    public Object convertFromTypeToObject() {
        Object object = null;
        String errMsg = null;
        try {
            StringRepresentation rep = new StringRepresentation(getType(), getStringValue());
            object = rep.fetchObjectValue(this.getFactory(), new ConvertorContext(ConvertorContext.Mode.Remote));
            return object;
        } catch (FactoryException e) {
            errMsg = "Error when trying to get the factory";
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);
        } catch (UnsupportedTypeException e) {
            errMsg = "Component error: Impossible to retrieve object with type = '" + getType() + "' and representation = '" + getStringValue() + "'.";
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);
        } catch (ConvertorException e) {
            errMsg = "Component error: Impossible to convert object with type = '" + getType() + "' and representation = '" + getStringValue() + "'.";
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);
        }
    }
}
