/*
 * Builds base URLs for the application server's web endpoints. Both public finders append a fixed
 * path to getDefaultBaseURL, which joins the scheme with the bind address and the port read from
 * system properties. If an exception is thrown during the lookup, they log it and return null.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.scripting.jsmodel.JSWorkflow;

import java.util.Iterator;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe donne l'adresse du serveur web du serveur d'application afin
 * d'y joindre une servlet
 */
public class WebServerHelper
{
   private static String WEBAPPNAME_3_0 = JSWorkflow.WEBAPPNAME_3_0;
   private static Logger log = LoggerFactory.getLogger(WebServerHelper.class);

   /**
    * Cherche l'adresse Web du serveur
    * Cherche specifiquement la servlet existante employée par les événements
    * custom vsphere
    * @secure If SSL is required
    * @return l'adresse Web du serveur
    */
   public static String findBaseUrl(final boolean secure)
   {
      String url = null;
      try
      {
         url = getDefaultBaseURL(secure) + "/vmware-vmo-webcontrol/SendCustomEvent";
      }
      catch (Exception e)
      {
         log.error("Send custom event HTTP connector not found", e);
         url = null;
      }

      return url; 
   }

   /**
    * Cherche l'adresse Web du web operator
    * @secure If SSL is required
    * @return l'adresse Web du web operator
    */
   public static String findWebOperatorBaseUrl(final boolean secure)
   {
      String url = null;
      try
      {
         url = getDefaultBaseURL(secure) + "/" + WEBAPPNAME_3_0;
      }
      catch (Exception e)
      {
         log.error("VS-O Web Operator connector not found", e);
         url = null;
      }

      return url; 
   }

   private static String getBaseURL(boolean secure)
      throws MalformedObjectNameException, NullPointerException, AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException
   {
   	String url = null;
   	
   	ObjectName oName = new ObjectName("jboss.web:type=Connector,*");
   	
	   MBeanServer mbeanServer = MBeanServerFactory.findMBeanServer(null).iterator().next();
	   
      Set mbeans = mbeanServer.queryNames(oName, null);
      if(mbeans.size()>0)
      {
         ObjectName oNameWeb;
         Iterator iter = mbeans.iterator();
         while (iter.hasNext())
         {
            oNameWeb = (ObjectName)iter.next();
            String protocol = (String)mbeanServer.getAttribute(oNameWeb, "protocol");
      		String scheme = (String)mbeanServer.getAttribute(oNameWeb, "scheme");

            if (secure && (protocol != null) && (protocol.startsWith("HTTP")) && "https".equals(scheme))
            {
               Number portNumber = (Number)mbeanServer.getAttribute(oNameWeb, "port");
               String serverAddress = (String)mbeanServer.getAttribute(oNameWeb, "address");
               url = "https://" + serverAddress + ":" + portNumber;
               break;
            }
            else if (!secure && (protocol != null) && (protocol.startsWith("HTTP")) && "http".equals(scheme))
            {
               Number portNumber = (Number)mbeanServer.getAttribute(oNameWeb, "port");
               String serverAddress = (String)mbeanServer.getAttribute(oNameWeb, "address");
               url = "http://" + serverAddress + ":" + portNumber;
               break;
            }
         }
      }
      return url;
	}
	
	/**
	 * The secure flag chooses both the scheme and which port property is read; an unset property
	 * appears as the text null in the URL, so a result is returned even without configuration.
	 */
	private static String getDefaultBaseURL(boolean secure)
   {
	  String url;
	  if(secure)
	  {
	  	url = "https://" + System.getProperty("server.bind.address") + ":" + System.getProperty("ch.dunes.https-server.port");
	  }
	  else
	  {
	  	url = "http://" + System.getProperty("server.bind.address") + ":" + System.getProperty("ch.dunes.http-server.port");
	  }
	  return url;
   }
   
}
