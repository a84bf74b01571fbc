/*
 * Spring servlet that stores its web application context as a servlet context attribute keyed by
 * the servlet's name, and handles no requests itself.
 */
package com.vmware.o11n.webviewserver;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.FrameworkServlet;

public class WebviewContextLoaderListener extends FrameworkServlet {
	
	private static final long serialVersionUID = 1L;

	/**
	 * FrameworkServlet calls this once its web application context is set up.
	 */
	protected void initFrameworkServlet() throws ServletException {
		WebApplicationContext webApplicationContext = getWebApplicationContext();
		getServletContext().setAttribute(getServletName(),
				webApplicationContext);
	}

	/**
	 * Left empty, so requests routed here get no response body.
	 */
	protected void doService(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	}

}
