/*
 * Binds per-thread request context before each handled request and clears it afterwards. For an
 * authenticated caller, preHandle looks up a shared factory client, by session id for a vCO token
 * or by name and password otherwise, retains it and stores it in VcoContextHolder and as a request
 * attribute. It then stores the API version from the Accept header and the request locale.
 * afterCompletion clears VcoContextHolder, which removes all three values and releases the factory
 * client, balancing the retain made here.
 */
package com.vmware.o11n.web.auth.context;

import ch.dunes.model.connection.SharedFactoryFinderHelper;
import ch.dunes.model.connection.SharedVSOFactoryClient;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.sdk.ApiVersion;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;

import java.util.Locale;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class VcoContextHandlerInterceptor extends HandlerInterceptorAdapter {

	/**
	 * Key looked up among the semicolon-separated parts of the Accept header.
	 */
	private final static String API_VERSION_IDENTIFIER = "version";
	
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

		// set factory client
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Anonymous or unauthenticated callers get no factory client but still get an API version
		// and locale below.
		if (null != authentication && !(authentication instanceof AnonymousAuthenticationToken)
				&& authentication.isAuthenticated()) {
			SharedVSOFactoryClient factoryClient = null;

			if (authentication instanceof AbstractVcoUserAuthenticationToken) {
				// vco token auth, check is it AbstractVcoAuthenticationToken
				AbstractVcoUserAuthenticationToken<?> vCOAuthentication = (AbstractVcoUserAuthenticationToken<?>) authentication;
				factoryClient = retrieveSharedVSOFactory(vCOAuthentication);

			} else {
				// basic auth
				UserToken userToken = new UserToken(authentication.getName(), authentication.getCredentials().toString());
				factoryClient = retrieveSharedVSOFactory(userToken);
			}

			// The retain is balanced by the release in VcoContextHolder.clearContext; the
			// attribute lets later handlers reach the same client.
			if (null != factoryClient) {
				try {
					//FIXME: do we need to retain it?
					VcoContextHolder.setFactoryClient(factoryClient);
					// increment retain count
					factoryClient.retain();
					request.setAttribute("VCO_FACTORY_CLIENT", factoryClient);
				} catch (Exception e) {
					throw new RestApiException(e);
				}
			}
		}
		
		String apiVersionRequested = extractVersionFromRequest(request);
		ApiVersion apiVersion = null;
		// Without a version parameter, or with a blank one, the latest API version is used.
		if (StringUtils.hasText(apiVersionRequested)){
			apiVersion = ApiVersion.parseVersion(apiVersionRequested);
		}
		else {
			apiVersion = ApiVersion.LATEST;
		}
		VcoContextHolder.setApiVersion(apiVersion);
			
		Locale locale = request.getLocale();
		// A null locale leaves it unset, and VcoContextHolder.getLocale then returns null.
		if (locale != null)
			VcoContextHolder.setLocale(locale);
		
		return true;
	}

	private String extractVersionFromRequest(HttpServletRequest request) {
		String acceptHeader = request.getHeader("Accept");
		if (!StringUtils.hasText(acceptHeader))
			return null;
		
		// For "application/json;version=5.1" the parts are "application/json" and "version=5.1",
		// and the second yields "5.1". Keys are compared exactly, so "; version=5.1" with a space
		// does not match.
		String[] headerParts = acceptHeader.split(";");
		for (String part : headerParts){
			String[] keyValue = part.split("="); 
			if (keyValue != null && keyValue.length == 2  && API_VERSION_IDENTIFIER.equals(keyValue[0])){
				return keyValue[1];
			}
		}
		
		return null;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {

		VcoContextHolder.clearContext();
	}

	/**
	 * A LoginException becomes an AccessDeniedException, a DunesServerException passes through
	 * unchanged, and any other exception is wrapped in a DunesServerException.
	 */
	private SharedVSOFactoryClient retrieveSharedVSOFactory(IUserToken authenticationToken) throws DunesServerException {
		SharedVSOFactoryClient sharedFactory;
		try {
			sharedFactory = SharedFactoryFinderHelper.findFactory(authenticationToken, AccessPointType.rest, false, false);

		} catch (LoginException e) {
			throw new AccessDeniedException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw e;
		} catch (Exception ex) {
			throw new DunesServerException(ex.getMessage(), ex);
		}
		return sharedFactory;
	}
	
	/**
	 * Same lookup and exception mapping as the user-token variant, keyed by the session id of an
	 * existing vCO authentication.
	 */
	private SharedVSOFactoryClient retrieveSharedVSOFactory(AbstractVcoUserAuthenticationToken<?> vcoUserToken) throws DunesServerException {
		SharedVSOFactoryClient sharedFactory;
		try {
			sharedFactory = SharedFactoryFinderHelper.findFactory(vcoUserToken.getSessionId(), AccessPointType.rest, false, false);

		} catch (LoginException e) {
			throw new AccessDeniedException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw e;
		} catch (Exception ex) {
			throw new DunesServerException(ex.getMessage(), ex);
		}
		return sharedFactory;
	}

}
