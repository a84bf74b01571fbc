package com.vmware.o11n.web.auth.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * Answers a request whose token could not be authenticated with 401 and the authentication scheme the
 * REST API expects (the VCOAuthorization token header).
 */
public class TokenAuthenticationEntryPoint implements AuthenticationEntryPoint {
    private static final Logger log = LoggerFactory.getLogger(TokenAuthenticationEntryPoint.class);

    private static final String REALM_NAME = "vco";

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException authException) throws IOException, ServletException {
        // The URI and the reason go to the debug log; the reason is also passed to sendError.
        log.debug("Token authentication failed for '" + request.getRequestURI() + "': " + authException.getMessage());
        // The header must be added before sendError, which commits the response; a header added
        // afterwards is dropped.
        response.addHeader("WWW-Authenticate", "VCOAuthorization realm=\"" + REALM_NAME + "\"");
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, authException.getMessage());
    }
}
