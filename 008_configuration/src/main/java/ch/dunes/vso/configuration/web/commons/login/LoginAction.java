package ch.dunes.vso.configuration.web.commons.login;

import ch.dunes.vso.configuration.web.commons.IHttpRequestAware;

import com.opensymphony.xwork2.ActionSupport;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action handling user authentication.
 * 
 */
public class LoginAction extends ActionSupport implements
		ServletRequestAware, ServletResponseAware, IHttpRequestAware {

	/**
	 * Generated serial UID
	 */
	private static final long serialVersionUID = 7624039857468601668L;
	
	/**
	 * The log object
	 */
	private static Logger log = LoggerFactory.getLogger(LoginAction.class);
	
	/** 
	 * Username from the form 
	 */
	private String username;
	
	/**
	 * Password from form
	 */
	private String password;
	
	/**
	 * Message shown to the user
	 */	
	private String message;
	
	/**
	 * Request Type (no http request, Ajax request, Http request)
	 */	
	private int requestType;
	
	/**
	 * Method of request (i.e. get, post, multipartpost)
	 */	
	private int requestMethod;
	
	/**
	 * Determines whether current request is multipart or not
	 */		
	private boolean multipartRequest;
	
	/**
	 * File with all digests
	 */	
	private UserFactory userFactory;
	
	/**
	 * Simple Http Request
	 */	
	private HttpServletRequest request;
	
	/**
	 * Simple Http Response
	 */	
	private HttpServletResponse response;
	
	/**
	 * Prepares the execution of the action by reading the users factory.
	 */	
	public void prepare() {
		try {
			// A failure here is only logged, leaving userFactory null; code that uses
			// getUserFactory must cope with null.
			userFactory = UserFactory.getFactory(); // Implicitly checks if we have an initialized configuration
		} catch (Exception e) {
			log.error("Cannot get user file.", e);
		}
	}

	/**
	 * Returns success (no mater of input was provided)
	 * @return String "success" 
	 */
	public String execute() {
		log.debug("Execute Login Action");
		// Always returns "success" whatever username and password were given; authentication is
		// not done in this method.
		return "success";
	}
		
	/**
	 * Default login form
	 * @return String "input"
	 */
	public String input() {
		log.debug("Execute Login Action - input method");
		// Showing the login form invalidates any existing session, so going back to it logs the
		// user out.
		request.getSession().invalidate();		
		return "input";
	}
	
	/**
	 * Sets an error message when authentication failed
	 * @return String "input" 
	 */
	public String failed() {
		log.debug("Execute Failed Action");
		this.setMessage(this.getText("general.authenticate.failed"));
		return "input";
	}
	
	/**
	 * Called when user clicks on logout, removes the cookie and ends the session
	 * @return String "success" 
	 * @throws IOException in case of I/O exception
	 */
	public String logout() throws IOException {
		// Only the cookie with this exact name is expired; other cookies are left as they are.
		final String COOKIE_ID = "com.vmware.vmo.web.configuration";
		Cookie[] cookieList = request.getCookies();
		if (cookieList != null) {
			Cookie c;
			for (int i=0; i<cookieList.length; i++) {
				c = cookieList[i];
				if ( c.getName().equals(COOKIE_ID)) {
					// A max age of 0 with path "/" asks the browser to delete the cookie; the path
					// has to match the one the cookie was set with or the browser keeps it.
					c.setMaxAge(0);
					c.setPath("/");
					response.addCookie(c);
					break;
				}
			}
		}
		// The session is ended after the cookie is queued, so both happen even when no cookie was
		// sent.
		request.getSession().invalidate();		
		return "success";
	}
	
	
	/**
	 * Return user factory which owns users
	 * @return UserFactory user List 
	 */
	public UserFactory getUserFactory() {
		return userFactory;
	}
	
	/**
	 * Return user name
	 * @return String user name 
	 */	
	public String getUsername() {
		return username;
	}

	/**
	 * Set user name from form
	 * @param username String with user name
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * Set user password from form
	 * @param password String with entered password (note, this is the clear text password, 
	 * as typed in, no digest has been yet applied here)
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Retrieve message
	 * @return String with messages 
	 */	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Set message
	 * @param message String with messages
	 */		
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Set request
	 * @param request HttpServletRequest
	 */
	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Retrieves request type (no http request, ajax request, http request)
	 * @see IHttpRequestAware
	 * @return int determine type of request
	 */
	@Override
	public int getRequestType() {
		return requestType;
	}

	/**
	 * Set request type.
	 * @param i int setting request type
	 */	
	@Override
	public void setRequestType(int i) {
		requestType = i;	
	}
	
	/**
	 * Get the request method
	 * @return int determines the request method
	 */
	@Override
	public int getRequestMethod() {
		return requestMethod;
	}
	
	/**
	 * Set request method.
	 * @param requestMethod int with request type
	 */	
	@Override
	public void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}
	
	/**
	 * Sets multipartRequest property.
	 *
	 * @param multipart_post_request true if current request is a multipart request and false if not
	 */	
	@Override
	public void setMultipartRequest(boolean multipart_post_request) {
		multipartRequest = multipart_post_request;
	}

	/**
	 * Can be used to retrieve exten if we're have a multipart post
	 * @return boolean true in case of a multipart request, false if not
	 */	
	@Override
	public boolean isMultipartRequest() {
		return multipartRequest;
	}

	/**
	 * Determines whether its an ajax request or not
	 * @return boolean true in case of ajax request, false if not
	 */	
	@Override
	public boolean isAjaxRequest() {
		// Request type 1 means an Ajax request and 2 a plain HTTP request; any other value is
		// neither.
		return requestType == 1;
	}
	
	/**
	 * Determines whether its an simple HTTP (servlet) request or not
	 * @return boolean true in case of http request, false if not
	 */		
	@Override
	public boolean isHttpRequest() {
		return requestType == 2;
	}

	/**
	 * Set response
	 * @param response HttpServletResponse
	 */	
	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}
}
