package com.vmware.o11n.security.sso.support;

import com.vmware.o11n.security.services.ISsoRuntimeService;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Logs in a request that carries a sign-on token in its Authorization header ("SIGN t=..." or
 * "SAML t=...", read by {@link ISsoRuntimeService#extractToken}): the token is authenticated by the
 * authentication manager, and a refused token is answered by the entry point. Other requests, and
 * every request while the server is not in the sign-on mode (no ISsoRuntimeService), pass on.
 */
public class SamlTokenAuthenticationFilter extends GenericFilterBean {
    private static final Logger log = LoggerFactory.getLogger(SamlTokenAuthenticationFilter.class);

    private final AuthenticationManager authenticationManager;
    private final AuthenticationEntryPoint authenticationEntryPoint;

    @Autowired(required = false)
    private ISsoRuntimeService ssoRuntimeService;

    public SamlTokenAuthenticationFilter(AuthenticationManager authenticationManager,
            AuthenticationEntryPoint authenticationEntryPoint) {
        this.authenticationManager = authenticationManager;
        this.authenticationEntryPoint = authenticationEntryPoint;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String[] headers = Collections.list(request.getHeaders("Authorization")).toArray(new String[0]);
        if (ssoRuntimeService == null || !hasToken(headers)) {
            chain.doFilter(req, res);
            return;
        }
        try {
            SecurityContextHolder.getContext().setAuthentication(
                    authenticationManager.authenticate(ssoRuntimeService.extractToken(headers)));
        } catch (AuthenticationException failed) {
            log.debug("Sign-on token refused: " + failed.getMessage());
            SecurityContextHolder.clearContext();
            authenticationEntryPoint.commence(request, (HttpServletResponse) res, failed);
            return;
        }
        chain.doFilter(req, res);
    }

    private static boolean hasToken(String[] headers) {
        for (String header : headers) {
            String scheme = header.trim();
            if (scheme.regionMatches(true, 0, "SIGN ", 0, 5) || scheme.regionMatches(true, 0, "SAML ", 0, 5)) {
                return true;
            }
        }
        return false;
    }
}
