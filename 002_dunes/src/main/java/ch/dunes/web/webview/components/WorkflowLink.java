/*
 * Renders an anchor that starts a workflow through the webform page, either as a plain link or as
 * a JavaScript call. The workflow comes from exactly one of four parameters: attribute (alias
 * workflow), action, object or workflowId. getGeneralObject resolves it and records the source in
 * throughId, and checkAndSeObjectdParameter rejects a missing, null or non-workflow result.
 * renderComponent has to run that check before it builds the query, because the object parameter
 * name and value both read throughId. The query then carries the command, the source parameter,
 * the return and cancel targets, autostart and the default values.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.webform.WebformUtil;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.WebviewPage;
import ch.dunes.web.webview.pages.Webform;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkflowLink extends WebformLink
{
	private final static Logger log = LoggerFactory.getLogger(WorkflowLink.class);
	
    @Override
    protected String getName(){ return "WorkflowLink"; }
	
	@Parameter(name = "attribute", required = false)
	public abstract String getAttributeParameteter();
	
    @Parameter(name = "workflow", required = false)
    public abstract String getWorkflow();
    
    /**
     * The attribute parameter wins over its alias workflow. When both are unset this returns null.
     */
    public String getAttribute()
    {
    	if (getAttributeParameteter()!= null) return getAttributeParameteter();
    	return getWorkflow();
    }
    
	@Parameter(name = "workflowId", required = false)
	public abstract String getWorkflowId();
	
	@Parameter(name = "action", required = false)
	public abstract String getAction();	

    @Parameter(name = "actionParameters", required = false)
    public abstract List getActionParameters();

	@Parameter(name = "actionPageUrl", required = false)
	public abstract String getActionPageUrl();
	
	@Parameter(name = "object", required = false)
	public abstract Object getObjectParameter();

	public abstract boolean isSync();
	
	public abstract boolean isScheduled();
	
	public abstract String getReturnUrlAttribute();

    /**
     * Records which parameter supplied the workflow, as one of the THROUGH constants below. It
     * stays 0, the attribute case, until getGeneralObject assigns it, and the error switches and
     * the name and value getters all switch on it.
     */
    private int throughId = 0;

    public static final int THROUGHATTRIBUTE = 0;
    public static final int THROUGHACTION = 1;
    public static final int THROUGHOBJECT = 2;
    public static final int THROUGHWORKFLOWID = 3;
    
	/**
	 * Check for general object in function of the through id and set the corresponding parameter.
	 */
	@Override
	protected void checkAndSeObjectdParameter()
	{
	    //get the name of the current webview folder.
        String wvFolder = WebviewHelper.getWebviewFolder(this);
        
        // Attribute lookups and translated action parameters are scoped to this folder, so a blank
        // folder name stops rendering at once.
        if (StringUtil.isBlank(wvFolder))
        {
            throw new ApplicationRuntimeException(getName()
                    + " component error: Can't deduct the webview name.");
        }
        
        // This call also sets throughId, which the error switches below use to name the parameter
        // at fault.
        webformObject = getGeneralObject(wvFolder);
        
        //the object not found
        if (webformObject == null)
		{
        	// This is reached when a lookup returns null. The workflowId branch of
        	// getGeneralObject does no null check of its own, so its missing result is reported
        	// here.
        	switch (throughId)
			{
        		case THROUGHATTRIBUTE: throw new ApplicationRuntimeException(
                        getName() + " component error: 'attribute' (aliases 'workflow') parameter value ('"+ getAttribute()+ "') is not defined in the list of the Webview attribute");
        		case THROUGHACTION: throw new ApplicationRuntimeException(
                        getName() + "component error: 'action' (that returns a workflow) parameter value ('"+ getAction()+ "') is not defined in the list of the Webview attribute");
        		case THROUGHOBJECT: throw new ApplicationRuntimeException(
        				getName() + "component error: 'object' parameter value is not defined");
        		case THROUGHWORKFLOWID: throw new ApplicationRuntimeException(
                        getName() + " component error: 'workflowId' parameter value ('"+ getWorkflowId() +"') is not the id of a workflow");
			}
		}// end if 
        
        
        //Null value. Null is not allowed.
        if (webformObject instanceof TypeConverter.NullObject)
        {
        	switch (throughId)
			{
        		case THROUGHATTRIBUTE: throw new ApplicationRuntimeException(
                        getName()+ " component error: 'attribute' (aliases 'workflow') parameter value ('"+ getAttribute()+ "') is not set");
        		case THROUGHACTION: throw new ApplicationRuntimeException(
        				getName()+ "component error: 'action' (that returns a workflow) parameter value ('"+ getAction()+ "') is not set");
        		case THROUGHOBJECT: throw new ApplicationRuntimeException(
        				getName()+ "component error: 'object' parameter value is not set");
        		case THROUGHWORKFLOWID: throw new ApplicationRuntimeException(
                        getName()+ " component error: 'workflowId' parameter value ('"+ getWorkflowId() +"') is not set");
			}
        }//end if
        
        // isAutostartQualifierDefined casts webformObject to Workflow and depends on this check
        // having rejected every other type.
        if (!(webformObject instanceof Workflow))
        {//Wrong workflow. webformObject is not instance of ch.dunes.model.workflow.Workflow 
        	switch (throughId)
			{
        		case THROUGHATTRIBUTE: throw new ApplicationRuntimeException(
                        getName() + " component error: 'attribute' (aliases 'workflow') parameter value ('"+ getAttribute()+ "') is not a workflow");
        		case THROUGHACTION: throw new ApplicationRuntimeException(
        				getName()+ "component error: 'action' (that returns a workflow) parameter value ('"+ getAction()+ "') does not return a workflow");
        		case THROUGHOBJECT: throw new ApplicationRuntimeException(
        				getName()+ "component error: 'object' parameter value is not a workflow");
        		case THROUGHWORKFLOWID: throw new ApplicationRuntimeException(
                        getName() + " component error: 'workflowId' parameter value ('"+ getWorkflowId() +"') is not a workflow");
			}
        }//end if
        
        
        // Sync and schedule select different commands in getCommandParameterValue, so enabling
        // both is refused.
        if (isSync() && isScheduled())
        {
        	throw new ApplicationRuntimeException(
                    getName() + " component error: 'isSync' and 'isSchedule' cannot be both set to 'true'.");
        }
        
        
	}
	
	/**
	 * Returns false in schedule mode, otherwise the inherited autostart value.
	 */
	@Override
	protected boolean getAutostartParamValue()
	{
		// Schedule mode turns autostart off, whatever the inherited value is.
		if (isScheduled()) return false;
		return super.getAutostartParamValue();
	}
	
	/**
	 * 
	 * @return true if the workflow is in autostart mode. 
	 */
	@Override
	protected boolean isAutostartQualifierDefined()
	{
		Workflow workflow = (Workflow)webformObject;
		return WebformUtil.isWorkflowInAutoStartMode(workflow);
	}
	
	
	@Override
	protected String getCommandParameterValue()
	{
		// Sync is tested first. The check in checkAndSeObjectdParameter stops sync and schedule
		// from both being true.
		if (isSync()) return "executesync";
		if (isScheduled()) return "schedule";
		return "execute";
	}
	
	@Override
	protected String getObjectParameterName()
	{
		String parameterName = "";
		// The attribute case is sent under the name 'workflow', not 'attribute'. An unknown
		// throughId gives an empty name.
		switch (throughId)
		{
			case THROUGHATTRIBUTE: parameterName = "workflow";break;
			case THROUGHOBJECT: parameterName = "object";break;
			case THROUGHACTION: parameterName = "action";break;
			case THROUGHWORKFLOWID: parameterName = "workflowId";break;
		}
		return parameterName;
	}
	
	@Override
	protected String getObjectParameterValue()
	{
		String parameterValue = "";
		switch (throughId)
		{
			case THROUGHATTRIBUTE: 
				parameterValue = getAttribute();
			break;
			case THROUGHACTION: 
				parameterValue = getAction();
			break;
			case THROUGHOBJECT: 
				try
				{
					// A direct object is serialized with StringRepresentation.toParam. The break
					// inside the try is taken only when the conversion succeeds.
					parameterValue = new StringRepresentation(getObjectParameter()).toParam();
					break;
				}
				catch (UnsupportedTypeException e) 
				{
					log.error("Component error: Impossible to retrieve object .");
				}
				catch (ConvertorException e) 
				{
					log.error("Component error: Impossible to convert object .");
				}
				// on conversion failure, falls through to the workflow id
			case THROUGHWORKFLOWID: 
                parameterValue = getWorkflowId();
            break;
		}
		return parameterValue;
	}
	
    public String getActionParametersName()
    {
    	return "actionParameters";
    }    
    
    
    /**
     * 
     * @return the action parameters as a '-' separated string
     */
    public String getActionParametersValue()
    {
        // A null actionParameters yields an empty string.
        List<?> actionParametersList = getActionParameters();
        String result = "";
        if (actionParametersList != null && actionParametersList.size() > 0)
        {
            // Every entry is followed by '-', the last one included, so the strings a and b give
            // 'a-b-'.
            Iterator<?> iter = actionParametersList.iterator();
            Object next = null;
            StringRepresentation repr = null;
            while (iter.hasNext())
            {
                next = iter.next();
                if (next instanceof String)
                {
                    result += ((String) next) + "-";
                }
                else
                {
                    try
                    {
                        // Non-string entries go through StringRepresentation. An entry that fails
                        // to convert is logged and left out of the result.
                        repr = new StringRepresentation(next);
                        result += repr.toParam() + "-";
                    }
                    catch (UnsupportedTypeException e) 
                    {
                        log.error("Component error: Impossible to retrieve object .");
                    }
                    catch (ConvertorException e) 
                    {
                        log.error("Component error: Impossible to convert object .");
                    }
                    
                }
            } //end while
            
            return result;
        }
        else
        {
            return "";
        }
    }
    
	@Override
	protected String addObjectParameters(String query)
	{
		// Adds returnUrlAttribute only in sync mode with a non-blank value, which is passed as the
		// condition argument.
		query = UtilWebviewComponent.addQueyParameter(isSync() && !StringUtil.isBlank(getReturnUrlAttribute()), query, "returnUrlAttribute", getReturnUrlAttribute());
		return query;
	}
	
	
    /**
     * Assert parameter. Only a parameters between 'attribute' (aliases 'workflow'), 'action', 'object' and 'workflowId' must not be null. 
     * @param errMsg null if the assertion is true.
     * @return true if errMsg is null. An ApplicationRuntimeException is thrown when none or more than one parameter is defined.
     */
    public boolean assertParameters(String errMsg)
    {
    	// Counts how many sources are set. getAttribute already merges attribute and workflow, so
    	// giving both of those counts once, and object counts when it is non-null rather than
    	// non-blank. For example, workflowId 'x' plus action 'y' gives a count of 2 and throws.
    	int check = 0;
    	if (!StringUtil.isBlank(getWorkflowId())) check++;
    	if (!StringUtil.isBlank(getAttribute())) check++;
    	if (!StringUtil.isBlank(getAction())) check++;
    	if (getObjectParameter() != null) check++;
    	
    	if (check == 0)
    	{
    		errMsg =" component error: 'attribute' (aliases 'workflow'), 'action', 'object' and 'workflowId' cannot be all null. At least one parameter must be defined.";
			throw new ApplicationRuntimeException(
					getName() + " component error: 'attribute' (aliases 'workflow'), 'action', 'object' and 'workflowId' cannot be all null. At least one parameter must be defined.");
    	}
    	else if (check >1)
    	{
    		errMsg =" component error: 'attribute' (aliases 'workflow'), 'action', 'object' and 'workflowId' cannot be all defined. Only one parameter must be defined.";
			throw new ApplicationRuntimeException(
					getName() + " component error: 'attribute' (aliases 'workflow'), 'action', 'object' and 'workflowId' cannot be all defined. Only one parameter must be defined.");
    	}
    	
    	if (errMsg != null) 
    	{
    		return false;
    	}
    	
    	return true;
		
    }
    
    
    
	/**
	 * this method initialize the workflow to execute. The through id is set in function of the kind of parameters (attribute, action, object or workflowId).
	 * @param wvFolder the webview folder.
	 * @return The workflow.
	 */
	protected Object getGeneralObject(String wvFolder)
	{
		String errMsg = null;
		Object o = null;
        
		// assertParameters throws unless exactly one source is set. The branches below therefore
		// see a single defined parameter, and their order does not change which one is used.
		if (!assertParameters(errMsg))
		{
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}
		
		/*
		 * The attribute parameter is defined.
		 */
		if (!StringUtil.isBlank(getAttribute()))
		{
	        // The workflow is read as a webview attribute of the current folder for this request.
	        WebVisitor wv = WebVisitor.getWebVisitor(getPage().getRequestCycle());
            o = wv.getAttribute(wvFolder, getAttribute());
            if ( o instanceof TypeConverter.NullObject)
            {
            	
                errMsg = "Component error: The '" + getAttribute()+"' attribute (root) is null.";
                log.error(errMsg);
                throw new ApplicationRuntimeException(errMsg);
            }
            throughId = THROUGHATTRIBUTE;
		}// end if
		
		/*
		 * Action parameters defined. The action is a java code that return a result in this case.
		 */
		else if (!StringUtil.isBlank(getAction()))
		{
            String actionName = getAction();
            // A case-insensitive 'attribute:' prefix is stripped, so 'Attribute:getWf' runs the
            // action named getWf.
            if (actionName.toLowerCase().startsWith("attribute:"))
            {
            	actionName = actionName.substring("attribute:".length());
            }
            List<?> parametersValues = getActionParameters();
            // A missing parameter list is treated as empty, which gives an action call with zero
            // arguments.
            if (parametersValues == null) parametersValues = Collections.emptyList();
            Object[] ret = new Object[parametersValues.size()];
            Iterator<?> iter = parametersValues.iterator();
            int i = 0;
            while(iter.hasNext())
            {
                Object next = iter.next();
                if (next instanceof String)
                {
                    // String arguments may name webview attributes and are resolved through
                    // translateParameter. Other objects pass through unchanged in the same
                    // position.
                    ret[i] = translateParameter((String)next, wvFolder);
                }
                else 
                {
                    ret[i] = next;
                }
                
                i++;
            }
           
			o = UtilWebviewComponent.executeAction(actionName, ret, this);
			if(o instanceof TypeConverter.NullObject)
            {
                errMsg = "Component error: The '"+getAction()+"' action returns null.";
                log.error(errMsg);
                throw new ApplicationRuntimeException(errMsg);
            }
            
            throughId = THROUGHACTION;
		}// end else if
		
		/*
		 * The object parameter is defined.
		 */
		else if (getObjectParameter() != null)
		{
			o = getObjectParameter();
            if(o instanceof TypeConverter.NullObject)
            {
                errMsg = "Component error: The '"+getObjectParameter()+"' java object is null.";
                log.error(errMsg);
                throw new ApplicationRuntimeException(errMsg);
            }
            throughId = 	THROUGHOBJECT;
		}
		else 
		{
		    // There is no null check here. A missing workflow surfaces as the 'is not the id of a
		    // workflow' error in checkAndSeObjectdParameter.
		    o = WebformUtil.getWorkflow(getWorkflowId(), getPage().getRequestCycle());
            throughId = THROUGHWORKFLOWID;
		} //end else
		 
		
		return o;
	}
	
	
	
	public Object translateParameter(String parameterValue, String wvFolder)
    {
	    if (parameterValue == null)
        {
	        return null;
        }

	    String ATTRIBUTE = "attribute:";
	    // The prefix match ignores case, so 'ATTRIBUTE:count' reads the webview attribute named
	    // count. Any other string, such as '42', is returned as given.
	    if (parameterValue.toLowerCase().startsWith(ATTRIBUTE))
	    {
	        String attributeName = parameterValue.substring(ATTRIBUTE.length());
	        Object attributeValue = WebVisitor.getWebVisitor(getPage().getRequestCycle()).getAttribute(
	                wvFolder, attributeName);
	        return attributeValue;
	    }
	    
	    return parameterValue;
    }
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		// When rewinding just quit - we don't care what
		// the body renders, we just want to skip over it.
		if (cycle.isRewinding())
			return;
        
		// This must run first because it resolves the workflow and sets throughId, which
		// getObjectParameterName and getObjectParameterValue read below.
		checkAndSeObjectdParameter();
		checkAndSetParameters();

		// These inherited flags feed the link-style decision further down and are recomputed on
		// every render.
		isActionDefined = !StringUtil.isBlank(getAction());
		isWorkflowIdDefined = !StringUtil.isBlank(getWorkflowId());
		isReturnUrlAttributeDefined = !StringUtil.isBlank(getReturnUrlAttribute());
		if (getObjectParameter() == null) isObjectDefined = false;
		else isObjectDefined = true;
        
		// The query starts as '?' plus the cmd parameter that sync or schedule mode selects.
		String query = UtilWebviewComponent.addQueyParameter("?", "cmd", getCommandParameterValue());

		query = UtilWebviewComponent.addQueyParameter(query, getObjectParameterName(), getObjectParameterValue());
		// Action arguments are added only when throughId selected the action source, since no
		// other source uses them.
		if (getObjectParameterName().equalsIgnoreCase("action"))
		{
			query = UtilWebviewComponent.addQueyParameter(query, getActionParametersName(), getActionParametersValue());
		}
        query = UtilWebviewComponent.addQueyParameter(isReturnUrlDefined, query, "returnUrl", returnUrl);
        query = UtilWebviewComponent.addQueyParameter(isOnReturnDefined, query, "onReturn", onReturn);
        query = UtilWebviewComponent.addQueyParameter(isCancelUrlDefined, query, "cancelUrl", cancelUrl);
        query = UtilWebviewComponent.addQueyParameter(isOnCancelDefined, query, "onCancel", onCancel);
		query = UtilWebviewComponent.addQueyParameter(!isResetButtonDisplayed(), query, "displayResetButton", "false");		
        // The value is computed once so that the query and the JavaScript branches below use the
        // same autostart value.
        boolean autostartParamValue = getAutostartParamValue();
        query = UtilWebviewComponent.addQueyParameter(query, "autostart", autostartParamValue);
		query = addObjectParameters(query);

		if (isDefaultValuesDefined)
		{
			query += defaultValuesQuery;
		}
		
		writer.begin("a");
       
		// When any of these flags is set, the link carries the full query to the webform page.
		// Otherwise the workflow is started through the vmo.workflow script calls, which take the
		// attribute name. This can only be the attribute source, because the action, workflowId
		// and object flags are all false.
		if (isSync() || isFirstVersionBehavior() || isActionDefined || isWorkflowIdDefined || isObjectDefined || isScheduled() || isWebformPageDefined || isReturnUrlAttributeDefined)
		{
	        // Dialog mode opens the absolute webform URL through vmo.displayWebformDialog with the
	        // component's width and height, and href is only '#'.
	        if (isDialog())
	        {
	            String url = ((WebviewPage)getPage()).getAbsoluteUrl("~/"+Webform.THIS_PAGE);
	            url += query;
	            String javascript = "return vmo.displayWebformDialog('" + url + "', {width:" + getWidth() + ", height:" + getHeight() + "})";
				writer.attribute("onclick", javascript);
				writer.attribute("href", "#");
	        }
	        else if (autostartParamValue)
	        {
	            String url = ((WebviewPage)getPage()).getAbsoluteUrl("~/"+Webform.THIS_PAGE);
	            url += query;
	            
				String javascript = "return vmo.autostartWorkflow('" + url + "', event)";
				writer.attribute("onclick", javascript);
				writer.attribute("href", "#");
	        }
	        else 
	        {
	            // Without dialog or autostart, the link is a plain href made of webformPage
	            // followed by the query.
	            String url = webformPage;
	            url += query;
				writer.attribute("href", url);
	        } //end else
		}// end if
		
		else 
		{
		    
		    // Builds the script arguments: the quoted attribute name, then optionally the target
		    // node, the dialog options, and finally an options object. For attribute 'wf', node
		    // 'n1' and no dialog, this gives 'wf',dojo.byId('n1'),{...}.
		    String javascriptParams = "'"+getAttribute()+"'";
		    
			if (getNode()!=null && !isDialog())
			{
				javascriptParams +=  ",dojo.byId('"+getNode()+"')";
			}
			
			// In dialog mode the dialog-options slot is always filled, either with the configured
			// parameters or with null.
			if (isDialogParametersDefined && isDialog())
			{			    
				javascriptParams +=  ",{"+dialogParametersQuery+"}";
			}
	        else if (isDialog())
			{	
			    javascriptParams +=  ",null";
			}
			
			// The autostart, reset-button and default-value settings are appended to
			// parametersQuery, which becomes the last script argument.
			parametersQuery = WebformLink.addStringToStringList(parametersQuery, "autostart:"+autostartParamValue);						
			if (!isResetButtonDisplayed()) parametersQuery = WebformLink.addStringToStringList(parametersQuery, "displayResetButton:false");
			
			if (isDefaultValuesDefined)
		    {
				parametersQuery = WebformLink.addStringToStringList(parametersQuery, "defaultValues: {"+defaultValuesQueryForJavascriptFonction+"}");
		    }

			javascriptParams +=  ",{"+parametersQuery+"}";
	      
            if (isDialog())
            {
				String javascript = "vmo.workflow.dialog("+javascriptParams+")";
				writer.attribute("onclick", javascript);
				writer.attribute("href", "#");
            }
			
			else if (getNode()!=null)
			{
				String javascript = "vmo.workflow.start("+javascriptParams+")";  
				writer.attribute("onclick", javascript);
				writer.attribute("href", "#");
			}
			
			else if (autostartParamValue)
			{
	            String url = ((WebviewPage)getPage()).getAbsoluteUrl("~/"+Webform.THIS_PAGE);
	            url += query;
	            
				String javascript = "return vmo.autostartWorkflow('" + url + "', event)";
				writer.attribute("onclick", javascript);
				writer.attribute("href", "#");
			}
			
			else 
            {
                String url = webformPage;
                url += query;               
                writer.attribute("href", url);
            }
		}
		// Informal parameters and the body are written inside the anchor before it is closed.
		renderInformalParameters(writer, cycle);
		renderBody(writer, cycle);		
		writer.end(); // Body
	}
}
