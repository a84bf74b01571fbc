/*
 * Renders a chooser's selection controls and builds the JavaScript calls its buttons run. The
 * getters turn the selected object, the cancel values or the array values into string arguments
 * for onClickButton or onClickButtonForArray, encoding objects through StringRepresentation. The
 * four listener methods all work on the shared "vco:ChooserArray" page. Two of them rebuild its
 * value list from the arrayValues string and activate it; the other two reset its selection,
 * counter, values and flags without activating any page. Wherever an element type is needed, it is
 * obtained by removing an "Array/" prefix from the type parameter.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ArrayConvertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.components.WidgetComponent;

import java.util.ArrayList;
import java.util.Date;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChooserSelectPart extends WidgetComponent
{
    private static Logger log = LoggerFactory.getLogger(ChooserSelectPart.class);

    /**
     * This parameter is optional. When it is null, getOnClickMethodName produces a window-close
     * call instead of a selection.
     */
    @Parameter(name = "selectedObject", required = false)
    public abstract Object getSelectedObject();

    @Parameter(name = "isNotClickable", required = true)
    public abstract boolean isNotClickable();

    @Parameter(name = "type", required = true)
    public abstract String getType();

    @Parameter(name = "paramName", required = true)
    public abstract String getParamName();

    @Parameter(name = "formId", required = true)
    public abstract String getFormId();
    
    @Parameter(name = "arrayChooser", required = true)
    public abstract boolean isArrayChooser();

    /**
     * Holds encoded values joined by WebformParameter.STRING_VALUES_SEPARATOR, which
     * getArrayFromChooserArray decodes back into objects.
     */
    @Parameter(name = "arrayValues", required = false)
    public abstract String getArrayValues();
    
    /**
     * Uses the same encoding and holds the values to restore on cancel. getOnClickMethodNameCancel
     * decodes it for display and also passes it back unchanged as the button's value argument.
     */
    @Parameter(name = "cancelArrayValues", required = false)
    public abstract String getCancelArrayValues();
    
    

    /**
     * Rebuilds the array page's list from arrayValues alone, without the selected object, keeps
     * the counter equal to the list size, and then shows that page.
     */
    public void cancelArrayChooser(IRequestCycle cycle)
    {
        ChooserArray chooser = (ChooserArray) cycle.getPage("vco:ChooserArray");
        ArrayList<Object> list = getArrayFromChooserArray(getArrayValues());
        chooser.setArrayValues(list);
        chooser.setArrayCounter(list.size());
        cycle.activate(chooser);
    }
    
    public void closeArrayChooser(IRequestCycle cycle)
    {
        ChooserArray chooser = (ChooserArray) cycle.getPage("vco:ChooserArray");
        ArrayList<Object> list = getArrayFromChooserArray(getArrayValues());
        // Unlike cancelArrayChooser, the selected object is appended after the decoded values: two
        // decoded values plus the selection give a counter of 3.
        list.add(getSelectedObject());
        chooser.setArrayValues(list);
        chooser.setArrayCounter(list.size());
        cycle.activate(chooser);
    }
    
    /**
     * Resets the array page's selection, counter, values, editor value and both error flags, and
     * marks it changed. No page is activated here, so what renders next is left to the request
     * cycle.
     */
    public void close(IRequestCycle cycle)
    {
        ChooserArray chooser = (ChooserArray) cycle.getPage("vco:ChooserArray");
        chooser.setSelectedLink(null);
        chooser.setArrayCounter(0);
        chooser.setChanged(true);
        // The page's existing list is cleared in place rather than replaced.
        chooser.getArrayValues().clear();
        chooser.setEditorValue(null);
        chooser.setNotRightFormat(false);
        chooser.setAlreadyInArray(false);
    }
    
    /**
     * Performs the same reset as close but leaves the changed flag alone, so a cancel does not
     * mark the array page as changed.
     */
    public void cancel(IRequestCycle cycle)
    {
        ChooserArray chooser = (ChooserArray) cycle.getPage("vco:ChooserArray");
        chooser.setSelectedLink(null);
        chooser.setArrayCounter(0);
        chooser.getArrayValues().clear();
        chooser.setEditorValue(null);
        chooser.setNotRightFormat(false);
        chooser.setAlreadyInArray(false);
    }


    public String getOnClickMethodName()
    {
        String method = null;
        String objectName = "";
        StringRepresentation repr = null;
        if (getSelectedObject() != null)
        {
            // For a module selection, the first argument is paramName rather than formId and the
            // value argument is empty; only the escaped display name is sent.
            if (getSelectedObject() instanceof ModuleInfo)
            {
                method = "onClickButton('"
                        + getParamName()
                        + "','"
                        + convertToJsString(((ModuleInfo) getSelectedObject())
                                .getModuleDisplayName()) + "','')";
            }
            else
            {
                // For every other object, the display name and StringRepresentation come from the
                // first type test that matches. Order matters, because an object matching several
                // tests is handled by the earliest one. An object matching none is cast to
                // DunesObject.
                if (getSelectedObject() instanceof FinderResult)
                {
                    FinderResult fr = (FinderResult) getSelectedObject();
                    repr = getStringRepresentation(fr);
                    objectName = ((FinderResult) getSelectedObject())
                            .getDisplayName();
                }
                else if (getSelectedObject() instanceof Task)
                {
                    Task task = (Task) getSelectedObject();
                    objectName = task.getName();
                    repr = getStringRepresentation(task);
                }
                else if (getSelectedObject() instanceof LdapGroup)
                {
                    LdapGroup ldapG = (LdapGroup) getSelectedObject();
                    objectName = ldapG.getCommonName();
                    repr = getStringRepresentation(ldapG);
                }
                else if (getSelectedObject() instanceof LdapUser)
                {
                    LdapUser ldapU = (LdapUser) getSelectedObject();
                    objectName = ldapU.getCommonName();
                    repr = getStringRepresentation(ldapU);
                }
                else if (getSelectedObject() instanceof Policy)
                {
                    Policy policy = (Policy) getSelectedObject();
                    objectName = policy.getName();
                    repr = getStringRepresentation(policy);
                }
                else if (getSelectedObject() instanceof ScriptModule)
                {
                    ScriptModule smodule = (ScriptModule) getSelectedObject();
                    objectName = smodule.getName();
                    repr = getStringRepresentation(smodule);
                }
                else if (getSelectedObject() instanceof Workflow)
                {
                    Workflow workflow = (Workflow) getSelectedObject();
                    objectName = workflow.getName();
                    repr = getStringRepresentation(workflow);
                }
                else if (getSelectedObject() instanceof ScriptModuleCategory)
                {
                    ScriptModuleCategory obj = (ScriptModuleCategory) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof WorkflowCategory)
                {
                    WorkflowCategory obj = (WorkflowCategory) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof WorkflowToken)
                {
                    WorkflowToken obj = (WorkflowToken) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof ch.dunes.model.pkg.Package)
                {
                    ch.dunes.model.pkg.Package obj = (ch.dunes.model.pkg.Package) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof AuthorizationElement)
                {
                    AuthorizationElement obj = (AuthorizationElement) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof ResourceElement)
                {
                    ResourceElement obj = (ResourceElement) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof ConfigurationElement)
                {
                    ConfigurationElement obj = (ConfigurationElement) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof PolicyGeneric)
                {
                    PolicyGeneric obj = (PolicyGeneric) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof PolicyTemplate)
                {
                    PolicyTemplate obj = (PolicyTemplate) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof WebView)
                {
                    WebView obj = (WebView) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof ServerDunesObject)
                {
                    ServerDunesObject obj = (ServerDunesObject) getSelectedObject();
                    // ServerDunesObject uses its display name here, not a plain name.
                    objectName = obj.getDisplayName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof PolicyTemplateCategory)
                {
                    PolicyTemplateCategory obj = (PolicyTemplateCategory) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof AuthorizationReference)
                {
                    AuthorizationReference obj = (AuthorizationReference) getSelectedObject();
                    // An authorization reference is labelled by its relation name.
                    objectName = obj.getRelationName();
                    repr = getStringRepresentation(obj);
                }
                else if (getSelectedObject() instanceof ResourceElementCategory)
                {
                    ResourceElementCategory obj = (ResourceElementCategory) getSelectedObject();
                    objectName = obj.getName();
                    repr = getStringRepresentation(obj);
                }
                else
                {
                    DunesObject dunesObject = (DunesObject) getSelectedObject();
                    objectName = dunesObject.getDunesObjectName();
                    repr = getStringRepresentation(dunesObject);
                }
                // toParam gives the encoded value for the third argument. The display name goes
                // through convertToJsString before it is placed between single quotes. With formId
                // "f1" and name "vm1", the call reads onClickButton('f1','vm1','<encoded value>').
                String stringValue = repr.toParam();
                method = "onClickButton('" + getFormId() + "','"
                        + convertToJsString(objectName) + "','" + stringValue
                        + "')";
            }
        }
        else
        {
            // With no selection, the button simply closes the window.
            method = "self.close();";
        }
        return method;
    }
    
    
    public String getOnClickMethodNameArray()
    {
        String type = getType();
        if ( type.startsWith("Array/"))
        {
            type = type.substring("Array/".length(), type.length());            
        }
        // The second argument is the text "true" or "false": whether the element type is exactly
        // "SecureString", compared case-sensitively here, unlike the checks in
        // getOnClickMethodNameCancel. For type "Array/SecureString" and formId "f1", the result is
        // onClickButtonForArray('f1','true').
        return "onClickButtonForArray('"+ getFormId() + "','"+type.equals("SecureString")+"')";
    }
    
    public String getOnClickMethodNameCancel()
    {
        String method = null;
        String type = getType();
        if ( type.startsWith("Array/"))
        {
            type = type.substring("Array/".length(), type.length());            
        }
        // Absent or empty cancel values produce a button labelled 'Choose...' with an empty value.
        if ( getCancelArrayValues() != null && !getCancelArrayValues().equals(""))
        {
            //Retrieve the cancelValues to display in the editor.
            ArrayList<Object> list = new ArrayList<Object>();
            // Each element is decoded according to the element type. An element that fails is
            // logged and left out, so the display list can be shorter than the split result.
            Object[] o = getCancelArrayValues().split(WebformParameter.STRING_VALUES_SEPARATOR);
            for ( int i = 0; i < o.length; i++ )
            {
                // Simple types, compared ignoring case, are rebuilt by wrapping the raw text in a
                // StringRepresentation and reading its object value through the visitor's factory.
                if ( type.equalsIgnoreCase("boolean") || type.equalsIgnoreCase("number")
                        || type.equalsIgnoreCase("SecureString") || type.equalsIgnoreCase("string") )
                {
                    try
                    {
                        StringRepresentation repr = new StringRepresentation(o[i]);
                        Object object = repr.getObjectValue(getWebVisitor().getFactory());
                        list.add(object);
                    }
                    catch (Exception e)
                    {
                       log.error("Error when trying to get the StringRepresentation from the object : "+(String) o[i]+"."+e.getMessage());
                    }
                    
                }
                else if ( type.equalsIgnoreCase("Date") )
                {
                    try
                    {
                        StringRepresentation repr = new StringRepresentation(o[i]);
                        Object object = repr.getObjectValue(getWebVisitor().getFactory());
                        // The decoded value is cast to String and parsed as milliseconds. The
                        // display list receives the Date.toString() text in the JVM's default time
                        // zone, not a Date object.
                        Long timeLong = Long.parseLong((String)object);
                        Date dateObject = new Date( timeLong);
                        list.add( dateObject.toString());
                    }
                    catch (Exception e)
                    {
                       log.error("Error when trying to get the StringRepresentation from the object : "+(String) o[i]+"."+e.getMessage());
                    }
                }
                else
                {
                    try
                    {
                        // Every other element type is read as a URL-parameter encoding and fetched
                        // in remote convertor mode.
                        StringRepresentation rep = StringRepresentation.getFromUrlParameter((String) o[i]);
                        Object object = rep.fetchObjectValue(getWebVisitor().getFactory(), new ConvertorContext(ConvertorContext.Mode.Remote));
                        list.add(object);
                    }
                    catch (FactoryException e) 
                    {
                        log.error("Error when trying to get the factory");
                    }                    
                    catch (UnsupportedTypeException e)
                    {
                        log.error("Component error: Impossible to retrieve object with "+ (String) o[i]);
                    }
                    catch (ConvertorException e)
                    {
                        log.error("Component error: Impossible to convert object with "+ (String) o[i]);
                    }
                }
            }
            Object[] obj = new Object[list.size()];
            list.toArray(obj);
            // The display text is built by ArrayConvertor from the decoded objects only. The third
            // argument keeps the original encoded string, so cancelling restores exactly the
            // values received, including any that failed to decode.
            String text = new ArrayConvertor().toDisplayValue(obj);
            method = "onClickButton('"+ getFormId() + "','"+convertToJsString(text)+"','"+convertToJsString(getCancelArrayValues())+"')";
        }
        else
        {
            method = "onClickButton('"+ getFormId() + "','Choose...','')";
        }
        return method;
    }

    /**
     * Returns null when the object cannot be represented; the failure is only logged, and callers
     * receive the null.
     */
    public StringRepresentation getStringRepresentation(Object obj)
    {
        StringRepresentation repr = null;
        try
        {
            repr = new StringRepresentation(obj);
        }
        catch (UnsupportedTypeException e)
        {
            log.error("Component error: Impossible to retrieve object .");
        }
        catch (ConvertorException e)
        {
            log.error("Component error: Impossible to convert object .");
        }
        return repr;
    }
    

    /**
     * True only for a non-null type that starts with "Array/". Unlike the other methods here, it
     * accepts a null type.
     */
    public boolean isArray()
    {
        String type = getType();
        if (type == null)
            return false;
        if (type.startsWith("Array/"))
        {
            return true;
        }
        return false;
    }
    
    
    public ArrayList<Object> getArrayFromChooserArray( String chooserArrayValues )
    {
        ArrayList<Object> list = new ArrayList<Object>();
        // Null or empty input gives a new, empty, mutable list, which the listeners may extend and
        // then store on the array page.
        if ( chooserArrayValues == null || chooserArrayValues.equals(""))
        {
            return list;
        }
        String[] values = chooserArrayValues.split(WebformParameter.STRING_VALUES_SEPARATOR);
        String type = getType();
        if ( type.startsWith("Array/"))
        {
            type = type.substring("Array/".length(), type.length());            
        }
        
        for ( int i = 0; i < values.length; i++)
        {
            Object o = null;
            
            try
            {
                WebVisitor visitor = WebVisitor.getWebVisitor(getRequestCycle());
                // Each value may be either a URL-parameter encoding or a plain string value of the
                // element type. The visitor and its user factory are looked up again for every
                // element.
                o = StringRepresentation.getFromUrlParameterOrStringValue(type, values[i], visitor.getUserFactory())
                                        .fetchObjectValue(visitor.getUserFactory(), new ConvertorContext(ConvertorContext.Mode.Remote));
            
                // The result per element is as follows: a null result keeps the raw string, a
                // NotFoundObject is dropped, and any other object is kept. The survivors stay in
                // input order.
                if (o == null)
                {
                    list.add(values[i]);
                }
                else if (!(o instanceof NotFoundObject))
                {
                    list.add(o);
                }
            }
            catch (UnsupportedTypeException e)
            {
                log.error("Unsupported error when trying to convert string to '" + type + "' value.", e);
            }
            catch (ConvertorException e)
            {
                log.debug("Error when trying to convert string to '" + type + "' value.", e);
            }
            catch (Exception e)
            {
                log.debug("Error when trying to get the factory.", e);
                list.add(values[i]);
            }
        }
        return list;
    }


}
