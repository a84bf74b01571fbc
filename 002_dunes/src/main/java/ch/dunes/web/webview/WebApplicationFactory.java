package ch.dunes.web.webview;

import org.apache.tapestry.engine.state.StateObjectFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory providing the WebApplication state object.
 */
public class WebApplicationFactory implements StateObjectFactory{

    
    private static Logger log = LoggerFactory.getLogger(WebApplicationFactory.class);
    
    /**
     * Returns the WebApplication, creating it if it has not been instantiated yet.
     * @return The WebApplication instance.
     */
    public Object createStateObject() {

            
            // A fallback for when the servlet context did not create the application; the new
            // instance also becomes the static one.
            if(WebApplication.getWebApplication()==null){
                WebApplicationFactory.log.error("WebApplication has not been instancied during the servlet context initialization.");
                return new WebApplication();
            }
            
            else{
                return WebApplication.getWebApplication();
            }
            
        
    }
    /**
     * Creates the web application.
     */
    public void initializeWebApplication(){
        // The constructor stores itself as the static instance, so the result need not be kept.
        new WebApplication();
    }
}
