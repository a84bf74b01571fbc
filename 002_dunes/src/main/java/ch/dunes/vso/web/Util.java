package ch.dunes.vso.web;

import ch.dunes.util.StringUtil;
import ch.dunes.web.webview.WebviewConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Util
{
  public static final Logger log = LoggerFactory.getLogger(Util.class);

  /**
   * Encode the URL to avoid URI problem with strange characters like $, etc.
   * 
   * @param value
   *          The URL to encode
   * @return The encoded URL
   */
  public static String EncodeUrl(String value)
  {
    // URLEncoder produces form encoding, so a space becomes "+" rather than "%20".
    try
    {
      // Use "+" instead of "%20" for space.
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      log.error("Unable to encode url: " + value, e);
      return value;
    }
  }

  /**
   * Decode the URL.<br>
   * This method always use UTF8 encoding for URL.<br>
   * When using directly this method on Webservice parameter, you can display
   * characters like Chinese characters instead hex number.<br>
   * <b>WARNING: Use this method only if you know what you are doing, in other
   * case use operations in Tapestry (Inject.request(HttpServletRequest) for
   * example) because they will read the encoding from header request (UTF8,
   * Latin, etc.) </b>
   * 
   * @param value
   *          The URL to decode.
   * @return The decoded URL
   */
  public static String DecodeUrl(String value)
  {
    if (value == null)
    {
      return null;
    }

    try
    {
      return URLDecoder.decode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      log.error("Unable to decode url: " + value, e);
      return value;
    }
  }

  /**
   * True if the string is null or empty
   * 
   * @see StringUtil#isBlank(String)
   */
  @Deprecated
  public static boolean isNullOrEmpty(String value)
  {
    return StringUtil.isBlank(value);
  }

  /**
   * True if the string is not null and not empty.
   * 
   * @see StringUtil#isBlank(String)
   */
  @Deprecated
  public static boolean isNotNullNotEmpty(String value)
  {
    return !StringUtil.isBlank(value);
  }

  /**
   * Set the output string equal to the input string if it is not null. Return
   * an empty (no null) String otherwise.
   * 
   * @param value
   *          The input string.
   * @return The output string enseured to be not null.
   */
  public static String setStringAndEnsureNotNull(String value)
  {
    return (value != null) ? value : "";
  }

  /**
   * Set the output string equal to the input string if it is not null. Return
   * the given default value otherwise.
   * 
   * @param value
   *          The input string.
   * @param valueIfNull
   *          The value returned when the input string is null.
   * @return The input string, or valueIfNull if it is null.
   */
  public static String setString(String value, String valueIfNull)
  {
    return (value != null) ? value : valueIfNull;
  }

  /**
   * Retrieve the first value of the parameter given in the query String of the
   * request. When no value is specified (parameter exists but no '=' after
   * parameter name), empty String is returned.
   * 
   * @param paramName
   *          The parameter name to parse in the URL.
   * @param request
   *          The request to analyze.
   * @return The parameter value if exists, an empty String if not found, null
   *         if there is no query String or it can not be decoded.
   */
  public static String getParameter(String paramName, HttpServletRequest request)
  {
    // The raw query string is parsed by hand, splitting pairs on "&" and names from values on "=".
    String queryString = request.getQueryString();
    String decodeQuery = null;
    String paramValue = null;
    if (queryString != null)
    {
      String[] parameters = queryString.split("&");
      for (int i = 0; i < parameters.length; i++)
      {
        // This reset runs for every pair, so when the name is not found the method returns ""
        // rather than null.
        paramValue = "";
        // split("=") keeps only the text up to a second "=", so "a=b=c" yields "b".
        String[] paramValues = parameters[i].split("=");
        if (paramValues[0].equals(paramName))
        {
          if (paramValues.length < 2)
          {
            paramValue = "";
          }
          else
          {
            paramValue = paramValues[1];
          }
          break;
        }
      }
      try
      {
        // Only the value is decoded, never the name, so an encoded parameter name will not match.
        decodeQuery = URLDecoder.decode(paramValue, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        log.error("Error when trying to decode this URL : " + queryString);
        decodeQuery = null;
      }
    }
    return decodeQuery;
  }

  /**
   * Retrieve all values of the parameter given in the query String of the
   * request. When no value is specified (parameter exists but no '=' after
   * parameter name), empty String is returned.
   * 
   * @param paramName
   *          The parameter name to parse in the URL.
   * @param request
   *          The request to analyze.
   * @return The parameter values (empty if none found), null if a value can not
   *         be decoded.
   */
  private static ArrayList<String> getParameters(String paramName, HttpServletRequest request)
  {
    // Unlike getParameter, every occurrence of the name is collected, and a single value that
    // cannot be decoded makes the whole result null.
    String queryString = request.getQueryString();
    String decodeQuery = null;
    ArrayList<String> parameterValues = new ArrayList<String>();
    if (queryString != null)
    {
      String[] parameters = queryString.split("&");
      for (int i = 0; i < parameters.length; i++)
      {
        String[] paramValues = parameters[i].split("=");
        if (paramValues[0].equals(paramName))
        {
          if (paramValues.length < 2)
          {
            parameterValues.add("");
          }
          else
          {
            try
            {
              decodeQuery = URLDecoder.decode(paramValues[1], "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
              log.error("Error when trying to decode this URL : " + queryString);
              return null;
            }
            parameterValues.add(decodeQuery);
          }
        }
      }
    }
    return parameterValues;
  }

  /**
   * Add the query to the end of the URL.
   * 
   * @param url
   *          The URL to have added a new query (or part of query).
   * @param query
   *          The query to add to the URL.
   * @return The url with the query added.
   */
  public static String addQueryToUrl(String url, String query)
  {
    // This only checks for an existing "?"; the query is added exactly as given, with no encoding.
    if (url.indexOf("?") > -1)
    {
      return url + "&" + query;
    }
    else
    {
      return url + "?" + query;
    }
  }

  /**
   * Remove the logout parameter in the given URL.
   * 
   * @param url
   *          The URL to parse.
   * @return The URL without the logout parameter.
   */
  public static String removeLogoutParameter(String url)
  {
    int startQuery = url.indexOf("?");
    if (startQuery > -1)
    {
      String query = url.substring(startQuery + 1);
      url = url.substring(0, startQuery + 1);
      String[] queries = query.split("&");
      String newQuery = "";
      for (String q : queries)
      {
        // Any pair whose name starts with "logout" is dropped, for example "logoutUrl=..." as well
        // as "logout".
        if (!q.startsWith("logout"))
        {
          if (!q.startsWith("service=logout"))
          {
            newQuery += "&" + q;
          }
        }
      }
      url += newQuery;

      // Remove "&" or "?" if query is ending.
      url = url.replace("?&", "?");
      url = url.replace("&&", "&");
      if (url.endsWith("?") || url.endsWith("&"))
      {
        url = url.substring(0, url.length() - 1);
      }
    }
    return url;
  }

  /**
   * Remove the flashMessage parameter in the given URL.
   * 
   * @param url
   *          The URL to parse.
   * @return The URL without the flashMessage parameter.
   */
  public static String removeFlashMessageParameter(String url)
  {
    int startQuery = url.indexOf("?");
    if (startQuery > -1)
    {
      String query = url.substring(startQuery + 1);
      url = url.substring(0, startQuery + 1);
      String[] queries = query.split("&");
      String newQuery = "";
      for (String q : queries)
      {
        // Only pairs written as "flashMessage=..." are dropped; a bare "flashMessage" with no "="
        // is kept.
        if (!q.startsWith("flashMessage="))
        {
          newQuery += "&" + q;
        }
      }
      url += newQuery;
      // Remove "&" or "?" if query is ending.
      url = url.replace("?&", "?");
      url = url.replace("&&", "&");
      if (url.endsWith("?") || url.endsWith("&"))
      {
        url = url.substring(0, url.length() - 1);
      }
    }
    return url;
  }

  /**
   * Split the given path into an array whose index 0 is the root folder, and
   * index 1 is the resource path (or null if root folder is the given path).
   * If no root folder is found or value is illegal, the array will have null
   * for index 0 and the full resource path for index 1.
   * 
   * @param path
   *          The path to parse with the leading '/', represents a full URL.
   */
  public static String[] splitRootFolder(String path)
  {
    String[] response = new String[2];
    response[0] = null;
    response[1] = null;

    String rootFolder = null;

    // Assume there is always, if exists, a leading '/' for page name.
    int firstSlashPos = path.substring(1).indexOf("/") + 1;
    if (firstSlashPos > 1)
    {
      rootFolder = path.substring(1, firstSlashPos);
    }
    // If no root folder, retrieve the page/resource name.
    else if ((path.length() > 1) && (path.indexOf(".") == -1))
    {
      rootFolder = path.substring(1);
    }
    // Root path requested, return nulls.
    else if (path.equals("/"))
    {
      return response;
    }

    String webviewName = null;
    String resourcePath = null;
    if (rootFolder == null)
    {
      resourcePath = path.substring(1);
    }
    // Check that rootFolder is legal name.
    else if (WebviewConstants.isIllegalWebviewName(rootFolder))
    {
      resourcePath = path.substring(1);
    }
    // Root folder is a webview name and may link to resource path.
    else if (path.length() > 1)
    {
      webviewName = rootFolder;
      // Resource path exists.
      if (firstSlashPos > 0)
      {
        resourcePath = path.substring(firstSlashPos + 1);
      }
    }

    response[0] = webviewName;
    response[1] = resourcePath;

    return response;
  }

  /**
   * Remove the JSESSIONID from the URL. If not found, URL is returned.
   */
  public static String removeJSessionId(String url)
  {
    // Everything from ";jsessionid=" up to the query string is removed; the query string is
    // kept.
    int cookieBegin = url.indexOf(";jsessionid=");
    if (cookieBegin >= 0)
    {
      int queryBegin = url.indexOf("?", cookieBegin);
      url = url.substring(0, cookieBegin) + ((queryBegin >= 0) ? url.substring(queryBegin) : "");
    }
    return url;
  }

}
