/*
 * Tapestry engine service that runs a named webview action for an authenticated visitor and writes
 * the action's result straight to the HTTP response. getUrl and getLink build request URLs that
 * carry the action name, the webview folder and the action parameters. service reads those same
 * query parameters back and fills in a missing folder from the activation path. It then translates
 * the parameters through WebviewHelper, runs the action and picks the output format from the
 * result's runtime type. The response and the link factory must be injected through the setters
 * before getLink or service runs.
 */
package ch.dunes.vso.web.services;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IEngineService;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.services.LinkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteActionService implements IEngineService {

  private static Logger log = LoggerFactory.getLogger(ExecuteActionService.class);

  /** the name of the service to put after &service= */
  public static final String SERVICE_NAME = "executeAction";

  public static final String PARAMETER_WEBVIEW_FOLDER = "webviewFolder";
  
  public static final String PARAMETER_ACTION_NAME = "actionName";

  public static final String PARAMETER_ACTION_PARAMETERS = "actionParameters";

  public static final String PARAMETER_MIMETYPE = "mimetype";

  /** injected by infrastructure */
  private HttpServletResponse response;
  
  /** Injected link factory */
  private LinkFactory linkFactory;
  
  /** Injected response. */
  public void setResponse(HttpServletResponse response) {
    this.response = response;
  }

  /** Injected linkFactory */
  public void setLinkFactory(LinkFactory linkFactory) {
    this.linkFactory = linkFactory;
  }

  /** Get service name. */
  public String getName() {
    return SERVICE_NAME;
  }

  /**
   * Builds the URL as a string rather than through the link factory: context path, then
   * "/app?service=executeAction", then actionName, webviewFolder and one actionParameters entry
   * per array element, in array order. The action name and each parameter pass through
   * Util.EncodeUrl, while the folder is appended as given. A null array adds no parameters, e.g.
   * context "/ctx" and folder "wv" give
   * "/ctx/app?service=executeAction&actionName=…&webviewFolder=wv".
   */
  public static String getUrl(IRequestCycle cycle, String webviewFolder, String actionName, String[] actionParameters) {
	  String baseUrl = cycle.getInfrastructure().getContextPath();
	  String returnValue = baseUrl + "/app?service=" + SERVICE_NAME + "&" 
		  + PARAMETER_ACTION_NAME + "=" + Util.EncodeUrl(actionName);
	  returnValue += "&" + PARAMETER_WEBVIEW_FOLDER + "=" + webviewFolder;
	  if(actionParameters != null){
		  for (int i = 0; i < actionParameters.length; i++) {
			  returnValue += "&" + PARAMETER_ACTION_PARAMETERS + "=" + Util.EncodeUrl(actionParameters[i]);
		  }
	  }
  	  
	  return returnValue;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.apache.tapestry.engine.IEngineService#getLink(boolean,java.lang.Object)
   */
  public ILink getLink(boolean post, Object parameters) {
    // Expects an Object array: element 0 is the webview folder, element 1 the action name, and any
    // further elements are action parameters as Strings. Fewer than two elements throws
    // ArrayIndexOutOfBoundsException.
    Object[] params = (Object[]) parameters;
    String webviewFolder = (String) params[0];
    String actionName = (String) params[1];

    // Only the action name goes through Util.DecodeUrl before reaching the link factory; the
    // folder and parameters are passed on unchanged.
    actionName = Util.DecodeUrl(actionName);

    Map<String, Object> parameters2 = new HashMap<String, Object>();
    parameters2.put(PARAMETER_WEBVIEW_FOLDER, webviewFolder);
    parameters2.put(PARAMETER_ACTION_NAME, actionName);
    // Example: {"wv", "run", "a", "b"} yields actionParameters ["a", "b"]. With exactly two
    // elements the actionParameters key is left out of the map.
    if(params.length > 2){
    	String[] actionParameters = new String[params.length - 2];
    	for (int i = 2; i < params.length; i++) {
    		actionParameters[i - 2] = (String) params[i];
    	}
    	parameters2.put(PARAMETER_ACTION_PARAMETERS, actionParameters);
    }
    return linkFactory.constructLink(this, post, parameters2, false);
  }

  
  /*
   * (non-Javadoc)
   * 
   * @see org.apache.tapestry.engine.IEngineService#service(org.apache.tapestry.IRequestCycle)
   */
  public void service(IRequestCycle cycle) throws IOException {

    // Authentication is checked before any parameter is read or the output stream is opened, so an
    // unauthenticated call throws and writes nothing.
    if (!WebVisitor.getWebVisitor(cycle).isAuthenticated()) {
      String msg = "you are not authenticated";
      log.warn(msg);
      throw new ApplicationRuntimeException(msg);
    }

    String actionName = cycle.getParameter(PARAMETER_ACTION_NAME);
    String wvFolder = cycle.getParameter(PARAMETER_WEBVIEW_FOLDER);
    String[] actionParameters = cycle.getParameters(PARAMETER_ACTION_PARAMETERS);
    String mimetype = cycle.getParameter(PARAMETER_MIMETYPE);

    // The stream is obtained outside the try so that the catch blocks below can write an error
    // message to it.
    OutputStream output = response.getOutputStream();

    try {

      // This exception is thrown inside the try, so the general catch at its end logs it and the
      // client receives the body "Exception during process".
      if (StringUtil.isBlank(actionName)) {
        String msg = "The parameter '" + PARAMETER_ACTION_NAME + "' is null.";
        log.warn(msg);
        throw new ApplicationRuntimeException(msg);
      }

      // if the webview_folder is not specified, we get it from the
      // activation path
      if (StringUtil.isBlank(wvFolder)) {
        String path = cycle.getEngine().getInfrastructure().getRequest().getActivationPath();
        // Element 0 of Util.splitRootFolder is the folder, the same split
        // ExecuteActionServiceEncoder applies to the servlet path.
        String[] splitted = Util.splitRootFolder(path);
        wvFolder = splitted[0];
      }

      // A blank mimetype is turned into null so that the branches below need only a null check.
      if (StringUtil.isBlank(mimetype)) {
        mimetype = null;
      }

      // When the query has no actionParameters the array is null, and an empty list is passed to
      // translateParameters instead.
      List<String> parametersList = new ArrayList<String>();
      if(actionParameters != null){
          for (int i = 0; i < actionParameters.length; i++) {
        	  parametersList.add(actionParameters[i]);
          }
      }
      
      Object [] parameters = WebviewHelper.translateParameters(parametersList,
    		    wvFolder, cycle);
      
      Object actionResult =
        WebviewHelper.executeAction(actionName, parameters, wvFolder, cycle);

      // For a String result the content type is set only when a mimetype parameter was given. The
      // text is encoded with String.getBytes(), so the platform default charset applies. A write
      // failure is logged and swallowed so that the flush at the end still runs.
      if(actionResult instanceof String){
    	  if(mimetype != null){
        	  response.setContentType(mimetype);
          }
    	  
    	  try {
	    	  output.write(((String)actionResult).getBytes());
	      } catch (Exception e) {
	        log.warn("Error when getting string of action result: " + e.getMessage());
	      }
      }
      else if(actionResult instanceof MimeAttachment){
    	  MimeAttachment ma = (MimeAttachment)actionResult;

    	  //if the mimetype is not defined, we try to get it
          if(mimetype != null){
        	  response.setContentType(mimetype);
          }
          else{
        	  response.setContentType(ma.getMimeType());
          }
          
    	  try {
	    	  output.write(ma.getContent());
	      } catch (Exception e) {
	        log.warn("Error when getting content of mimeAttachement: " + e.getMessage());
	      }
      }
      else if(actionResult != null){
			String msg =
					"the execute action service does not manage output of this type: "
							+ actionResult.getClass().getCanonicalName();
			log.warn(msg);
			output.write(msg.getBytes());
      }
      else{
    	  // For a null result a message is written only when the action's attribute is a
    	  // ScriptModule whose result type is "void". In every other null case the response body
    	  // stays empty.
    	  Object attribute = WebviewHelper.getAttribute(actionName, cycle, wvFolder);
    	  if(attribute instanceof ScriptModule){
    		  if("void".equals(((ScriptModule)attribute).getResultType())){
    			  String msg = "The result type of the action '" + ((ScriptModule)attribute).getName() + "' is void. Should be string or MimeAttachment.";
    		      log.warn(msg);
    		      output.write(msg.getBytes());
    		  }
    	  }
      }
      
    } catch (ClientAbortException e) {
      if (log.isDebugEnabled()) {
        log.debug("The browser has aborted.");
      }
    } catch (IOException e) {
      // Other IO errors are rethrown after logging, which skips the flush below.
      log.warn("Error when writting output.");
      throw e;
    } catch (Exception e) {
      log.warn("Exception during process", e);
      output.write("Exception during process".getBytes());
    }

    // Flushing the stream and then the response buffer commits whatever was written.
    output.flush();
    response.flushBuffer();
  }
}
