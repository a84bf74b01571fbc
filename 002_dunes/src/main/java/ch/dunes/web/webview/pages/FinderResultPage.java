package ch.dunes.web.webview.pages;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebObject;
import ch.dunes.web.webview.WebviewPage;

import ognl.OgnlException;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Finder Result Page is a WebviewPage that can be dynamically personalized by a URL abstract
 * type.<br> The object is identified by the "itemId" parameter, by a webview attribute or by the
 * result of an action.
 */

public abstract class FinderResultPage extends WebviewPage implements PageValidateListener {

    /**
     * The logger for this class.
     */
    private static final Logger log = LoggerFactory.getLogger(FinderResultPage.class);

    /**
     * Gets the web object in memory that is personalized by the finder result page.
     *
     * @return a web object
     */
    public abstract WebObject getWebObjectInMemory();
    /**
     * Sets the web object in memory that should be personalized by the finder result page.
     *
     * @param webObject a web object
     */
    public abstract void setWebObjectInMemory(WebObject webObject);

    /**
     * Gets the remote vso object id that persists in the session.
     *
     * @return a remote vso object id
     */
    @Persist("session")
    public abstract String getAbstractItemId();
    /**
     * Sets the remote vso object id.
     *
     * @param abstractItemId a remote vso object id
     */
    public abstract void setAbstractItemId(String abstractItemId);

    /**
     * Remote VSO objects access is done in the validation phase. Subclasses must call this
     * method.
     *
     * @param event the page validation event
     */
    public void pageValidate(PageEvent event) {
        // The second argument is passed as false here, unlike the one-argument call made by other
        // pages; what the flag controls is decided in WebviewPage.
        super.pageValidate(event, false);
        
        // When none of these command parameters is present, a new itemId in the request replaces
        // the one kept in the session.
        if (getParameter("cancel") == null &&
            getParameter("delete") == null && 
            getParameter("suspend") == null && 
            getParameter("resume") == null &&
            getParameter("reset") == null && 
            getParameter("start") == null && 
            getParameter("stop") == null) { 
            if (this.getParameter("itemId") != null) {
                String value = (String) this.getParameter("itemId");
                this.setAbstractItemId(value);
            } else if (!StringUtil.isBlank(getAttribute()) || !StringUtil.isBlank(getAction())) {
                this.setAbstractItemId(null);
            }
            // Only reached when itemId was absent, so this stores null again; kept to mirror the
            // command branch.
            if (this.getAbstractItemId() == null) {
                String value = (String) this.getParameter("itemId");
                this.setAbstractItemId(value);
            }
        } else {
            // With a command parameter present, the session id is kept as long as one exists, so
            // the command acts on the object shown before.
            if (this.getAbstractItemId() == null) {
                String value = (String) this.getParameter("itemId");
                this.setAbstractItemId(value);
            }
        }
    }

    public String getAttribute() {
        return (String) getParameter("attribute"); //$NON-NLS-1$
    }

    public String getItemId() {
        return (String) getParameter("itemId");
    }

    public String getAction() {
        return (String) getParameter("action"); //$NON-NLS-1$
    }

    public Object[] getActionParameters() {
        return (Object[]) getParameter("actionParameter"); //$NON-NLS-1$
    }

    /**
     * Gets the id that is used as the html element id.
     *
     * @return the dom id parameter
     */
    public abstract String getDomIdParameter();

    /**
     * Returns the DOM id, that is, the domIdParameter, or the component id when it is not set.
     *
     * @return the dom id
     */
    public String getDomId() {
        if(this.getDomIdParameter()==null){
            return this.getId();
        } else {
            return this.getDomIdParameter();
        }
    }

    /**
     * Main method of the Finder Result Page.<br> Gets the webObject which is personalized by the
     * webView.<br> If no web object is in memory yet, the '<code>webObjectInMemory</code>'
     * variable is set with a new web object built from the object source.
     *
     * @return a web object which is personalized by the getItemId abstract type
     */
    public WebObject getWebObject() {
        // Built once per page instance; later calls reuse the cached object, so the source
        // parameters are read only on first access.
        if (getWebObjectInMemory() == null) {
            Object o = getObjectSource();
            setWebObjectInMemory(new WebObject(o));
        }        
        return getWebObjectInMemory();
    }
    
