/*
 * Shared base for pages that produce JSON-like text, returned by getJasonText, which subclasses
 * implement. It turns objects into their string-representation parameter form. It drops
 * NotFoundObject placeholders from arrays and escapes text for embedding in HTML inside
 * JavaScript. It also offers a name query expression that carries its value unchanged.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.query.QueryExpression;
import ch.dunes.web.webview.WebviewPage;

import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MakeJasonFile extends WebviewPage  implements PageBeginRenderListener 
{
    static private final Logger log = LoggerFactory.getLogger(MakeJasonFileForWorkflowTree.class);

    public abstract String getJasonText();
    
    
    /**
     * Returns null when the object's type is unsupported or cannot be converted; both cases are
     * only logged.
     */
    protected String getStringRepresentation(Object link){

        String repr = null;
        StringRepresentation stringRepr = null;
        try {
            stringRepr = new StringRepresentation(link);
        } catch (UnsupportedTypeException e) {
            log.error("Component error: Impossible to retrieve object .");            
        } catch (ConvertorException e) {
            log.error("Component error: Impossible to convert object .");
        }
        
        if (stringRepr != null) {
            repr = stringRepr.toParam();
        }
       
        
        return repr;

    }
    
    /**
     * Order is kept and null elements pass through, since null is not an instance of
     * NotFoundObject; a null array returns null.
     */
    public static Object[] removeNotFoundObjects(Object[] array) {
        if (array == null) return null;
        Vector<Object> newO = new Vector<Object>();
        for (int i = 0; i < array.length; i++) {            
            if(!(array[i] instanceof NotFoundObject))
                newO.add(array[i]);
        }
        return newO.toArray();
    }
    
    /**
     * Builds a query on the "name" field whose operand is always "==" and whose query string is
     * the raw value given.
     */
    public static class SDKQueryExpression extends QueryExpression {
        private static final long serialVersionUID = 1L;
        private String q;

        public SDKQueryExpression(String val) {
            super("name", val);
            q = val;
        }

        public String getOperand() {
            return "==";
        }

        public String getQueryString() {
            return q;
        }

    }
    
    /**
     * HTML escaping runs first, then JavaScript escaping, so "O'Neil & Co" becomes "O\'Neil &amp;
     * Co"; null gives "".
     */
    protected String escapeString(String text){
        if(text != null)
            return StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(text));
        else
            return "";
    }
  

}
