/*
 * JSP tag handler for the LDAP text field. getBean creates an LdapField component, and
 * populateParams copies the tag's raw string attributes onto it, leaving their evaluation to the
 * component.
 */
package ch.dunes.vso.configuration.web.commons.taglib;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

public class LdapFieldTag extends AbstractUITag
{
    
    private static final long serialVersionUID = -4530724348099323415L;
    
    protected String maxlength;
    protected String readonly;
    protected String size;
    protected String objectType;
    
    
    public Component getBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res)
    {
	return new LdapField(stack, req, res);
    }
    
    
    /**
     * super.populateParams runs first so the common UI attributes are set. The cast holds because
     * getBean returns an LdapField.
     */
    @Override
    protected void populateParams()
    {
	super.populateParams();
	
	LdapField ldapField = (LdapField) component;
	ldapField.setMaxlength(maxlength);
	ldapField.setReadonly(readonly);
	ldapField.setSize(size);
	ldapField.setObjectType(objectType);
    }
    
    
    public void setMaxlength(String maxlength)
    {
	this.maxlength = maxlength;
    }
    
    
    public void setReadonly(String readonly)
    {
	this.readonly = readonly;
    }
    
    
    public void setSize(String size)
    {
	this.size = size;
    }
    
    
    public void setObjectType(String objectType)
    {
	this.objectType = objectType;
    }
    
    
}
