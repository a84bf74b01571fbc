/*
 * Adds a delegate SAML token to the session of an already authenticated vCO user. Requests pass
 * straight on when there is no authenticated AbstractVcoUserAuthenticationToken or the path
 * matches an exclude pattern. With a VCOAuthorization header, the value is Base64-decoded and
 * gunzipped into token XML; the SSO runtime service extracts a delegate token from it, and the
 * security service registers that token for the session. Without the header, a delegatable token
 * is created if the session has none and the user token allows it. An authentication failure
 * clears the security context and sends the response through the entry point instead of the chain.
 */
package com.vmware.o11n.web.auth.http;

import ch.dunes.login.DelegateSamlToken;

import com.vmware.o11n.security.ISsoTokenServiceAdaptor;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;
import com.vmware.o11n.security.services.ISsoRuntimeService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.GenericFilterBean;

public class DelegateTokenAuthenticationFilter extends GenericFilterBean {

	/**
	 * Ant-style patterns relative to the context path; the list is empty by default, so every path
	 * is handled.
	 */
	private List<String> excludePaths = new ArrayList<String>();

	private PathMatcher pathMatcher = new AntPathMatcher();

	@Autowired
	private VcoSecurityService securityService;

	/**
	 * Used to commence authentication.
	 */
	private TokenAuthenticationEntryPoint authenticationEntryPoint;

	/**
	 * Optional beans; ssoRuntimeService is used only when a VCOAuthorization header is present.
	 */
	@Autowired(required = false)
	private ISsoRuntimeService ssoRuntimeService;
	
	@Autowired(required = false)
	private ISsoTokenServiceAdaptor ssoTokenServiceAdaptor;
	
	
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		// Any other type of token (a directory login) has no session to delegate.
		Object current = SecurityContextHolder.getContext().getAuthentication();
		AbstractVcoUserAuthenticationToken<?> existingAuth = current instanceof AbstractVcoUserAuthenticationToken ? (AbstractVcoUserAuthenticationToken<?>) current : null;

		if (null == existingAuth || !existingAuth.isAuthenticated()) {
			chain.doFilter(request, response);
			return;
		}

		if (!requiresAuthentication(request, response)) {
			chain.doFilter(request, response);
			return;
		}

		String header = request.getHeader("VCOAuthorization");

		// update existing
		try {
			if (StringUtils.hasText(header)) {
				processToken(header, existingAuth);
			} else {
				
				// A session that already has a delegate token keeps it, so the token is created at
				// most once per session along this path.
				if (securityService.delegateTokenFor(existingAuth.getSessionId()) == null
						&& securityService.canCreateDelegatableUserToken(existingAuth.getToken())) {
					securityService.createDelegatableToken(existingAuth.getSessionId(),existingAuth.getToken());
				}
			}
		} catch (AuthenticationException failed) {
			// Clearing the context drops the authentication, and the chain is not continued once
			// the entry point has written the response.
			SecurityContextHolder.clearContext();

			onUnsuccessfulAuthentication(request, response, failed);
			authenticationEntryPoint.commence(request, response, failed);
			return;
		}

		chain.doFilter(request, response);
	}

	private boolean requiresAuthentication(HttpServletRequest request, HttpServletResponse response) {
		String uri = request.getRequestURI();
		// Path parameters such as ";jsessionid=abc" are cut off before matching; a semicolon at
		// index 0 is left in place.
		int pathParamIndex = uri.indexOf(';');

		if (pathParamIndex > 0) {
			// strip everything after the first semi-colon
			uri = uri.substring(0, pathParamIndex);
		}
		String contextPath = request.getContextPath();
		for (String excludePath : excludePaths) {
			// For context path "/vco" and exclude path "/api/about", the pattern "/vco/api/about"
			// matches the URI "/vco/api/about;jsessionid=abc" after stripping, so the request
			// skips delegate handling.
			String urlPattern = contextPath + excludePath;
			if (pathMatcher.match(urlPattern, uri)) {
				return false;
			}
		}

		return true;
	}
	
	private void processToken(String encodedToken,
			AbstractVcoUserAuthenticationToken<?> existingAuth) {
		
		// The header carries gzip-compressed token XML in Base64, which is handed with the current
		// authentication to the SSO runtime service.
		String tokenXml = decodeAndUnzip(encodedToken);

		
		DelegateSamlToken delegate = ssoRuntimeService.extractDelegateToken(tokenXml, existingAuth);			
		String sessionId = existingAuth.getSessionId();		
		securityService.registerDelegateTokenFor(sessionId, delegate);

	}
	
	private String decodeAndUnzip(String samlTokenAsString) {

		try {
			byte[] decoded = new Base64(0).decode((samlTokenAsString.getBytes("UTF-8")));
			
			InputStream bais = new ByteArrayInputStream(decoded);
			GZIPInputStream gzInput = new GZIPInputStream(bais);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// Reads the whole decompressed stream into memory before decoding it as UTF-8.
				baos.write(gzInput);
				IOUtils.closeQuietly(gzInput);
				return new String(baos.toByteArray(), "UTF-8");
			} finally {
				IOUtils.closeQuietly(baos);
			}
		} catch (IOException e) {			
			// Data that is not gzip fails here as a RuntimeException; doFilter does not catch it
			// as an AuthenticationException, so it propagates instead of reaching the entry point.
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * Replaces the default empty list.
	 */
	public void setExcludePaths(List<String> excludePaths) {
		this.excludePaths = excludePaths;
	}

	/**
	 * Hook called after a failed delegate token update, before the entry point
	 * is commenced. Does nothing by default.
	 */
	protected void onUnsuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response, AuthenticationException failed)
			throws IOException {
	}	
	
	protected AuthenticationEntryPoint getAuthenticationEntryPoint() {
		return authenticationEntryPoint;
	}
	
	/**
	 * doFilter calls commence on this entry point after a failed delegate update.
	 */
	public void setAuthenticationEntryPoint(TokenAuthenticationEntryPoint authenticationEntryPoint) {
		this.authenticationEntryPoint = authenticationEntryPoint;
	}	
	

}
