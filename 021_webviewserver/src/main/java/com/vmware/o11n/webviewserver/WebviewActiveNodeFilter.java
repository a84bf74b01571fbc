/*
 * Rejects each request with HTTP 503 while the NodeService bean from Bootstrap reports the node as
 * not running, and otherwise passes it down the filter chain.
 */
package com.vmware.o11n.webviewserver;

import com.vmware.o11n.integration.initialization.NodeService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.springframework.web.filter.GenericFilterBean;

public class WebviewActiveNodeFilter extends GenericFilterBean {

	/**
	 * Looked up once, when the filter instance is created, so Bootstrap must already supply the
	 * bean then.
	 */
	private NodeService  nodeService=Bootstrap.getBean(NodeService.class);
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if(!nodeService.isNodeRunning()){
			HttpServletResponse httpServletResponse = new HttpServletResponseWrapper(
					(HttpServletResponse) response);
			httpServletResponse.sendError(503, "Current node is not ACTIVE!");
			// Returning skips the chain, so no later filter or servlet sees the request.
			return;
		}
		chain.doFilter(request, response);
	}
}
