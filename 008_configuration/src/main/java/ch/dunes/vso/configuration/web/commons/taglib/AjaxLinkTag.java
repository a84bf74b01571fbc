/*
 * Renders an HTML anchor marked with a Dojo widget type. It adds a loading-message attribute, and
 * any leading "~" in href is rewritten to a base path. It fills the inherited attribute map and
 * sets the tag name before HtmlTag writes the opening tag.
 */
package ch.dunes.vso.configuration.web.commons.taglib;

import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.net.MalformedURLException;
import java.util.Locale;

import javax.servlet.jsp.JspException;

public class AjaxLinkTag extends HtmlTag
{
    private static final long serialVersionUID = 6034127331921471374L;
    
    private static final String DOJO_TYPE = "vmo:AjaxLink";
    
    private static String BASE_PATH = "";
    
    private String loadingMessage;
    private static final String LOADING_MESSAGE_ATTRIBUTE = "loadingMessage";
    private static final String LOADING_MESSAGE_TEXT = "application.loading";
    
    
    @Override
    public int doStartTag() throws JspException
    {
	
	// Must be set before the parent's doStartTag, which prints the tag name and the whole
	// attribute map in one go.
	this.tagName = "a";
	
	this.setAttribute("dojoType",DOJO_TYPE);
	this.setAttribute(LOADING_MESSAGE_ATTRIBUTE, getLoadingMessage());
	return super.doStartTag();
    }
    
    
    public void setLoadingMessage(String message)
    {
	this.loadingMessage = message;
    }
    
    /**
     * The wrapper div is written with HTML entities so it can sit inside a double-quoted
     * attribute. With no message set, the text comes from the application.loading resource for the
     * default locale.
     */
    public String getLoadingMessage()
    {
	StringBuffer lm = new StringBuffer();
	lm.append("&lt;div class=&quot;vmo_loading&quot;&gt;");
	
	if (loadingMessage == null)
	{
	    String text = LocalizedTextUtil.findText(this.getClass(), LOADING_MESSAGE_TEXT, Locale.getDefault());
	    lm.append(text);
	    
	}
	else
	{
	    lm.append(loadingMessage);
	}
	lm.append("&lt;/div&gt;");
	
	return lm.toString();
    }
    
    public void setUpdate(String value)
    {
	this.setAttribute("update", value);
    }
    
    
    public void setHref(String value) throws MalformedURLException
    {
	
	// The value must not be null. With BASE_PATH empty, "~/x" becomes "/x", and only the first "~"
	// is replaced.
	if (value.startsWith("~"))
	{
	    value = value.replaceFirst("~", BASE_PATH);
	}
	this.setAttribute("href", value);
	
    }
}
