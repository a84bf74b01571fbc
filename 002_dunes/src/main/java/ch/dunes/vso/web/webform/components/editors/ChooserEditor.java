package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.webview.WebView;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.webform.Webform;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebviewPage;

import java.util.Vector;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooser Editor.
 * 
 */
public abstract class ChooserEditor extends WebviewPage implements PageBeginRenderListener {
    /**
     * Logging stuff.
     */
    private static Logger log = LoggerFactory.getLogger(ChooserEditor.class);

    /**
     * To avoid to put the same OBJECT more than one time in the array.
     */
    public static final boolean canDuplicateInArrayType = false;

    /**
     * Get the type.
     * 
     * @return type the type
     */
    @Persist("session")
    public abstract String getType();

    /**
     * Set the type.
     * 
     * @param type
     *            the type
     */
    public abstract void setType(String type);

    /**
     * Get the list of qualifiers for this parameter.
     * 
     * @return a vector that contain the TypeQualifierValues of the parameter (can be null if there isn't any qualifiers).
     */
    @Persist("session")
    public abstract Vector<TypeQualifierValue> getTypeQualifierValue();

    /**
     * Set the list of qualifiers for this parameter.
     * 
     * @param typeQualifierValue
     *            a vector that contains the TypeQualifierValues of the parameter (can be null if there isn't any qualifiers).
     */
    public abstract void setTypeQualifierValue(Vector<TypeQualifierValue> typeQualifierValue);

    /**
     * Get the parameter.
     * 
     * @return the parameter of the webView
     */
    @Persist("session")
    public abstract WebformParameter getParameter();

    /**
     * @param parameter
     *            set the parameter to the object editor
     */
    public abstract void setParameter(WebformParameter parameter);

    /**
     * Get the form identifier.
     * 
     * @return the form identifier
     */
    @Persist("session")
    public abstract String getFormId();

    /**
     * @param formId
     *            the form identifier
     */
    public abstract void setFormId(String formId);

    /**
     * Get the uuid matching the WebForm form.
     * 
     * @return the webform uuid
     */
    @Persist("session")
    public abstract String getUuid();

    /**
     * Set the uuid matching the WebForm form.
     * 
     * @param uuid
     *            the uuid matching the WebForm
     */
    public abstract void setUuid(String uuid);

    /**
     * The WebView main folder.
     * 
     * @return the webview folder
     */
    @Persist("session")
    public abstract String getWebviewFolder();

    /**
     * The WebView main folder.
     * 
     * @param webviewFolder
     *            the webview folder
     */
    public abstract void setWebviewFolder(String webviewFolder);

    /**
     * To know the name of the parameter to modify.
     * 
     * @return the name of the parameter that we want to modify
     */
    @Persist("session")
    public abstract String getParamName();

    /**
     * @param paramName
     *            set the name of the parameter that we want to modify
     */
    public abstract void setParamName(String paramName);

    /**
     * To know if we modify the webView (get the old value that will inherit the editor).
     * 
     * @return the value of the parameter used by the component that wasn't modify and was use as the original value.
     */
    @Persist("session")
    public abstract String getEditorValue();

    /**
     * To know if we modify the webView (get the old value that will inherit the editor).
     * 
     * @param editorValue
     *            the value of the parameter used by the component that wasn't modify and was use as the original value
     */
    public abstract void setEditorValue(String editorValue);

    /**
     * Set parameters from url.
     */
    public void setValuesFromUrl() {
        // Only non-null values replace the persisted ones; the "" comparison is by reference, so
        // an empty value read from the request may still be stored.
        if (Util.getParameter("webformUuid", getRequest()) != null
                    && Util.getParameter("webformUuid", getRequest()) != "") {
            String uuid = Util.getParameter("webformUuid", getRequest());
            setUuid(uuid);
        }
        if (Util.getParameter("parameterName", getRequest()) != null
                    && Util.getParameter("parameterName", getRequest()) != "") {
            String paramName = Util.getParameter("parameterName", getRequest());
            setParamName(paramName);
        }
        if (Util.getParameter("formId", getRequest()) != null && Util.getParameter("formId", getRequest()) != "") {
            String formId = Util.getParameter("formId", getRequest());
            setFormId(formId);
        }
        if (Util.getParameter("webView", getRequest()) != null && Util.getParameter("webView", getRequest()) != "") {
            String webView = Util.getParameter("webView", getRequest());
            setWebviewFolder(webView);
        }
    }

