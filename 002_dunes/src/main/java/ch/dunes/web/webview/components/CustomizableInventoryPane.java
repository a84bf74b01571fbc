/*
 * Backs a tree-style inventory pane built on ListPane, turning optional template parameters into
 * display values with defaults. The tree root comes from the current user's factory unless
 * rootName is given. Tab mappings are rendered as a script array literal, and the tree content URL
 * points at an action page built from actionName.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.ServerDunesObject;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;

import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CustomizableInventoryPane extends ListPane
{

	private static Logger log = LoggerFactory.getLogger(CustomizableInventoryPane.class);

	@Parameter(required=false)
	public abstract String[] getType2TabsMapping();
	
	@Override
	@Parameter(required=false)
	public abstract String getDetailUrl();
	
	@Parameter(required=false)
	public abstract String getWidgetId();
	
	@Parameter(required=false)
	public abstract String getActionName();
	
	@Parameter(required=false)
	public abstract String getActionParameterName();
	
	@Parameter(required=false)
	public abstract String getRootName();
	
	@Parameter(required=false)
	public abstract String getChildIconSrc();
	
	@Parameter(required=false)
	public abstract Boolean getShowGrid();
	
	/**
	 * Any RemoteException, DunesServerException or FactoryException from the factory lookup is
	 * logged at debug level and results in a null root.
	 */
	public ServerDunesObject getRootObject()
	{
		try
		{
			//The root is the login object
			return WebVisitor.getWebVisitor(getPage().getRequestCycle()).getUserFactory().getServerObject();
		}
		catch (RemoteException e)
		{
			log.debug("Error when trying to get the factory", e);
		}
		catch (DunesServerException e)
		{
			log.debug("Error when trying to get the factory", e);
		}
		catch (FactoryException e)
		{
			log.debug("Error when trying to get the factory", e);
		}
		return null;
	}
	
	public String getRootDisplayName()
	{
		if (getRootName() == null)
		{
			// With no rootName, a failed root lookup leaves getRootObject null and an empty
			// name is shown.
			ServerDunesObject root = getRootObject();
			return root == null ? "" : root.getDisplayName();
		}
		else
		{
			return getRootName();
		}
	}
	
	/**
	 * Quotes each entry and then strips the last comma, so {"a","b"} becomes ['a','b'] and an
	 * empty array becomes [].
	 */
	public String getDisplayType2TabsMapping()
	{
		String r="[";
		for (String myTabs:getType2TabsMapping())
		{
			r+="'"+myTabs+"',";
		}
		// Drop the trailing comma, if any
		if (r.endsWith(","))
		{
			r = r.substring(0, r.length()-1);
		}
		r+="]";
		System.out.println("r:"+r);
		return r;
	}
	
	public String getDisplayWidgetId()
	{
		return getWidgetId();
	}

	public String getJsonUrl()
	{
		// A null actionName is logged and thrown as IllegalArgumentException. Otherwise the name
		// is appended to the action page query as given.
		if (getActionName() == null)
		{
			log.error("Action is missing: you should provide an action that will return the content of the tree.");
			throw new IllegalArgumentException("Action is missing: you should provide an action that will return the content of the tree.");
		}
		
		return getWebviewPage().getAbsoluteUrl("system/vmo/pages/action.html?action="+getActionName());
	}

	public String getIcon()
	{
		// Falls back to a generic tree-root image when childIconSrc is unset.
		if (getChildIconSrc() == null) 
		{
			return "./system/resources/images/workflowsTreeRoot.png"; // Display a generic icon.
		}
		else
		{
			return getChildIconSrc();
		}
	}
	
	public Boolean getTreeShowGrid()
	{
		// An unset showGrid parameter counts as false.
		if (getShowGrid() == null) 
		{
			return false; 
		}
		else
		{
			return getShowGrid();
		}
	}
	

}
