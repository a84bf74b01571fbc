package ch.dunes.web.webview.pages;

import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.WebviewPage;

import java.rmi.RemoteException;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Components which displays an attribute of an industrial object.
 * 
 * 
 */
public abstract class Attribute extends WebviewPage implements PageValidateListener {

    /**
     * Standard log configuration
     */
    public final static Logger log = LoggerFactory.getLogger(Attribute.class);

    /**
     * GET parameter for the request: Name of the attribut to display
     */
    public static final String PARAMETER_ATTRIBUTE = "attribute";

    /**
     * @return String Name of the attribute to display
     */
    public abstract String getAttributeName();

    /**
     * @param attributeName Set the attribut name.
     */
    public abstract void setAttributeName(String attributeName);

    /**
     * Convert the result in JSON and return it
     * 
     * @return JSON result as String
     */
    public String getJsonResult() throws UnsupportedTypeException, ConvertorException, FactoryException, RemoteException, SDKNoSuchTypeException, SDKFinderException, DunesServerException {

        // The attribute name was set during pageValidate. That call asserts the parameter is
        // present, so this runs only after validation.
        Object o = getAttribute(getAttributeName());

        String json = WebviewHelper.objectToJson(o);
        return json;
    }

    /**
     * All the work will be done in the validate method. It checks if the client has set the attribute parameter and stores its name for the getJsonResult() method.
     * 
     * @param event
     */
    public void pageValidate(PageEvent event) {

        // Super validate
        super.pageValidate(event, false);

        // Get the attribute name
        String attributeName = UtilWebviewComponent.getQueryParameterValueAndAssertNotNull(Attribute.PARAMETER_ATTRIBUTE, this);

        // Set the attribute name
        setAttributeName(attributeName);
    }
}