    /**
     * To set the value from the url into the corresponding bean.
     */
    public void setChooserValues() {
        // Setting the webform
        Webform webform = ChooserHelper.getWebformFromUuid(getRequestCycle(), getUuid());
        // The form field name is turned back into the parameter name before the lookup; a missing
        // parameter would make the next lines throw.
        WebformParameter param = ChooserHelper.getParameterFromName(webform, WebformParameter.deductNameFromFormName(getParamName()));
        setParameter(param);
        // The type comes from the parameter, so it can carry the "Array/" prefix that ChooserArray
        // strips.
        setType(param.getType());
    }

    /**
     * Page Title that change dynamically with the name off the parameter and the type selected by the user.
     * 
     * @return the title of the page.
     */
    @Override
    public String getPageTitle() {
        return "Select " + getParameter().getTitle() + " ( " + getParameter().getType() + " )";
    }

    /**
     * This method return the title of the search box.
     * 
     * @return The title to display at the top left of the box.
     */
    public String getPopupTitle() {
        return "Select a " + getParameter().getType();
    }

    /**
     * Get a webview url that correspond to the parameter type.
     * 
     * @return the URL to the webview folder.
     */
    @Override
    public String getWebviewUrl() {
        Webform webform = ChooserHelper.getWebformFromUuid(getRequestCycle(), getUuid());
        return webform.getWebviewUrl();
    }

    /**
     * The webview with the given name.
     * 
     * @return The webview object.
     */
    @Override
    public WebView getWebview() {
        // Checking if we have to find the webview folder
        String wvFolder = null;
        // If we already get the webviewFolder name.
        if (getWebviewFolder() != null) {
            // The persisted folder takes precedence over the URL value.
            wvFolder = getWebviewFolder();
        } else if (Util.getParameter("webView", getRequest()) != null && Util.getParameter("webView", getRequest()) != "") {
            String webView = Util.getParameter("webView", getRequest());
            wvFolder = webView;
        }
        // use parent cache if available
        if (getWebViewCachedInMem() != null) {
            return getWebViewCachedInMem().getWebView();
        }
        WebView webview = getWebVisitor().getWebView(wvFolder);
        return webview;
    }

    /**
     * To know if the webview has get an attribute.
     * 
     * @param attributeName
     *            a string that contain the name of the attribute.
     * @return <code>true</code> if the attribute exists, <code>false</code> if it doesn't.
     */
    @Override
    public boolean hasAttribute(String attributeName) {
        // Uses only the persisted folder, not the URL fallback that getWebview applies.
        return getWebVisitor().hasAttribute(getWebviewFolder(), attributeName);
    }

    /**
     * To get the attribute value of a webview. To use with the "hasAttribute".
     * 
     * @param attributeName
     *            a string that contain the name of the attribute.
     * @return the value of the attribute.
     */
    @Override
    public Object getAttribute(String attributeName) {
        if (hasAttribute(attributeName)) {
            Object attribute = getWebVisitor().getAttribute(getWebviewFolder(), attributeName);
            // The null marker object is turned into a Java null for callers.
            if (attribute instanceof TypeConverter.NullObject) {
                return null;
            }
            return attribute;
        }
        // A missing attribute is an error rather than a null, so callers are meant to check
        // hasAttribute first.
        log.error("The attribute '" + attributeName + "' doesn't exist in the webview attributes list.");
        throw new ApplicationRuntimeException("The attribute '" + attributeName + "' doesn't exist in the webview attributes list.");
    }
}
