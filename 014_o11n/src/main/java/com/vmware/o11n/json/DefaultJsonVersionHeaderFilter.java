/*
 * Servlet filter that fills in a default JSON version parameter on the Accept and Content-Type
 * headers of HTTP requests before they go further down the chain. init fixes the default once,
 * from the defaultJsonVersion init parameter or otherwise from the context path. doFilter then
 * parses both headers and adds v to any JSON media type lacking it. It hands downstream a request
 * wrapper that answers those two headers with the rewritten values.
 */
package com.vmware.o11n.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.http.MediaType;

/**
 * Default filter for Accept and Content-Type headers.
 *
 * JSON media types without an explicit version parameter (v) get the default JSON version added.
 */
public class DefaultJsonVersionHeaderFilter implements Filter {
	private static final String ACCEPT = "Accept";
	private static final String CONTENT_TYPE = "Content-Type";
	
	private static final String FITLER_PARAMETER_DEFAULT_JSON_VERSION = "defaultJsonVersion";
	private static final String ACCEPT_HEADER_PARAMETER_JSON_VERSION_NAME_ = "v";
	private static final String JSON_VERSION_5_1_1 = "5.1.1";
    private static final String JSON_VERSION_5_1_0 = "5.1.0";
	
	/**
	 * Set by init and only read afterwards; every media type this filter rewrites receives this
	 * value as its v parameter.
	 */
	private String defaultJsonVersion = null;

    private String contextPath;

    @Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		// Requests that are not HTTP requests pass through unchanged.
		if (servletRequest instanceof HttpServletRequest) {
			final HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
			
			// Both headers are rewritten up front, once per request, so the wrapper below returns
			// fixed strings; an absent header parses to an empty list, which is rendered as an
			// empty string.
			List<MediaType> updatedMediaTypes = updateMediaTypeJsonVersion(httpRequest, ACCEPT);
			final String updatedAcceptHeader = MediaType.toString(updatedMediaTypes);
			
			updatedMediaTypes = updateMediaTypeJsonVersion(httpRequest, CONTENT_TYPE);
			final String updatedContentTypeHeader = MediaType.toString(updatedMediaTypes);
			
			/**
			 * Wrapper to modify the Accept/Content Type header as needed
			 */
			final HttpServletRequestWrapper httpServletRequestWrapper = new HttpServletRequestWrapper(httpRequest) {
				@Override
				public String getHeader(String name) {
					// Header names match case-insensitively, as HTTP header names do; any other
					// name is served by the wrapped request.
					if (name.equalsIgnoreCase(ACCEPT)) {
						return updatedAcceptHeader;
					}
					if (name.equalsIgnoreCase(CONTENT_TYPE)) {
						return updatedContentTypeHeader;
					}
					return super.getHeader(name);
				}

				@Override
				public Enumeration<String> getHeaders(String name) {
					// Each rewritten header is exposed as one combined value, e.g.
					// "application/json;v=5.1.1, text/plain", not as the separate values the
					// client may have sent.
					if (name.equalsIgnoreCase(ACCEPT)) {
						return Collections.enumeration(Arrays.asList(updatedAcceptHeader));
					}
					if (name.equalsIgnoreCase(CONTENT_TYPE)) {
						return Collections.enumeration(Arrays.asList(updatedContentTypeHeader));
					}
						
					return super.getHeaders(name);
				}
			};
			servletRequest = httpServletRequestWrapper;
		}
		chain.doFilter(servletRequest, servletResponse);
	}
	
	private List<MediaType> updateMediaTypeJsonVersion(HttpServletRequest httpRequest, String headerName) {
		
		final String contentTypeHeader = httpRequest.getHeader(headerName);
		final List<MediaType> mediaTypes = MediaType.parseMediaTypes(contentTypeHeader);
		final List<MediaType> updatedMediaTypes = new ArrayList<MediaType>(mediaTypes.size());
		
		/**
		 * Replace the Accept/Content-Type to force the Spring's appropriate converter
		 */
		for (MediaType mediaType : mediaTypes) {
			
			final MediaType updated = setJsonVersionDefault(mediaType);
			updatedMediaTypes.add(updated);
		}
		return updatedMediaTypes;
	}

	private MediaType setJsonVersionDefault(final MediaType mediaType) {
		if (mediaType.getSubtype().equalsIgnoreCase("json") && mediaType.includes(MediaType.APPLICATION_JSON)) {
			final String version = mediaType.getParameter(ACCEPT_HEADER_PARAMETER_JSON_VERSION_NAME_);
			if (version == null) {
				// Existing parameters are carried into a new map before v is added, so
				// application/json;charset=UTF-8 keeps its charset and gains v=5.1.1 when the
				// default is 5.1.1.
				final Map<String, String> params = new HashMap<String, String>(mediaType.getParameters());
				params.put(ACCEPT_HEADER_PARAMETER_JSON_VERSION_NAME_, defaultJsonVersion);
				return new MediaType(mediaType, params);
			}
		}
		return mediaType;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
        contextPath = filterConfig.getServletContext().getContextPath();
		String jsonVersion = filterConfig.getInitParameter(FITLER_PARAMETER_DEFAULT_JSON_VERSION);
		// An explicit init parameter always wins; otherwise an empty (root) context path selects
		// 5.1.0 and any other, such as /vco, selects 5.1.1.
		if (jsonVersion != null) {
			defaultJsonVersion = jsonVersion;
		} else {

            if (inVCACCompatibilityMode(contextPath)) {
                defaultJsonVersion = JSON_VERSION_5_1_0;
            } else {
                defaultJsonVersion = JSON_VERSION_5_1_1;
            }
		}
	}

    /**
     * Compatibility mode applies when the servlet runs in the root (empty) context path.
     */
    private boolean inVCACCompatibilityMode(String servletContextPath) {
        if (servletContextPath.isEmpty()) {
            return true;
        }
        return false;
    }

}
