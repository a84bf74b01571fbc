/*
 * Struts UI component for a text field that renders through the ldapfield template. It passes one
 * extra template parameter, objectType, evaluated against the value stack. LdapFieldTag creates it
 * and copies its attributes in.
 */
package ch.dunes.vso.configuration.web.commons.taglib;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.TextField;
import org.apache.struts2.views.annotations.StrutsTag;

@StrutsTag(name = "ldapfield", tldTagClass = "ch.dunes.vso.configuration.web.taglib.LdapField", description = "Generate a text field with a browse ldap link")
public class LdapField extends TextField
{
    
    public final static String TEMPLATE = "ldapfield";
    
    protected String objectType;
    
    
    public LdapField(ValueStack stack, HttpServletRequest request, HttpServletResponse response)
    {
	super(stack, request, response);
    }
    
    
    
    /**
     * Runs after TextField's own parameters. objectType is added only when set, and the added
     * value is the result of findValue on the expression rather than the raw string.
     */
    @Override
    protected void evaluateExtraParams()
    {
	super.evaluateExtraParams();
	
	if (objectType != null)
	    addParameter("objectType", findValue(objectType));
    }
    
    
    protected String getDefaultTemplate()
    {
	return TEMPLATE;
    }
    
    
    public void setObjectType(String objectType)
    {
	this.objectType = objectType;
    }
    
    
}
