/*
 * Test webform page that builds default parameter values from webview attributes. Each getter
 * reads an attribute, wraps it in a StringRepresentation and returns its URL parameter form.
 * getDefaultValues maps fixed parameter names to those values.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.web.webview.WebviewPage;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebformTest extends WebviewPage implements PageValidateListener {
    
    /**
     * Default Logger
     */
    public static final Logger log = LoggerFactory.getLogger(WebformTest.class);
    
    /**
     * Validates all getRequest parameters.
     */
    public void pageValidate(PageEvent event) {
        super.pageValidate(event);
    }
    
    public ArrayList<String> getDefaultValues_(){
        // This reads the attribute named "action", while getAction below reads "workflow".
        Object o = getAttribute("action");
        String stringvalue = null;
        try {
            // If the constructor throws, the value stays null; if only toParam throws, the plain
            // string from getStringValue is kept. Errors are only printed to standard error.
            StringRepresentation s = new StringRepresentation(o);
            stringvalue = s.getStringValue();
            stringvalue = s.toParam();
        } catch (UnsupportedTypeException e) {
            e.printStackTrace();
        } catch (ConvertorException e) {
            e.printStackTrace();
        }
        
        ArrayList<String> list = new ArrayList<String>();
        // The list alternates names and values, with each name at an even index and its value
        // right after it.
        list.add("param1");
        list.add(stringvalue);
        list.add("param2");
        list.add("param2value");
        return list;
    }
    
    public String getAction(){
        Object o = getAttribute("workflow");
        String stringvalue = null;
        try {
            StringRepresentation s = new StringRepresentation(o);
            stringvalue = s.getStringValue();
            stringvalue = s.toParam();
        } catch (UnsupportedTypeException e) {
            e.printStackTrace();
        } catch (ConvertorException e) {
            e.printStackTrace();
        }
        return stringvalue;
    }
    
    public HashMap<String, String> getDefaultValues(){
        HashMap<String, String> list = new HashMap<String, String>();
        // Only param1 depends on an attribute; param2 always holds the fixed text.
        list.put("param1", getAction());
        list.put("param2", "param2value");
        return list;
    }

}
