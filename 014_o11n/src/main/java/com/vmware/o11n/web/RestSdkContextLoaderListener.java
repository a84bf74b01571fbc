/*
 * Publishes this servlet's Spring web application context as a servlet-context attribute keyed by
 * the servlet's name, where other code holding the servlet context can fetch it; the servlet
 * itself answers no requests.
 */
package com.vmware.o11n.web;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.FrameworkServlet;

/**
 * Context loader that loads and sets RestSDK web application context
 */
public class RestSdkContextLoaderListener extends FrameworkServlet {

	private static final long	serialVersionUID	= 1L;

	@Override
	protected void initFrameworkServlet() throws ServletException {
		WebApplicationContext webApplicationContext = getWebApplicationContext();
		// Keying by servlet name lets several such servlets store separate contexts.
		getServletContext().setAttribute(getServletName(), webApplicationContext);
	}

	/**
	 * The body is empty, so any request routed here gets nothing written.
	 */
	@Override
	protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {

	}
}
