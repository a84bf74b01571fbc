package ch.dunes.web.webview.components;

import ch.dunes.web.webview.UtilWebviewComponent;

import org.apache.tapestry.AbstractComponent;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.InjectObject;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.listener.ListenerInvoker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component executes an action on Webview attributes or an Object parameter.<br>
 * An action could be a static Webview action, a workflow action,...<br>
 * The action name can be a path on any Webview attributes.
 * In that way the action name could be dynamic.<br>
 * The component may pass the action return object to a listener.
 */
public abstract class ActionScript extends AbstractComponent 
{
	public static final Logger log = LoggerFactory.getLogger(ActionScript.class);
	
	public static final String name = "ActionScript";
	
	/**
	 * This parameter defines the action name.<br>
	 * The action can be a path on any Webview attributes.
	 *
	 * @return                           a String.
	 */
	@Parameter(name="action", required = true)
	public abstract String getAction();
	
   /**
     * This parameter defines the parameters object of the action.<br>
     * 
	 * @return                           an Object array.
	 */
	@Parameter(name="actionParameters", required = false)
    public abstract Object[] getActionParameters();
	
	
    /**
     * This parameter defines the listener object that will be notified
     * with the action return object while the component is rendered.
     *
     * @return                           an IActionListener.
     */
    @Parameter
    public abstract IActionListener getListener();

    
    /**
     * This parameter defines if the action is a "static action" (true), 
     * or a "dynamic action" (false).
     *
     * @return                           a boolean.
	 */
	@Parameter(name="isStatic", required = false, defaultValue = "ognl:false")
    public abstract boolean isStatic();
    
	@InjectObject(value = "infrastructure:listenerInvoker")
	public abstract ListenerInvoker getListenerInvoker();
	
    /**
     * This method executes the action, gets the action return object, 
     * and reflects the return object in a return object listener
     * if a return object listener is dclared.
     *
     * @param writer          The current writer
     * @param cycle           The current request cycle
     */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
        //Don't render anything if we're rewinding
        if(cycle.isRewinding())
        {
            // During rewind the action is not executed, so it runs only once per render and the
            // listener is not called on form submission.
            return;
        }        
		
		String actionName = getAction();
		// The prefix test ignores case, so "Attribute:x" and "ATTRIBUTE:x" are stripped too; the
		// rest of the name is passed on unchanged.
		if(actionName.toLowerCase().startsWith("attribute:"))
		{
			actionName = actionName.substring("attribute:".length());
		}
		
		Object o;
		if(isStatic())
		{
			// isStatic defaults to false, so a static action must be asked for explicitly.
			o = UtilWebviewComponent.executeStaticAction(actionName, getActionParameters(), this);
		}
		else
		{
			o = UtilWebviewComponent.executeAction(actionName, getActionParameters(), this);
		}
		
	    // Without a listener the return value is dropped, but the action still runs for its side
	    // effects.
	    if(getListener() != null)
	    {
	    	// Finish the call with the listener 
	    	setReturnObject(o, cycle); 
	    }
	}
	
    /**
     * This method reflects the return object in the method specified 
     * by the return object listener of this component.
     *
     * @param object     The return object
     * @param cycle      The current request cycle
     */
    public void setReturnObject(Object object, IRequestCycle cycle) 
	{
    	try
        {
        	// The return value reaches the listener as its single listener parameter; a null
        	// return is passed as a one-element array holding null.
        	cycle.setListenerParameters(new Object[] { object });
        	getListenerInvoker().invokeListener(getListener(), this, cycle);
        }
        finally
        {
        	// Cleared in finally so the parameters never leak into a later listener call in the
        	// same cycle, even if the listener throws.
        	cycle.setListenerParameters(null);
        }
	}
}
