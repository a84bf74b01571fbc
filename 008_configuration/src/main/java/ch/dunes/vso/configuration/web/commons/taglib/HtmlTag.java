/*
 * Base JSP body tag that writes an arbitrary HTML element. Subclasses set tagName and fill a
 * name-to-value attribute map through the setters. doStartTag prints the opening tag from that
 * map, and doEndTag prints the buffered body followed by the closing tag. Setters and subclass
 * code must run before the start tag is printed, because attributes added later never reach the
 * output.
 */
package ch.dunes.vso.configuration.web.commons.taglib;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.apache.struts2.views.jsp.StrutsBodyTagSupport;

public class HtmlTag extends StrutsBodyTagSupport
{
    
    /**
     * attributeString writes each non-null entry as a space followed by name="value", so id "x"
     * with a null title yields only id="x". HashMap iteration order is unspecified, so attribute
     * order can vary between renders. Setting a name twice keeps the last value, and getAttribute
     * returns null both for absent names and for names stored with null. IOExceptions from the
     * page writer are rethrown as JspException.
     */
    private static final long serialVersionUID = 1594607987377195813L;    private HashMap<String, String> attributes = new HashMap<String, String>();	    protected String tagName;	    public HtmlTag()    {    	super();    }        	@Override	public int doStartTag() throws JspException	{	    		try		{			pageContext.getOut().print("<");						pageContext.getOut().print(this.tagName);			pageContext.getOut().print(this.attributeString());			pageContext.getOut().print(">");		}		catch (IOException e)		{			throw new JspException(e);		}				return super.doStartTag();	}		private String attributeString()	{		String attrs = new String();				Iterator<String> iterator = attributes.keySet().iterator();		while (iterator.hasNext())		{			String name = iterator.next();			String value = attributes.get(name);						if(value!=null)			{				attrs = attrs + " ";				attrs += name;				attrs += "=";				attrs += "\"";				attrs += value;				attrs += "\"";			}		}				return attrs;	}		@Override	public int doEndTag() throws JspException	{	    try	    {		pageContext.getOut().print(getBody());		pageContext.getOut().print("</"+ this.tagName +">");	    }	    catch (IOException e)	    {		throw new JspException(e);	    }		return super.doEndTag();	}		        public void setName(String value)    {        attributes.put("name", value);    }        public void setTitle(String value)    {        attributes.put("title", value);    }        public void setClass(String value)    {        attributes.put("class", value);    }        public void setId(String value)    {        attributes.put("id", value);    }        public void setOnmouseover(String value)    {        attributes.put("onmouseover", value);    }        public void setOnClick(String value)    {    	attributes.put("onclick",value);    }    public void setOnmouseout(String value)    {        attributes.put("onmouseout", value);    }        public void setAttribute(String name,String value)    {    	attributes.put(name, value);    }    public String getAttribute(String name)    {    	if(attributes.containsKey(name))    	{    		return attributes.get(name);    	}		return null;    }}
