package ch.dunes.web.webview.components;

import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.StringUtil;
import ch.dunes.web.webview.WebviewComponent;

import java.util.List;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component displays a template if the user is a member of the given 
 * group/groups.
 */
public abstract class IfMemberOf extends WebviewComponent
{
    public static final Logger log = LoggerFactory.getLogger(IfMemberOf.class);
    
	/**
	 * This parameter defines the name of the group attribute which must be an 
	 * attribute of the current Webview scope. Or the group can be defined as a 
	 * comma separated list of Webview attribute path.
	 * @return the name of the group attribute.
	 */
    @Parameter(name="attribute", required = false)
	public abstract String getAttribute();
    
    /**
     * This parameter defines if the criteria is negated or not.
     * @return a boolean.
     */
    @Parameter(name="negate", required = false, defaultValue = "ognl:false")
    public abstract boolean isNegate();

	/**
	 * This parameter defines the action name.<br>
	 * The action can be a path on any Webview attributes or an action defined 
	 * in the action scope or in the @form action.
	 * @return a String.
	 */
	@Parameter(name="action", required = false)
	public abstract String getAction();
	
    /**
     * This parameter defines the parameters object of the action.<br>
     * 
     * @return a List object.
     */
    @Parameter(name="actionParameters", required = false)
	public abstract List getActionParameters();	
    
    @Parameter(name="actionPageUrl", required = false, defaultValue = "ognl:new java.lang.String('')")
    public abstract String getActionPageUrl();
    
    @Parameter(name = "object", required = false)
    public abstract Object getObjectParameter();
    
    public boolean isMemberOf()
	{
		// attribute is required in practice even though the parameter is declared optional.
		if(StringUtil.isBlank(getAttribute()))
		{
			String msg = "IfMemberOf component error. The parameter 'attribute' is null or empty.";
			log.error(msg);
			throw new ApplicationRuntimeException(msg);
		}

		String [] attributes = getAttribute().split(",");
		// XOR with negate: negate=true renders the body only for users in none of the groups.
		return isMemberOf(attributes) != isNegate();
	}
    
	private boolean isMemberOf(String [] attributes)
	{
		for(String att : attributes)
		{
			// Spaces around commas are ignored, so "a, b" names attributes "a" and "b".
			att = att.trim();
			Object attribute = getWebviewPage().getAttribute(att);
			// Any unset attribute in the list fails the render, even if an earlier group would
			// have granted access.
			if(attribute == null || attribute instanceof TypeConverter.NullObject)
			{
				String msg = "IfMemberOf component error. The '" + att + "' attribute is null.";
				log.error(msg);
				throw new ApplicationRuntimeException(msg);
			}

			// Test if the use is member of the group: attribute defines a group
			boolean isGranted; 
			if(attribute instanceof LdapGroup)
			{
				isGranted = getWebviewPage().getUser().isMemberOfGroup(attribute);
			}
			// Test if the use is member of one of the groups: attribute defines an array of LDAPGroups.
			else
			{
				// Anything that is not an LdapGroup is cast to an Object array; any other type
				// throws ClassCastException.
				isGranted = getWebviewPage().getUser().isMemberOfGroups((Object[])attribute);
			}
			if (isGranted)
			{
				// Stops at the first group that grants membership, so later attributes are not
				// checked.
				return true;
			}
		}
		return false;	
	}
}
