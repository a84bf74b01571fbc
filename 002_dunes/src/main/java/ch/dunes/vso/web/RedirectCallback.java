/*
 * Records the full URL of a request, query string included, when it is constructed. Later it sends
 * the Tapestry request cycle a redirect back to that URL.
 */
package ch.dunes.vso.web;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.callback.ICallback;

public class RedirectCallback implements ICallback
{
  private static final long	serialVersionUID	= 1L;
  private final URL url;

  public URL getURL()
  {
    return url;
  }

  public RedirectCallback(HttpServletRequest req)
  {
    final StringBuffer urlS = req.getRequestURL();
    if (!StringUtils.isEmpty(req.getQueryString()))
    {
      urlS.append('?');
      urlS.append(req.getQueryString());
    }
    try
    {
      this.url = new URL(urlS.toString());
    }
    catch (MalformedURLException e)
    {
      // A malformed URL is rethrown unchecked, so the constructor declares no checked exception.
      throw new IllegalArgumentException("broken request gives" + "malformed URI: " + urlS, e);
    }
  }

  public void performCallback(IRequestCycle cycle)
  {
    cycle.sendRedirect(url.toExternalForm());
  }

}
