/*
 * Servlet filter that rejects every request with HTTP 503 while the local node is not running, and
 * otherwise passes it on down the chain unchanged.
 */
package com.vmware.o11n.web.cluster;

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

public class RestActiveNodeFilter extends GenericFilterBean {
    private NodeService nodeService;

    /**
     * Looks up the NodeService bean through Bootstrap when the filter is constructed, so that bean
     * must already exist at that moment.
     */
    public RestActiveNodeFilter() {
        nodeService = Bootstrap.getBean(NodeService.class);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (!nodeService.isNodeRunning()) {
            HttpServletResponseWrapper wrapper = new HttpServletResponseWrapper((HttpServletResponse) response);
            // The error message reports the node's current state; returning skips chain.doFilter,
            // so no later filter or handler sees the request.
            wrapper.sendError(503, "Current node is not ACTIVE! state: " + nodeService.getState());
            return;
        }
        chain.doFilter(request, response);
    }
}
