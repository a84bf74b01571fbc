package ch.dunes.vso.web.services;

import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebApplication;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IEngineService;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.services.LinkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the visitor out, then redirects with a flash message in the query string.
 */
public class LogoutService implements IEngineService {

  private static Logger log = LoggerFactory.getLogger(LogoutService.class);

  /** The name of the service to put after &service=. */
  public static final String SERVICE_NAME = "logout";

  /** The name of the logout redirection url */
  public static final String PARAMETER_PATH = "path";

  public static String LOGOUT_MESSAGE_ATTRIBUTE = "system_logoutMessage";
  public static String DEFAULT_LOGOUT_MESSAGE = "Successful logout.";

  /**
   * Injected by infrastructure.
   */
  private HttpServletRequest request;

  /**
   * Injected by infrastructure.
   */
  private HttpServletResponse response;

  /**
   * Injected by infrastructure.
   */
  private String servletPath;

  /** Injected link factory. */
  private LinkFactory linkFactory;

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.tapestry.engine.IEngineService#getLink(boolean,java.lang.Object)
   */
  public ILink getLink(boolean post, Object parameters) {
    log.warn("LogoutService.getLink method not implemented");
    return null;
  }

  /**
   * Get service name.
   * 
   * @return the service name.
   */
  public String getName() {
    return SERVICE_NAME;
  }

  /**
   * Redirect to the path parameter in the query string.
   * 
   * @see org.apache.tapestry.engine.IEngineService#service(org.apache.tapestry.IRequestCycle)
   */
  public void service(IRequestCycle cycle) throws IOException {

    WebVisitor v = WebVisitor.getWebVisitor(cycle);

    //We try to get the "directLogoffURL" to see if it is still in the session.
    String directLogoffURL = null;
    // getSession(false) avoids creating a session just to read this value. It is read before
    // logout() runs.
    HttpSession ses = getRequest().getSession(false);
    if (ses != null) {
      directLogoffURL = (String) ses.getAttribute("directLogoffURL");
    }

    // Captured before logout for the debug message at the end.
    String userName = v.getUsername();
    v.logout();

    // reset application
    if (cycle.getService().getName().equals("reset")) {
      WebApplication.getWebApplication().reinitialize();
      String url = cycle.getInfrastructure().getContextPath() + "/app?service=reset&page=Home";
      this.response.sendRedirect(url);
      return;
    }

    String redirectUrl = cycle.getParameter(PARAMETER_PATH);
    String flashMessage = null;
    // The path is appended to the web application URL. Its root folder selects the webview whose
    // logout message is used, falling back to the default.
    if (redirectUrl != null) {
      String webAppUrl = WebviewHelper.getWebAppUrl(cycle);
      String webviewName = Util.splitRootFolder(redirectUrl)[0];
      redirectUrl = webAppUrl + redirectUrl;
      redirectUrl = WebviewHelper.getProxyUrl(webviewName, cycle, redirectUrl);
      if (WebApplication.getWebApplication().hasAttribute(webviewName, LOGOUT_MESSAGE_ATTRIBUTE)) {
        flashMessage =
          (String) WebApplication.getWebApplication()
            .getAttribute(webviewName, LOGOUT_MESSAGE_ATTRIBUTE);
      }
      else {
        flashMessage = DEFAULT_LOGOUT_MESSAGE;
      }
    }
    else {
      redirectUrl = cycle.getInfrastructure().getContextPath() + "/app?service=page&page=Home";
      flashMessage = DEFAULT_LOGOUT_MESSAGE;
    }

    // The message is added to whichever target was chosen above.
    redirectUrl = Util.addQueryToUrl(redirectUrl, "flashMessage=" + flashMessage);

    // A session directLogoffURL overrides the computed target, so the flash message is dropped.
    if (!StringUtil.isBlank(directLogoffURL)) {
      this.response.sendRedirect(directLogoffURL);
    }
    else {
      this.response.sendRedirect(redirectUrl);
    }

    if (log.isDebugEnabled()) {
      log.debug("User successfully loged out: " + userName);
    }
  }

  /**
   * @return Returns the linkFactory.
   */
  public LinkFactory getLinkFactory() {
    return linkFactory;
  }

  /**
   * @param linkFactory The linkFactory to set.
   */
  public void setLinkFactory(LinkFactory linkFactory) {
    this.linkFactory = linkFactory;
  }

  /**
   * @return Returns the request.
   */
  public HttpServletRequest getRequest() {
    return request;
  }

  /**
   * @param request The request to set.
   */
  public void setRequest(HttpServletRequest request) {
    this.request = request;
  }

  /**
   * @return Returns the response.
   */
  public HttpServletResponse getResponse() {
    return response;
  }

  /**
   * @param response The response to set.
   */
  public void setResponse(HttpServletResponse response) {
    this.response = response;
  }

  /**
   * @return Returns the servletPath.
   */
  public String getServletPath() {
    return servletPath;
  }

  /**
   * @param servletPath The servletPath to set.
   */
  public void setServletPath(String servletPath) {
    this.servletPath = servletPath;
  }

}
