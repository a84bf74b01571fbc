/*
 * Serves a web application packed as a WAR on the classpath through an embedded Jetty server
 * running inside this servlet. On init the WAR is copied to a temporary file, and Jetty is started
 * with that file under one context path. Each request the servlet receives is handed to Jetty's
 * nested connector, and destroy stops the server.
 */
package com.vmware.o11n.webviewserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.nested.NestedConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

public class NestedJettyWebviewHandler extends HttpServlet {
	private static final long serialVersionUID = 4288326914397604548L;
	private Server jettyServer;
   private NestedConnector connector;
   private File war;

	
	public void init(ServletConfig config) throws ServletException
   {
      super.init(config);
		try
		{
			// The WAR must be on disk before setUpJetty runs, because the web app context is built
			// from this file's absolute path.
			war=extractWarToTempLocation();
		} 
		catch (Exception e)
		{
			throw new ServletException(e);
		}
      try
      {
         setUpJetty();
      } catch (Exception e)
      {
         throw new ServletException(e);
      }
   }

   private void setUpJetty() throws Exception
   {
      jettyServer=new Server();
      connector=new NestedConnector();
      jettyServer.addConnector(connector);
      WebAppContext webapp=new WebAppContext();
      webapp.setWar(war.getAbsolutePath());
      webapp.setContextPath("/vco/vmo");
      jettyServer.setHandler(webapp);
      // Jetty is started during servlet init, so the connector is ready before service is called.
      jettyServer.start();
   }
   private File extractWarToTempLocation()
	{
	   InputStream stream=getClass().getClassLoader().getResourceAsStream("o11n-webview.war");
	   FileOutputStream out = null;
	   File tempFile=null;
	   try {
	      tempFile = File.createTempFile("o11n-webview", "war");
         out = new FileOutputStream(tempFile);
         IOUtils.copy(stream, out);
      } catch (IOException e) {
         throw new RuntimeException(e);
      }finally{
	      // A failed copy becomes a RuntimeException, which init wraps in a ServletException.
	      IOUtils.closeQuietly(out);
	   }
		return tempFile;
	}


   public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException
   {
          // Relies on init having set connector, which feeds the container's request and response
          // into Jetty's handler chain.
          connector.service(req, res);
   }

   public void destroy()
    {
	try {
          // A failure to stop is only logged, so servlet shutdown goes on.
          jettyServer.stop();
	} catch (Exception e) {
	 
		getServletContext().log("stopping", e);
	}
    }
	
}
