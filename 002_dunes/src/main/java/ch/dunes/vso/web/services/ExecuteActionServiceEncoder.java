/*
 * Tapestry service encoder that maps webview paths containing "system/execute/action/<name>/" onto
 * the executeAction service. decode rewrites the servlet path and the parameters of the encoding,
 * taking the action name and the webview folder from the path, so that the request is dispatched
 * to ExecuteActionService. encode only logs an error for that service and does nothing otherwise.
 */
package ch.dunes.vso.web.services;

import ch.dunes.vso.web.Util;

import org.apache.tapestry.engine.ServiceEncoder;
import org.apache.tapestry.engine.ServiceEncoding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes/decodes the URL to the {@link ExecuteActionService}
 */
public class ExecuteActionServiceEncoder implements ServiceEncoder {

  private static Logger log = LoggerFactory.getLogger(ExecuteActionServiceEncoder.class);

  public static final String SYSTEM_EXECUTE_ACTION_FOLDER = "system/execute/action/";
  
  public void encode(ServiceEncoding encoding) {
	    String service = encoding.getParameterValue("service");
	    // Every other service returns here, leaving its encoding unchanged.
	    if(!service.equals(ExecuteActionService.SERVICE_NAME)){
	    	return;
	    }
	    log.error("public void encode(ServiceEncoding encoding) method not implemented");
  }

  public void decode(ServiceEncoding encoding) {
	if(log.isTraceEnabled()){
		log.trace("Entering the decode method.");
	}
	  
    String path = Util.removeJSessionId(encoding.getServletPath());

    // A path ending in "/app" is already in service form and is left alone.
    if(path.endsWith("/app")){
    	return;
    }
    
    String[] splitted = Util.splitRootFolder(path);
    String webviewName = splitted[0];
    String resourcePath = splitted[1];
    if(webviewName == null && resourcePath == null){
    	return;
    }
    // System actions
    if(resourcePath != null && resourcePath.indexOf(SYSTEM_EXECUTE_ACTION_FOLDER)>=0){
    	resourcePath = resourcePath.substring(SYSTEM_EXECUTE_ACTION_FOLDER.length());
    	String actionName = resourcePath.substring(0, resourcePath.indexOf("/"));
    	encoding.setServletPath("/app");
        encoding.setParameterValue("service", ExecuteActionService.SERVICE_NAME);
        encoding.setParameterValue(ExecuteActionService.PARAMETER_ACTION_NAME, actionName);
        encoding.setParameterValue(ExecuteActionService.PARAMETER_WEBVIEW_FOLDER, webviewName);
    }
  }
}
