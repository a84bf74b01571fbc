/*
 * Engine service that returns a small icon for a plugin type, a module or a built-in workflow
 * object named by the "type" query parameter. service reads the name, asks getIcon for the bytes
 * and writes them, falling back to the bundled blank.gif when the lookup fails. getIcon keeps its
 * results in the application-wide plugin image map, so later requests for the same name are
 * answered from that map. On a miss, getIcon picks a bundled resource file, a module's icon or a
 * type's icon from the module infos of the visitor's factory.
 */
package ch.dunes.vso.web.services;

import ch.dunes.io.ByteArrayHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebApplication;
import ch.dunes.web.webview.WebVisitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IEngineService;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.services.LinkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginImageService implements IEngineService {

  private static Logger log = LoggerFactory.getLogger(PluginImageService.class);

  /** the name of the service to put after &service= */
  public static final String SERVICE_NAME = "pluginimage";

  /** Type-Parameter */
  public static final String PARAMETER_TYPE = "type";

  public static final String PARAMETER_STATE = "state";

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
   * Example: context path "/ctx" and type "workflow" give "/ctx/app?service=pluginimage&type="
   * followed by the encoded type.
   */
  public static String getUrl(IRequestCycle cycle, String type) {
    String baseUrl = cycle.getInfrastructure().getContextPath();
    return baseUrl + "/app?service=" + SERVICE_NAME + "&" + PARAMETER_TYPE + "=" + Util.EncodeUrl(type);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.tapestry.engine.IEngineService#getLink(boolean,java.lang.Object)
   */
  public ILink getLink(boolean post, Object parameters) {
    // Expects an Object array whose first element is the type name as a String; that name is
    // decoded before it reaches the link factory.
    Object[] params = (Object[]) parameters;
    String type = (String) params[0];

    type = Util.DecodeUrl(type);

    Map parameters2 = new HashMap();
    parameters2.put(PARAMETER_TYPE, type);

    return linkFactory.constructLink(this, post, parameters2, false);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.tapestry.engine.IEngineService#service(org.apache.tapestry.IRequestCycle)
   */
  public void service(IRequestCycle cycle) throws IOException {

    String typename = cycle.getParameter(PARAMETER_TYPE);

    try {

      // For a blank type the response is flushed with no body and no content type set.
      if (StringUtil.isBlank(typename)) {
        String msg = "The parameter 'typename' is null.";
        log.warn(msg);
        this.response.flushBuffer();
        return;
      }

      // image/png is sent for every written result, including the GIF fallback.
      response.setContentType("image/png");
      OutputStream output = response.getOutputStream();

      try {
        // Any exception from the lookup falls back to the default image instead of an error. This
        // includes the NullPointerException raised when getIcon yields null bytes.
        byte[] icon = getIcon(typename, cycle);
        output.write(icon);
      }
      catch (Exception e) {
        log.warn("Error getting pluggin image: " + e.getMessage());
        byte[] image = getDefaultImage();
        output.write(image);
      }

      output.flush();
      response.flushBuffer();

    }
    catch (ClientAbortException e) {
      if (log.isDebugEnabled()) {
        log.debug("The browser has aborted.");
      }
    }
    catch (IOException e) {
      log.error("Error when writting output.");
      throw e;
    }
  }

  private byte[] getIcon(String typename, IRequestCycle cycle) {
    // The guard avoids the visitor lookup when debug logging is off.
    if (log.isDebugEnabled()) {
      logDebug("Get plugin image " + typename, WebVisitor.getWebVisitor(cycle).getUsername());
    }
    WebApplication application = WebApplication.getWebApplication();
    // The cache is keyed by the exact typename string, so "Task" and "task" get separate entries
    // even though both resolve to the same file.
    if (application.getPluginImages().containsKey(typename)) {
      return application.getPluginImages().get(typename);
    }
    else {
      byte[] imageData = null;
      // The five built-in names are matched ignoring case and read from files bundled next to this
      // class. Other names without ":" are treated as module names, and names with a ":", such as
      // "Prefix:Type", as type names.
      if (typename.equalsIgnoreCase("task") || typename.equalsIgnoreCase("workflow")
        || typename.equalsIgnoreCase("workflowtoken") || typename.equalsIgnoreCase("policy")
        || typename.equalsIgnoreCase("workflowinput")) {
        imageData = getImageForVsoType(typename);
      }
      else {
        if (typename.indexOf(":") == -1) {
          imageData = getIconForModule(cycle, typename);
        }
        else {
          imageData = getIconForType(cycle, typename);
        }
      }
      // The result is stored even when it is null, so a failed lookup is not retried. Later
      // requests get null from the map, and service then sends the default image.
      application.getPluginImages().put(typename, imageData);
      return imageData;
    }
  }

  private byte[] getIconForModule(IRequestCycle cycle, String module) {
    WebVisitor visitor = WebVisitor.getWebVisitor(cycle);
    try {
      // Scans all module infos of the visitor's factory, and the first exact name match supplies
      // the icon. Errors are logged at debug level and give null.
      ModuleInfo[] infos = ((IVSOFactoryClient) visitor.getUserFactory()).getAllModuleInfo();
      for (int i = 0; i < infos.length; i++) {
        ModuleInfo info = infos[i];
        if (info.getModuleName().equals(module)) {
          return WebModuleInfoHelper.getModuleIcon(info);
        }
      }
    }
    catch (Exception e) {
      log.debug("Error : " + e.getMessage(), e);
    }
    return null;
  }

  private byte[] getIconForType(IRequestCycle cycle, String type) {
    WebVisitor visitor = WebVisitor.getWebVisitor(cycle);
    IVSOFactoryClient factory = null;
    try {
      // If the factory cannot be obtained, null is passed on, and getImageForType then fails
      // inside its own try and returns null.
      factory = visitor.getUserFactory();
    }
    catch (FactoryException e) {
      log.error("Error when getting factory.");
    }
    return WebModuleInfoHelper.getImageForType(factory, type);
  }

  private byte[] getImageForVsoType(String type) {
    String filename = null;
    // This is only called for the five names matched in getIcon, so one branch always sets the
    // filename.
    if (type.equalsIgnoreCase("task")) {
      filename = "Task-16x16.png";
    }
    else if (type.equalsIgnoreCase("workflow")) {
      filename = "workflow-16x16.png";
    }
    else if (type.equalsIgnoreCase("workflowtoken")) {
      filename = "workflow-token-16x16.png";
    }
    else if (type.equalsIgnoreCase("workflowinput")) {
      filename = "workflow-waiting-16x16.png";
    }
    else if (type.equalsIgnoreCase("policy")) {
      filename = "Policy-16x16.png";
    }
    return getImageFromResource(filename);
  }

  private byte[] getDefaultImage() {
    return getImageFromResource("blank.gif");
  }

  private byte[] getImageFromResource(String filename) {
    // Class.getResourceAsStream with a plain file name resolves relative to this class's package.
    InputStream resourceStream = this.getClass().getResourceAsStream(filename);
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // A missing resource yields the default image bytes.
    if (resourceStream == null) {
      return getDefaultImage();
    }
    try {
      // On a read failure the stack trace is printed and the bytes copied so far are returned.
      ByteArrayHelper.fillOutputStream(resourceStream, out, 10240);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return out.toByteArray();
  }

  private void logDebug(String text, String username) {
    log.debug("WEB - " + username + " - " + text);
  }

}
