/*
 * Servlet filter that finds the webview folder named by the first path segment after the context
 * and looks up that folder's proxy URL. When one is set, it buffers the response through
 * ReplaceTextWrapper so that links to the application's "/app" path are rewritten to point at the
 * proxy. After the rest of the chain has run, it closes the wrapped stream, which writes the
 * rewritten bytes out. Requests with no folder segment, or whose folder has no proxy URL, pass
 * through unchanged.
 */
package ch.dunes.vso.web;

import ch.dunes.web.webview.WebviewHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyResponseFilter implements Filter
{
  private static final Logger log = LoggerFactory.getLogger(ProxyResponseFilter.class);

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest) request;

    String serverUrl = getServerUrl(req);
    if (log.isDebugEnabled())
    {
      log.debug("serverUrl: " + serverUrl);
    }
    String webAppContext = req.getContextPath();
    String webAppUrl = serverUrl + webAppContext;

    String url = Util.removeJSessionId(req.getRequestURL().toString());

    // A direct-login password is accepted only on default.html. Any other URL carrying it aborts
    // the request before the chain runs.
    if (request.getParameter("directLoginPassword") != null && !url.endsWith("/default.html"))
    {
      throw new ServletException("Incorrect usage of direct login subsystem, URL: " + url);
    }

    if (log.isDebugEnabled())
    {
      log.debug("url: " + url);
    }
    String wvFolder = url.substring(webAppUrl.length());
    if (wvFolder.startsWith("/"))
    {
      wvFolder = wvFolder.substring(1);
    }
    int endWvFolder = wvFolder.indexOf("/");
    if (endWvFolder != -1)
    {
      wvFolder = wvFolder.substring(0, endWvFolder);
    }

    // No webview folder in the URL: let the request pass unchanged.
    if (wvFolder.length() == 0)
    {
      doNothing(response, request, chain);
      return;
    }

    // Retrieve the proxy URL configured for the webview.
    String proxyUrl = WebviewHelper.getProxyUrlAttributeValue(wvFolder);

    if (proxyUrl == null)
    {
      doNothing(response, request, chain);
      return;
    }

    String[] searchText = new String[2];
    String[] replaceText = new String[2];
    searchText[0] = webAppUrl + "/app";
    replaceText[0] = proxyUrl + "/app";
    // Replaces context name by public folder.
    searchText[1] = webAppContext + "/app";
    replaceText[1] = replaceText[0];
    ReplaceTextWrapper myWrappedResp = new ReplaceTextWrapper(response, searchText, replaceText);

    // Process the rest of the chain on the wrapped response.
    chain.doFilter(request, myWrappedResp);

    // Close OutputStream of WrappedResponse so the replaced content is written and the stream closed.
    ServletOutputStream out = myWrappedResp.getOutputStream();
    // The stream buffers everything written to it, so nothing reaches the client until a flush or
    // this close runs the replacement.
    out.close();
  }

  public void destroy()
  {
  }

  public void init(FilterConfig config) throws ServletException
  {
  }

  private void doNothing(ServletResponse response, ServletRequest request, FilterChain chain) throws IOException, ServletException
  {
    chain.doFilter(request, response);
  }

  private String getServerUrl(HttpServletRequest request)
  {
    String serverName = request.getServerName();
    int port = request.getServerPort();
    String scheme = request.getScheme();
    if (((scheme.equalsIgnoreCase("http")) && (port == 80)) || ((scheme.equalsIgnoreCase("https")) && (port == 443)))
    {
      return scheme + "://" + serverName;
    }
    else
    {
      return scheme + "://" + serverName + ":" + port;
    }
  }
}