    public Object get(String name, String valueIfNotFound){
        WebObject webObject = getWebObject();
        
        return webObject.get(name, valueIfNotFound);
    }
    
    public Object get(String name) throws OgnlException{
        WebObject webObject = getWebObject();

        return webObject.get(name);
    }    

    public StringRepresentation getStringRepresentation() throws UnsupportedTypeException,
            ConvertorException {
        return getWebObject().getStringRepresentation();
    }

    public String toParam() {
        return getWebObject().toParam();
    }

    /**
     * Counts how many sources are set: attribute, session item id, or action. Returns null when
     * exactly one is set, otherwise an error message. For example, attribute and action both set
     * gives a count of 2 and the "more than one" message.
     */
    public String assertParameters() {
        String errMsg = null;
        int check = 0;

        // exactly one of attribute, item id or action must be set
        if (!StringUtil.isBlank(this.getAttribute())) {
            check++;
        }

        // The item id is counted when non-null, not when non-blank, so an empty string still
        // counts as a source.
        if (this.getAbstractItemId() != null) {
            check++;
        }

        if (!StringUtil.isBlank(this.getAction())) {
            check++;
        }

        if (check == 0) {
            errMsg = "The parameters 'attribute', 'objects', 'stringRepresentation', "
                    + "stringType' and 'action' are null. One parameter must be definied.";
        }

        if (check > 1) {
            errMsg = "More than one of the parameters 'attribute', 'objects' "
                    + "and 'action' are defined. Only one parameter must be defined.";
        }

        return errMsg;
    }

    /**
     * Reads "objectId" straight from the request cycle, not through the page parameter lookup used
     * elsewhere.
     */
    public Object getParameter() {
        IRequestCycle cycle = this.getPage().getRequestCycle();

        return cycle.getParameter("objectId");
    }

    public Object getObject() {
        return getWebObject().getObject();
    }

    public VSOFactoryClient getFactory() throws FactoryException {
        return this.getWebVisitor().getFactory();
    }

    /**
     * Throws ApplicationRuntimeException unless exactly one source is set. The session item id
     * takes precedence over attribute and action.
     */
    protected Object getObjectSource() {
        String errMsg = null;
        Object object = null;

        errMsg = this.assertParameters();
        if (errMsg != null) {
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);
        }
        
        if (this.getAbstractItemId() != null) {
            object = this.convertFromTypeToObject();
        } else {
            Object o = null;

            if (!StringUtil.isBlank(getAttribute())) {
                o = this.getAttribute(this.getAttribute());
                // A NullObject from an attribute is a hard error, but the same value from an
                // action falls through to the placeholder below.
                if (o instanceof TypeConverter.NullObject) {
                    errMsg = "Component error: The '" + this.getAttribute()
                            + "' attribute is null.";
                    log.error(errMsg);
                    throw new ApplicationRuntimeException(errMsg);
                }
            } else {
                o = UtilWebviewComponent.executeAction(this.getAction(), this
                        .getActionParameters(), this);
            }
            // A null or NullObject result becomes a plain new Object(), so callers never receive
            // null from this branch.
            if (o == null || (o) instanceof TypeConverter.NullObject) {
                object = new Object();
            } else {                  
                object = o;
            }
        }
        return object;
    }

    /**
     * Decodes the session item id as a URL-form StringRepresentation and resolves it through the
     * visitor's factory. Each failure is logged and rethrown without its cause.
     */
    public Object convertFromTypeToObject() {
        Object object = null;
        String errMsg = null;

        try {
            StringRepresentation rep = StringRepresentation.getFromUrlParameter(this
                    .getAbstractItemId());
            object = rep.getObjectValue(this.getFactory());            
        } catch (FactoryException e) {
            errMsg = "Error when trying to get the factory";
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);

        } catch (UnsupportedTypeException e) {
            errMsg = "Component error: Impossible to retrieve object with "
                    + this.getAbstractItemId();
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);

        } catch (ConvertorException e) {
            errMsg = "Component error: Impossible to convert object with "
                    + this.getAbstractItemId();
            log.error(errMsg);
            throw new ApplicationRuntimeException(errMsg);
        }
        return object;
    }

}
