/*
 * Error page that turns a thrown exception into Tapestry ExceptionDescriptions and keeps the
 * message of the last one. When the page renders, it sets the HTTP status from those descriptions:
 * 404 for a template-not-found class, 403 for the listed not-authorized classes, and 500
 * otherwise. setException must fill the descriptions before rendering, because pageBeginRender
 * reads them through getExceptions().
 */
package ch.dunes.web.webview.pages;

import ch.dunes.web.webview.WebVisitor;

import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageDetachListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.html.BasePage;
import org.apache.tapestry.util.exception.ExceptionAnalyzer;
import org.apache.tapestry.util.exception.ExceptionDescription;
import org.apache.tapestry.web.WebResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays the exceptions raised during a request cycle and sets the
 * response status code according to the type of exception.
 */
public abstract class WebviewExceptionPage extends BasePage implements
PageDetachListener,
PageBeginRenderListener // To set the status code
{
	
    private static Logger log = LoggerFactory.getLogger(WebviewExceptionPage.class);
    
    public abstract void setExceptions(ExceptionDescription[] exceptions);
    
    public abstract ExceptionDescription[] getExceptions();
    
    public abstract String getErrorMessage();
    
    public abstract void setErrorMessage(String scViewUrl);
    
    /**
     * Analyzes the exception and keeps the message of the innermost one.
     */
    public void setException(Throwable value) {
        // The format string has no placeholder, so SLF4J treats the trailing throwable as the
        // exception and logs its stack trace.
        log.info("Webview Exception - message: ", value);
        ExceptionAnalyzer analyzer = new ExceptionAnalyzer();
        ExceptionDescription[] exceptions = analyzer.analyze(value);
        setExceptions(exceptions);
        // An empty analysis leaves the previous error message unchanged.
        if(exceptions.length > 0) {
        	setErrorMessage(exceptions[exceptions.length-1].getMessage());
        }
    }
    
    public boolean getDebug() {
    	
        // Read on every call, so a change to the system property takes effect immediately; a
        // missing property or any value other than "true" (ignoring case) gives false.
        return Boolean.parseBoolean(System.getProperty("com.vmware.o11n.webview.browser.debug", "false"));
        
    }

    /**
     * Method called on page render
     */
    public void pageBeginRender(PageEvent event) {
    	// Ensures that only the first non-null description is written to the debug log.
    	boolean isFirstException = true;
		WebResponse res = event.getRequestCycle().getInfrastructure().getResponse();
		try {
			for (ExceptionDescription d: this.getExceptions()) {
				if (d == null) continue;
				
				if (log.isDebugEnabled() && isFirstException) {
				    isFirstException = false;
				    log.debug("Webview Exception - message   : " + d.getMessage());
			    	
				    // The visitor is looked up only when debug logging is on.
				    String username = WebVisitor.getWebVisitor(event.getRequestCycle()).getUsername();
				    
			    	if (username != null) {
					    log.debug("Username visitor     : " + username);
			    	}

				    log.debug("StackTrace :");
	    			int i = 0;
	    			if (d.getStackTrace() != null) {
		    			for (String s : d.getStackTrace()) {
		    				// The check happens before each frame is logged, so at most five
		    				// frames are printed.
		    				if (i++ == 5) {
		    					break;
		    				}
		    				log.debug(" - " + s);
		    			}
	    			}
				}

				String exceptionClassName = d.getExceptionClassName();
				boolean is403 = false; 
				// Descriptions are checked in array order and the first match decides the status;
				// a 404 match returns at once, before any later entry can give 403.
				if (exceptionClassName != null && exceptionClassName.equalsIgnoreCase("ch.dunes.web.webview.exceptions.TemplateNotFoundException")) {
					res.setStatus(404);
					return;
				} else if (exceptionClassName != null && exceptionClassName.equalsIgnoreCase("ch.dunes.util.NotAuthorizedException")) {
					is403 = true;
				} else if (exceptionClassName != null && exceptionClassName.equalsIgnoreCase("ch.dunes.ch.dunes.model.type.NotAuthorizedConvertionException")) {
					is403 = true;
				}

				if (is403) {
					res.setStatus(403);
					return;
				}
	    	}
		} catch (Exception e) {
			log.error("Error when trying to get the type of exception.");
		}
		// Reached when no description matched a known class or when the walk failed.
		res.setStatus(500);
    }
    
}
