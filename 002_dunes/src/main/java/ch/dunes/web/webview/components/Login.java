/*
 * Login box that authenticates a username and password through the WebVisitor and redirects on
 * success. pageBeginRender checks that the hosting page implements ILogin and shows a notice when
 * the request flags a disconnection. attemptLogin validates the fields, authenticates, turns each
 * failure into a localized error message, and then redirects either to the page stored in the
 * ILogin callback or to the webview home.
 */
package ch.dunes.web.webview.components;

import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.LoginDeniedException;
import ch.dunes.vso.web.RedirectCallback;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.WebviewDeniedException;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.WebviewPage;
import ch.dunes.web.webview.pages.ILogin;

import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.callback.ICallback;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Login component is a simple login box with a
 * username and password textbox.
 */
public abstract class Login extends BaseComponent implements PageBeginRenderListener
{
  private static final Logger log = LoggerFactory.getLogger(Login.class);


  /**
   * Only the username survives between requests through the session; the password is kept only for
   * the current request.
   */
  @Persist("session")
  public abstract String getUsername ();
  public abstract void setUsername (String p);

  public abstract String getPassword ();
  public abstract void setPassword (String s);

  public abstract void setErrorMessage (String s);
	
	public abstract void setShowError (boolean b);
  
  public static final String DISCONNECTED_PARAMETER = "disconnected";


    static private String LOGIN_MESSAGE_ATTRIBUTE = "system_loginMessage";
  
  /**
   * Does nothing while the request cycle rewinds, so the page check and the disconnect notice run
   * only during real rendering.
   */
  public void pageBeginRender (PageEvent event)
  {
    if (event.getRequestCycle().isRewinding())
    {
      return;
    }
		
		if (!(getPage() instanceof ILogin)){
		  String msg = "The Login component is not placed in a page that implements the ILogin interface.";
		  log.error(msg);
		  throw new ApplicationRuntimeException(msg);
		 }
	  	  
    String disconnected = event.getRequestCycle().getParameter (DISCONNECTED_PARAMETER);
    // Only a value that parses as true, such as "true" or "TRUE", shows the disconnect message;
    // any other value is ignored.
    if (!StringUtil.isBlank (disconnected) && Boolean.parseBoolean(disconnected))
    {
      setShowError(true);
      setErrorMessage (getMessages().getMessage(DISCONNECTED_PARAMETER));
    }
  }
  
  /**
   * Checks the username before the password, so a form with both fields blank reports only the
   * missing username. After authenticating it sets the page's flash message from the page
   * attribute, falling back to the localized default.
   */
  public void attemptLogin(IRequestCycle cycle){

      if (StringUtil.isBlank(getUsername())) {
        setErrorMessage(getMessages().getMessage("error-username-misses"));
		    setShowError(true);
	} else if (StringUtil.isBlank(getPassword())) {
		setErrorMessage(getMessages().getMessage("error-password-misses"));
		setShowError(true);
	} else {
	    try {
				WebviewPage webviewPage = (WebviewPage)getPage();
        WebVisitor.getWebVisitor(cycle).authenticate(getUsername(), getPassword(), cycle,  webviewPage);
        WebviewPage page = (WebviewPage) getPage();
        page.setFlashMessage(
            (String) page.getAttribute(
                LOGIN_MESSAGE_ATTRIBUTE,getMessages().getMessage("default-login-msg")));
	    } catch (RemoteException e) {
	     log.debug("Error : " + e.getMessage(), e);
	     setShowError(true);
         setErrorMessage(getMessages().getMessage("error-cannot-connect-host"));
	
	 } catch (UndeclaredThrowableException e) {
	
	     setShowError(true);
	     setErrorMessage("Undeclared Exception");
	
	 } catch (LoginDeniedException e) {
	     setShowError(true);
	     setPassword("");
         setErrorMessage(getMessages().getMessage("error-invalid-username-password"));
	 } catch (WebviewDeniedException e) {
	     setShowError(true);
	     setPassword("");
         setErrorMessage(getMessages().getMessage("error-no-access"));
	 } catch (Exception e){
	 
	     setShowError(true);
	     setPassword("");
	     log.error("Exception uncaught when authenticating.", e);
	     setErrorMessage("Exception uncaught when authenticating.");
	 }
	
	   // The redirect depends on the visitor's authentication state rather than on the try block
	   // finishing, so any failure above leaves the user on the login page.
	   if(WebVisitor.getWebVisitor(cycle).isAuthenticated()){
          returnFromYouWere(cycle);
       }
      }
	}
	
	/**
	 * Without a callback it redirects to the webview home URL. Otherwise it expects a
	 * RedirectCallback, rewrites its URL through the webview proxy, and strips the flash message
	 * parameter so an old message is not shown again.
	 */
	private void returnFromYouWere ( IRequestCycle cycle)
	{
        final ILogin returnPage = (ILogin) getPage();
	    ICallback callback = returnPage.getCallback();
	    if(callback == null){
            cycle.sendRedirect(WebviewHelper.getWebviewUrl(this));
	    } else {
	
	        RedirectCallback c = (RedirectCallback)callback;
	        String url = c.getURL().toExternalForm();
	
	        String wvFolder = WebviewHelper.getWebviewFolder(this);
	
	        url = WebviewHelper.getProxyUrl( wvFolder, cycle, url);
	        url = Util.removeFlashMessageParameter(url);
	
	        cycle.sendRedirect(url);
	    }
	}

}
