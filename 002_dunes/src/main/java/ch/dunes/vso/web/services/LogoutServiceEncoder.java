/*
 * Turns any request carrying a "logout" query parameter that is empty or "true" into a call of
 * LogoutService. The original location, with its query, is stored as the path parameter, which
 * LogoutService uses as its redirect target. encode only logs an error for the logout service.
 */
package ch.dunes.vso.web.services;

import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebviewHelper;

import org.apache.tapestry.engine.ServiceEncoder;
import org.apache.tapestry.engine.ServiceEncoding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes/decodes the URL to the {@link LogoutService}
 */
public class LogoutServiceEncoder implements ServiceEncoder {

  private static Logger log = LoggerFactory.getLogger(LogoutServiceEncoder.class);

  public void encode(ServiceEncoding encoding) {
    String service = encoding.getParameterValue("service");
    if(!service.equals(LogoutService.SERVICE_NAME)){
    	return;
    }
    log.error("encode() method not implemented");
  }

  /**
  * Reset all parameters to the corresponding service parameters
  */
  public void decode(ServiceEncoding encoding) {

    String serviceName = encoding.getParameterValue("service");
    // A request already routed to the webviewreset service is left untouched.
    if(serviceName != null && serviceName.equals("webviewreset")){
      return;
    }
    
    String logoutValue = encoding.getParameterValue("logout");
    // Example: "logout=" or "logout=TRUE" triggers the rewrite, while "logout=false" or a missing
    // logout parameter returns without change.
    if(logoutValue == null || !(logoutValue.length() == 0 || logoutValue.equalsIgnoreCase("true"))){
      return;
    }
    
    encoding.setParameterValue("service", LogoutService.SERVICE_NAME);
    //remove the jsession id
    String path = Util.removeJSessionId(encoding.getServletPath());
    
    // The original query is rebuilt from the encoding and appended to the path, and then the
    // logout parameter is removed. Otherwise, following the redirect would match this decoder
    // again and log the visitor out once more.
    StringBuilder parameters = WebviewHelper.getParameters(encoding);
    if(parameters != null){
      path += "?" + parameters.toString();
      //remove paramter in the logout redirection url
      path = Util.removeLogoutParameter(path);
    }
    encoding.setParameterValue(LogoutService.PARAMETER_PATH, path);
  }
}
