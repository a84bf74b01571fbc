/*
 * Exposes host services to scripts as the "System" object in a Rhino scope: logging, sleeping and
 * waiting, custom events, URL building, action modules, number, path, date and host helpers, and
 * authorization filtering. The main constructor registers a fixed list of method names as script
 * functions, so scripts can only call methods on that list. The execution id and the log prefix
 * and extra text set at construction are shared by all logging calls. The factory client is passed
 * to module creation, authorization checks and pojo parsing, so an object built with the
 * one-argument constructor has no factory. Script values are unwrapped with
 * Definitions.toJavaObject before use, and Java results are wrapped back with
 * Definitions.newScriptableObject.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.io.FileHelper;
import ch.dunes.log.IgnoredException;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.scripting.common.ISDKObject;
import ch.dunes.scripting.common.ScriptInterruptedException;
import ch.dunes.scripting.event.JSEventTrigger;
import ch.dunes.scripting.event.PolicyEventTrigger;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.scripting.jsmodel.ExecutionContextObject;
import ch.dunes.scripting.jsmodel.JSCommand;
import ch.dunes.scripting.jsmodel.JSFile;
import ch.dunes.scripting.jsmodel.JSUrl;
import ch.dunes.scripting.jsmodel.JSWorkflow;
import ch.dunes.scripting.jsmodel.JSWorkflowToken;
import ch.dunes.util.DateHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.IPropertyBean;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.TimeHelper;
import ch.dunes.util.URI;
import ch.dunes.util.VersionUtil;
import ch.dunes.util.network.IPHelper;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.jms.JMSException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rhino host object whose public methods become script functions once the full constructor has
 * registered them.
 */
public class SystemObject extends ScriptableObject
{
   /**
    * Lower bound in milliseconds for sleep; shorter or missing values are raised to it.
    */
   private final static int MIN_SLEEP_VALUE = 500;
   /**
    * Client used to look up script module categories, check authorization and parse pojo strings;
    * it stays null when only the mode constructor is used.
    */
   private IVSOFactoryClient factory;
   /**
    * Script-visible class name, returned by getClassName.
    */
   public static String SYSTEM_JS_NAME = "System";

   /**
    * Path suffixes that getExtendedPath appends to a web operator base URL, chosen by the URL type
    * passed in.
    */
   public static String WORKFLOW_TOKEN_WAITING = "answer.cmd";
   public static String WORKFLOW_EXECUTE       = "execute.cmd";
   public static String WORKFLOW_SCHEDULE      = "schedule.cmd";
   public static String WORKFLOW_TOKEN_ACTIVE  = "display.cmd";
   public static String WEBAPPNAME_3_0 = JSWorkflow.WEBAPPNAME_3_0;
   
   /**
    * Shared by every instance, so messages from all executions go to the same "SCRIPTING_LOG"
    * logger.
    */
   protected static Logger log = LoggerFactory.getLogger("SCRIPTING_LOG");

   /**
    * Execution id, used for logging
    */
   protected String id;
   
   /**
    * Execution mode (1 means policy)
    */
   protected int m_mode;
   
   /**
    * Execution context exposed to scripts through getContext; it is null until setContext is
    * called.
    */
   private ExecutionContextObject context;
   /**
    * Optional text shown in parentheses in each log line built by buildTextLog.
    */
   protected String additionalLogInfo;
   /**
    * Optional text shown in square brackets at the start of each log line built by buildTextLog.
    */
   private String logPrefix;
   
   /**
    * Sets only the mode, so no script functions are defined and the factory, id and log texts stay
    * null.
    */
   public SystemObject(int mode)
   {
      m_mode = mode;
   }

   /**
    * Full constructor used to expose the object to scripts; the parent scope must be set so that
    * objects created by its methods resolve their constructors.
    */
   public SystemObject(IVSOFactoryClient f, MainScriptingObject parent, String id, int mode, String additionalLogInfo, String logPrefix)
   {
      this(mode);
      factory = f;
      setParentScope(parent);
      // Each name must match a public method of this class, because Rhino looks the method up by
      // name and rejects a name it cannot find.
      final String[] functions = new String[]{
            "sendCustomEvent","exec","sleep","stderr","stdout","log","error","warn","debug","getCurrentTime",
            "waitTriggerEvent","waitCustomEventUntil","waitUntil","time","customEventUrl",

            "nextUUID", "customEventUrlforServer",

            "getModule","getContext","getAllModules",
            "decimalToHex","hexToDecimal","extractDirectory","extractFileName",
            "extractFileNameExtension","extractFileNameWithoutExtension",
            "formatBinaryValue", "getTempDirectory","appendToPath","formatDate","isHostReachable",
            "resolveHostName","resolveIpAddress","formatNumber","compareVersionNumber",
            "getObjectClassName","getObjectPluginName","isNotFound","filterAuthorized","getDate","getObjectType", "getObjectId",
            "formatDuration","pojoToString","stringToPojo","getOsName","getTempDir","getDateFromFormat","createTempFile"
      };
      // DONTENUM keeps these functions out of for-in enumeration of the System object.
      defineFunctionProperties(functions,SystemObject.class,ScriptableObject.DONTENUM);
      
      this.id = id;
      this.additionalLogInfo = additionalLogInfo;
      this.logPrefix = logPrefix;
   }

   public String getClassName()
   {
      return SystemObject.SYSTEM_JS_NAME;
   }

   public ExecutionContextObject getContext()
   {
      return context;
   }

   public void setContext(ExecutionContextObject context)
   {
      this.context = context;
   }
   
   public void stdout(String text)
   {
      System.out.println(text);
   }

   public void stderr(String text)
   {
      System.err.println(text);
   }
   
   /**
    * Builds the decorated text for the server log; for prefix "P", info "I" and text "hello" the
    * result is "[P] (I) hello", and a null part is left out together with its brackets.
    */
   private String buildTextLog(String text)
   {
      StringBuilder builder = new StringBuilder();
      if(this.logPrefix != null)
      {
    	  builder.append('[').append(this.logPrefix).append("] ");
      }
      if(this.additionalLogInfo != null)
      {
         builder.append('(').append(this.additionalLogInfo).append(") ");
      }
      builder.append(text);
      return builder.toString();
   }
   
   /**
    * The server log gets the decorated text, while LogHelper gets the raw text keyed by the
    * execution id; the level passed is 0 here, against -1 for debug, 1 for warn and 2 for error.
    */
   public void log(String text)
   {
      SystemObject.log.info(buildTextLog(text));
      LogHelper.doLog(this.id, text, 0);
   }
   
   public void debug(String text)
   {
      SystemObject.log.debug(buildTextLog(text));
      LogHelper.doLog(this.id, text, -1);
   }
   
   public void warn(String text)
   {
      SystemObject.log.warn(buildTextLog(text));
      LogHelper.doLog(this.id, text, 1);
   }

   public void error(String text)
   {
      SystemObject.log.error(buildTextLog(text));
      LogHelper.doLog(this.id, text, 2);
   }
   
   public long getCurrentTime()
   {
      return System.currentTimeMillis();
   }
   
   /**
    * Get the current time (to be the same as the javascript function)
    */
   public long time()
   {
      return this.getCurrentTime();
   }
   
   /**
    * The argument is parsed as a double and truncated, so "1500.7" sleeps 1500 ms, while "200" or
    * null sleep 500 ms; a non-numeric value throws NumberFormatException to the script.
    */
   public boolean sleep(Object time)
   {
      long value = MIN_SLEEP_VALUE;
      if(time!=null)
      {
         value = (long)Double.parseDouble(time.toString());
      }
      if(value<MIN_SLEEP_VALUE)
      {
        value=MIN_SLEEP_VALUE;
      }
      boolean result = true;
      // On interruption the method throws instead of returning, so a call that returns always
      // returns true.
      try
      {
         Thread.sleep(value);
      }
      catch(InterruptedException ignore) {
         SystemObject.log.debug("Sleep interrupted");
         result = false;
         throw new ScriptInterruptedException("Sleep Interrupted");
      }
      return result;
      
   }
   
   /**
    * Polls the clock until the given date has passed, sleeping the check period between checks;
    * with a date 3 s ahead and a period of 1000 it sleeps three times.
    */
   public boolean waitUntil(Object date, Object checkPeriode)
   {
      date = Definitions.toJavaObject(date);
      checkPeriode = Definitions.toJavaObject(checkPeriode);
         
      boolean result = true;
      long wait = 500;
   
      // The check period defaults to 500 ms and is raised to 500 if smaller; an unparsable period
      // is ignored and 500 is kept.
      if(checkPeriode!=null)
      {
            try
            {
               wait = (long)Double.parseDouble(checkPeriode.toString());
               if(wait<500)
               {
                  wait = 500;
               }
            }
            catch(Exception ex)
            {
              IgnoredException.ignore(ex);
            }
      }
      
      // If the argument is not a Date the method returns true at once without waiting.
      if(date instanceof java.util.Date)
      {
         Calendar until = Calendar.getInstance();
         until.setTime((java.util.Date)date);

         Calendar now = Calendar.getInstance();
         // Since the clock is only read after each sleep, the wait can end up to one period after
         // the target date.
         while(now.before(until))
         {
            try
            {
               Thread.sleep(wait);
               now = Calendar.getInstance();
            }
            catch(InterruptedException ignore)
            {
               result = false;
               break;
            }
         }

      }
      
      return result;
         
   }
   
   /**
    * Hands this object and the command string to JSCommand.createInstance and returns what it
    * builds.
    */
   public JSCommand exec(String value) throws JavaScriptException
   {      
      JSCommand command = JSCommand.createInstance(this,value);
      return command;
   }
   
   public Object get(String name, Scriptable start)
   {
      return super.get(name,start);
   }
   
   /**
    * Blocks until the named custom event arrives, checking at the given period, and returns it as
    * a script trigger object.
    */
   public JSEventTrigger waitTriggerEvent(String id, String name, Object  checkPeriode)
   {
      // mode 1 is the policy mode
      if(m_mode==1)
      {         
         throw new EvaluatorException("Function not available in policy");
      }
      
      long wait = 500;
      // The period is parsed without a guard, so a non-numeric value throws NumberFormatException;
      // values under 500 are raised to 500.
      if(checkPeriode!=null)
      {
         wait = (long)Double.parseDouble(checkPeriode.toString());
         if(wait<500)
         {
            wait = 500;
         }
      }
      
      TriggerEventWaiting waiter = new TriggerEventWaiting(id, name, wait);
      
      PolicyEventTrigger ret = null;
      try
      {
         ret = waiter.waitCustomEvent();
      }
      catch(JMSException e)
      {
         IgnoredException.ignore("Chained exception",e);
         throw new EvaluatorException("Server Error");
      }
      catch(InterruptedException ex)
      {
         IgnoredException.ignore("Chained exception",ex);
         throw new ScriptInterruptedException("Wait interrupted");
      }
      // The event object is wrapped for the script and cast, so the wrapper created must be a
      // JSEventTrigger.
      JSEventTrigger trigger = (JSEventTrigger)Definitions.newScriptableObject(this,ret);
      return trigger;
   }
   
   /**
    * Same as waitTriggerEvent but bounded by an end date instead of a check period.
    */
   public JSEventTrigger waitCustomEventUntil(String id, String name, Object date)
   {
      // mode 1 is the policy mode
      if(m_mode==1)
      {         
         throw new EvaluatorException("Function not available in policy");
      }
      
      date = Definitions.toJavaObject(date);
         
      Calendar until = Calendar.getInstance();
      // Any value other than a Date, including null, ends in the "Date is mandatory" error.
      if(date instanceof java.util.Date)
      {
         until.setTime((java.util.Date)date);
         
         TriggerEventWaiting waiter = new TriggerEventWaiting(id, name, until);
         
         PolicyEventTrigger ret = null;
         try
         {
            ret = waiter.waitCustomEvent();
         }
         catch(JMSException e)
         {
            IgnoredException.ignore("Chained exception",e);
            throw new EvaluatorException("Server Error");
         }
         catch(InterruptedException ex)
         {
            IgnoredException.ignore("Chained exception",ex);
            throw new ScriptInterruptedException("Wait interrupted");
         }
         JSEventTrigger trigger = (JSEventTrigger)Definitions.newScriptableObject(this,ret);
         return trigger;
      }
      else
      {
         throw new EvaluatorException("Date is mandatory");
      }
   }

   /**
    * Fetches the policy notification center from the Spring bootstrap on each call and posts the
    * key as an "internal" custom event with no extra data.
    */
   public void sendCustomEvent(String key)
   {
      try
        {
          IPolicyNotificationCenter policyNotification = Bootstrap.getBean(IPolicyNotificationCenter.class);
          policyNotification.postCustomEvent("internal", key, null);
        }
        catch (Exception ex)
        {
          SystemObject.log.error("Error sending custom event", ex);
          throw new EvaluatorException("Internal error");
        }
   }

   /**
    * Maps a URL type name, ignoring case, to a path suffix; the three AutoLogon types share
    * suffixes with their plain forms, an unknown type yields "" and a null type throws
    * NullPointerException.
    */
   private String getExtendedPath(String type)
   {
      if (type.equalsIgnoreCase("workflowTokenActive")) {
         return SystemObject.WORKFLOW_TOKEN_ACTIVE;
      }
      if (type.equalsIgnoreCase("workflowTokenWaiting")) {
         return SystemObject.WORKFLOW_TOKEN_WAITING;
      }
      if (type.equalsIgnoreCase("workflowExecute")) {
         return SystemObject.WORKFLOW_EXECUTE;
      }
      if (type.equalsIgnoreCase("workflowSchedule")) {
         return SystemObject.WORKFLOW_SCHEDULE;
      }
      if (type.equalsIgnoreCase("workflowAutoLogonExecute")) {
         return SystemObject.WORKFLOW_EXECUTE;
      }
      if (type.equalsIgnoreCase("workflowAutoLogonSchedule")) {
         return SystemObject.WORKFLOW_SCHEDULE;
      }
      if (type.equalsIgnoreCase("workflowTokenAutoLogonAnswer")) {
         return SystemObject.WORKFLOW_TOKEN_WAITING;
      }
      return "";
   }

   /**
    * Marks the types whose URLs get an extra "mode=autologin" parameter; it must list the same
    * AutoLogon names as getExtendedPath.
    */
   private boolean isAutologinMode(String type)
   {
      if (type.equalsIgnoreCase("workflowAutoLogonExecute")) {
         return true;
      }
      if (type.equalsIgnoreCase("workflowAutoLogonSchedule")) {
         return true;
      }
      if (type.equalsIgnoreCase("workflowTokenAutoLogonAnswer")) {
         return true;
      }
      return false;
   }

   /**
    * For type "workflowAutoLogonExecute" the URL is the web operator base URL followed by
    * "execute.cmd", with parameters id and mode=autologin.
    */
   public JSUrl getWorkflowTokenURL(String type,JSWorkflowToken workflowToken, Boolean secure )
   {
      boolean isHTTPS = false;
      // A null secure flag means plain HTTP.
      if (secure != null) isHTTPS = secure.booleanValue();
      // The suffix is appended with no separator, so the base URL returned by WebServerHelper
      // decides the form of the joined path.
      String baseUrl = WebServerHelper.findWebOperatorBaseUrl(isHTTPS) + getExtendedPath(type);
      try {
         URL url = new URL(baseUrl);
         JSUrl jsUrl = (JSUrl) Definitions.newScriptableObject(this, url);

         jsUrl.jsFunction_addParameter("id", workflowToken.jsGet_id());
         if (isAutologinMode(type)) {
         jsUrl.jsFunction_addParameter("mode", "autologin");
      }

      return jsUrl;
      }
      catch (MalformedURLException e) {
         IgnoredException.ignore("Chained exception", e);
         throw new EvaluatorException("Bad server config");
      }
   }

   /**
    * Builds the same URL as getWorkflowTokenURL but for an explicit host and port, with the path
    * under the web application name.
    */
   public JSUrl getWorkflowTokenURLForServer(String type, JSWorkflowToken workflowToken, String host, String port, Boolean secure)
   {
      JSUrl jsUrl = constructJsUrlWithSuffix(host, port, secure, "/" + SystemObject.WEBAPPNAME_3_0 + "/" + getExtendedPath(type) );

      jsUrl.jsFunction_addParameter("id", workflowToken.jsGet_id());
      if (isAutologinMode(type)) {
         jsUrl.jsFunction_addParameter("mode", "autologin");
      }

      return jsUrl;
   }
   
   /**
    * For host, port and secure all null, the URL uses http, the host from "server.bind.address"
    * and the port from "ch.dunes.http-server.port", falling back to "8080"; without a bind address
    * it fails with "Service not available".
    */
   private JSUrl constructJsUrlWithSuffix(String host, String port, Boolean secure, String suffix) {
      String protocol = "http";
      if (secure != null && secure.booleanValue()) {
         protocol = "https";
      }
      if (host == null) {
         host = System.getProperty("server.bind.address");
         if (host == null) {
            throw new EvaluatorException("Service not available");
         }
      }
      // The port property read depends on the secure flag, but the "8080" fallback is the same for
      // both protocols.
      if (port == null) {
         if (secure != null && secure.booleanValue()) {
            port = System.getProperty("ch.dunes.https-server.port");
         } else {
            port = System.getProperty("ch.dunes.http-server.port");
         }
         if (port == null) {
            port = "8080";
         }
      }
      // The protocol, host and port are combined with the "/" and suffix parts by
      // IPHelper.buildEscapedUrl.
      String baseUrl = IPHelper.buildEscapedUrl(protocol, host, port, new String[]{
            "/", suffix
      });
      JSUrl jsUrl = null;
      try {
         URL url = new URL(baseUrl);
         jsUrl = (JSUrl)Definitions.newScriptableObject(this, url);
      } catch (MalformedURLException e) {
        IgnoredException.ignore("Chained exception", e);
        throw new EvaluatorException("Bad server config");
      }
      return jsUrl;
   }
   
   /**
    * Same steps as getWorkflowTokenURL, taking the id from a workflow instead of a token.
    */
   public JSUrl getWorkflowURL(String type,JSWorkflow workflow, Boolean secure)
   {
      boolean isHTTPS = false;
      if (secure != null) isHTTPS = secure.booleanValue();
      String baseUrl = WebServerHelper.findWebOperatorBaseUrl(isHTTPS) + getExtendedPath(type);
      try {
         URL url = new URL(baseUrl);
         JSUrl jsUrl = (JSUrl) Definitions.newScriptableObject(this, url);
         jsUrl.jsFunction_addParameter("id", workflow.jsGet_id());
         if (isAutologinMode(type)) {
            jsUrl.jsFunction_addParameter("mode", "autologin");
         }

         return jsUrl;
      }
      catch (MalformedURLException e) {
         IgnoredException.ignore("Chained exception", e);
         throw new EvaluatorException("Bad server config");
      }
   }

   /**
    * Server-specific form of getWorkflowURL, built through constructJsUrlWithSuffix.
    */
   public JSUrl getWorkflowURLForServer(String type, JSWorkflow workflow, String host, String port, Boolean secure)
   {
      JSUrl jsUrl = constructJsUrlWithSuffix(host, port, secure, "/" + SystemObject.WEBAPPNAME_3_0 + "/" + getExtendedPath(type));

      jsUrl.jsFunction_addParameter("id", workflow.jsGet_id());
      if (isAutologinMode(type)) {
         jsUrl.jsFunction_addParameter("mode", "autologin");
      }

      return jsUrl;
   }
   
   /**
    * Uses the general base URL from WebServerHelper and adds the event name as the "EventName"
    * parameter.
    */
   public JSUrl customEventUrl(String eventName, Boolean secure)
   {
      boolean isHTTPS = false;
      if (secure != null) isHTTPS = secure.booleanValue();
      String baseUrl = WebServerHelper.findBaseUrl(isHTTPS);
      // A null base URL means no web server address is known, reported as "Service not available".
      if (baseUrl != null)
      {
         try
         {
            URL url = new URL(baseUrl);
            JSUrl jsUrl = (JSUrl)Definitions.newScriptableObject(this, url);
            jsUrl.jsFunction_addParameter("EventName", eventName);

            return jsUrl;
         }
         catch (MalformedURLException e)
         {
            IgnoredException.ignore("Chained exception", e);
            throw new EvaluatorException("Bad server config");
         }

      }

      throw new EvaluatorException("Service not available");
   }
   
   /**
    * Builds the event URL on a fixed web control path for the given host and port, with defaults
    * from constructJsUrlWithSuffix.
    */
   public JSUrl customEventUrlforServer(String eventName, String host, String port, Boolean secure)
   {
      JSUrl jsUrl = constructJsUrlWithSuffix(host, port, secure, "/vmware-vmo-webcontrol/SendCustomEvent");

      jsUrl.jsFunction_addParameter("EventName", eventName);

      return jsUrl;
   }

   /**
    * Random (version 4) UUID in its 36-character text form.
    */
   public String nextUUID() {
	    return UUID.randomUUID().toString();
   }
   
   /**
    * Creates the object through the "Module" constructor found from this scope, passing the
    * argument and the factory client.
    */
   public Object getModule(Object object)
   {
      ActionModule module = (ActionModule)Context.getCurrentContext().newObject(this,"Module",
                new Object[]{object,factory});

      return module;
   }
   
   /**
    * Builds one Module object per root script module category, named after that category, in the
    * order the factory's collection iterates.
    */
   public Object[] getAllModules()
   {
      Object[] result = null;
      try
      {
         Collection all = factory.getRootScriptModuleCategorys();
         // The result array is sized to the collection up front, so i fills it exactly when the
         // iteration matches the reported size.
         result = new Object[all.size()];
         int i = 0;
         for(Iterator iter=all.iterator();iter.hasNext();)
         {
            ScriptModuleCategory smc = (ScriptModuleCategory)iter.next();
            ActionModule am = (ActionModule)Definitions.createNewScriptableObject(this,
            "Module",new Object[]{smc.getName(),factory});
            
            result[i] = am;
            i++;
         }
      }
      catch(Exception e)
      {
         log.error("getAllModules()", e);
         throw new EvaluatorException("Server error : " + e.getMessage());
      }
      return result;
   }

   /**
    * Parses the value as a double and truncates toward zero before formatting, so "255.9" gives
    * "FF" and -1 gives "FFFFFFFF" in two's complement; values beyond int range are clamped by the
    * cast, so 3e10 gives "7FFFFFFF".
    */
   public String decimalToHex(Object value)
   {
       if(value!=null)
       {
          try
          {
             double val = Double.parseDouble(value.toString());
             
             return Integer.toHexString((int)val).toUpperCase();
          }
          catch(NumberFormatException e)
          {
            IgnoredException.ignore("Chained exception",e);
            throw new EvaluatorException(value + " is not in decimal format");
          }
       }
       else
       {
         return null;
       }
   }

   /**
    * Parses base 16 text, so "ff" gives 255 and "-1A" gives -26; a "0x" prefix or a value above
    * 7FFFFFFF is rejected as not hexadecimal.
    */
   public Integer hexToDecimal(Object value)
   {
      if(value!=null)
      {
         try
         {
            return Integer.valueOf(value.toString(),16);
         }
         catch(NumberFormatException e)
         {            
            IgnoredException.ignore("Chained exception",e);
            throw new EvaluatorException(value + " is not in hexadecimal format");
         }
      }
      else
      {
         return null;
      }
   }

   /**
    * A JSFile argument is read through its path, any other value through toString; null yields
    * null, as in the three extract methods that follow.
    */
   public String extractDirectory(Object source)
   {
      if(source!=null)
      {
         String path = source.toString();
         if(source instanceof JSFile)
         {
            path = ((JSFile)source).jsGet_path();
         }         
         return FileHelper.getDirectory(path);
      }
      else
      {
         return null;
      }
   }

   public String extractFileName(Object source)
   {
      if(source!=null)
      {
         String path = source.toString();
         if(source instanceof JSFile)
         {
            path = ((JSFile)source).jsGet_path();
         }
         return FileHelper.getFileName(path);
      }
      else
      {
         return null;
      }
   }

   public String extractFileNameExtension(Object source)
   {
      if(source!=null)
      {
         String path = source.toString();
         if(source instanceof JSFile)
         {
            path = ((JSFile)source).jsGet_path();
         }                  
         return FileHelper.getExtension(path);
      }
      else
      {
         return null;
      }
   }

   public String extractFileNameWithoutExtension(Object source)
   {
      if(source!=null)
      {
         String path = source.toString();
         if(source instanceof JSFile)
         {
            path = ((JSFile)source).jsGet_path();
         }                  
         return FileHelper.getNameWithoutExtension(path);
      }
      else
      {
         return null;
      }
   }

   /**
    * Rounds to the nearest whole number before formatting, so "1023.5" is formatted as 1024.
    */
   public String formatBinaryValue(Object source)
   {
      if(source!=null)
      {
         try
         {
            Double d = Double.parseDouble(source.toString());
            return FileHelper.getReadableBinaryValue(Math.round(d.doubleValue()));
         }
         catch(NumberFormatException e)
         {
            IgnoredException.ignore("Chained exception",e);
            throw new EvaluatorException(source + " has not the right format");
         }
      }
      else
      {
         return null;
      }
   }

   /**
    * Falls back to "/tmp" when FileHelper gives no temporary directory; getTempDir below reads the
    * Java property instead.
    */
   public String getTempDirectory()
   {
       String ret = FileHelper.getTempDir();
       if (ret == null)
          ret = "/tmp";
       
       return ret;
   }

   /**
    * Both arguments are required; a JSFile root contributes its path, and FileHelper does the
    * joining.
    */
   public String appendToPath(Object root, String toAdd)
   {
      if(root==null)
      {
         throw new EvaluatorException("root argument cannot be null");
      }

      if(toAdd==null)
      {
         throw new EvaluatorException("toAdd argument cannot be null");
      }

      String path = root.toString();
      if(root instanceof JSFile)
      {
         path = ((JSFile)root).jsGet_path();
      }                        
      return FileHelper.appendToPath(path,toAdd);
   }
   
   /**
    * The date is unwrapped first so a script Date can be formatted, and any value that is not a
    * java.util.Date, null included, is rejected.
    */
   public String formatDate(Object date, String pattern)
   {
      date = Definitions.toJavaObject(date);
      
      if(!(date instanceof java.util.Date))
      {
         throw new EvaluatorException("date argument must be a date and non null");
      }
      
      // Without a pattern the default locale's date-time style is used.
      DateFormat format = DateFormat.getDateTimeInstance();
      
      try
      {
         if(pattern!=null)
         {
            format = new SimpleDateFormat(pattern);
         }
      }
      catch(Exception e)
      {         
         IgnoredException.ignore("Chained exception",e);
         throw new EvaluatorException("Unable to create a formatter from pattern : " + pattern);
      }
      
      try
      {
         return format.format((java.util.Date)date);
      }
      catch(Exception e)
      {
         IgnoredException.ignore("Chained exception",e);
         throw new EvaluatorException("Unable to format date [" + date + "] using pattern : " + pattern);
      }
   }

   /**
    * Without a pattern the default DecimalFormat for the locale is used; with "#,##0.00", 1234.5
    * formats as "1,234.50" in an English locale.
    */
   public String formatNumber(Object aNumber, String pattern)
   {
      aNumber = Definitions.toJavaObject(aNumber);
      
      if(!(aNumber instanceof java.lang.Number))
      {
         throw new EvaluatorException("aNumber argument must be a Number and non null");
      }
      
      DecimalFormat format = new DecimalFormat();
      
      try
      {
         if(pattern!=null)
         {
            format = new DecimalFormat(pattern);
         }
      }
      catch(Exception e)
      {
         IgnoredException.ignore("Chained exception",e);
         throw new EvaluatorException("Unable to create a formatter from pattern : " + pattern);
      }
      
      try
      {
         return format.format(aNumber);
      }
      catch(Exception e)
      {
         IgnoredException.ignore("Chained exception",e);
         throw new EvaluatorException("Unable to format number [" + aNumber + "] using pattern : " + pattern);
      }
   }
   
   /**
    * The timeout is in milliseconds, parsed from any numeric text and truncated, with 1000 as the
    * default and the fallback for unparsable text.
    */
   public boolean isHostReachable(String hostOrIp, Object timout) throws IOException
   {
      int value = 1000;
      if(timout!=null)
      {
         try
         {
            value = (int)Double.parseDouble(timout.toString());
         }
         catch(Exception ex)
         {
            value = 1000;
         }
      }
      
      // Any failure, including an unknown host or a negative timeout, returns false instead of
      // raising an error.
      try
      {
         return InetAddress.getByName(hostOrIp).isReachable(value);
      }
      catch(Exception ex)
      {
         IgnoredException.ignore(ex);
         return false;
      }
   }
   
   /**
    * Forward lookup giving the textual IP address; an unknown name gives null, and a null name
    * resolves to the loopback address.
    */
   public String resolveHostName(String hostName)
   {
      try
      {
         return InetAddress.getByName(hostName).getHostAddress();
      }
      catch(UnknownHostException e)
      {
         IgnoredException.ignore(e);
         return null;
      }
   }
   
   /**
    * Reverse lookup from an address to a host name; unlike resolveHostName, a failure is an error
    * rather than null.
    */
   public String resolveIpAddress(String ipAddress)
   {
      if(ipAddress==null)
      {
         throw new EvaluatorException("ipAddress cannot be null!");
      }
      try
      {
         return InetAddress.getByName(ipAddress).getHostName();
      }
      catch(UnknownHostException e)
      {
         IgnoredException.ignore("Chained exception",e);
         throw new EvaluatorException("Cannot resolve host for address: " + ipAddress);
      }      
   }

   /**
    * The sign and meaning of the result come from VersionUtil.compareVersions.
    */
   public Number compareVersionNumber(String v1, String v2)
   {
      return VersionUtil.compareVersions(v1,v2);
   }
   
   /**
    * A Scriptable argument gives its script class name; otherwise the simple Java class name of
    * the argument as passed is returned, and only a value that unwraps to null is rejected.
    */
   public String getObjectClassName(Object jsobj)
   {
      Object javaObject = Definitions.toJavaObject(jsobj);
      
      if(jsobj instanceof Scriptable)
      {
         return ((Scriptable)jsobj).getClassName();
      }
      else if(javaObject!=null)
      {
         return jsobj.getClass().getSimpleName();
      }
      else
      {
         throw new EvaluatorException("Cannot get class name from null object");
      }
   }
   
   /**
    * Asks the shared TypeConverter for the best matching type name of the unwrapped object.
    */
   public String getObjectType(Object jsobj)
   {
      Object javaObject = Definitions.toJavaObject(jsobj);
      
      return TypeConverter.getSharedConverter().getBestMatchingTypeForObject(javaObject);
   }

   /**
    * Takes the object's string representation; if that parses as a URI the URI's id is returned,
    * otherwise the whole string is used as the id.
    */
   public String getObjectId(Object jsobj) {
      Object javaObject = Definitions.toJavaObject(jsobj);
      String idValue = null;
      try {
         StringRepresentation stringRep = new StringRepresentation(javaObject);
         String stringValue = stringRep.getStringValue();
         try {
            URI uri = new URI(stringValue);
            idValue = uri.getId();
         } catch (MalformedURIException e) {
            idValue = stringValue;
         }
      } catch (UnsupportedTypeException e) {
         IgnoredException.ignore("Chained exception", e);
        throw new EvaluatorException("Object does not have an 'id'");
      } catch (ConvertorException e) {
         IgnoredException.ignore("Chained exception", e);
         throw new EvaluatorException("Cannot get object 'id' : " + e.getMessage());
      }
      return idValue;
   }

   /**
    * Reads the plugin name from the text before the first ':' of a finder result or property bean
    * type, so "Plugin:Type" gives "Plugin"; a type with no ':' falls through to the next check.
    */
   public String getObjectPluginName(Object jsobj)
   {
      Object javaObject = Definitions.toJavaObject(jsobj);
      if(javaObject instanceof FinderResult)
      {
         String type = ((FinderResult)javaObject).getType();
         
         int i = type.indexOf(':');
         
         if(i!=-1)
         {
            return type.substring(0,i);
         }
      }
      if(javaObject instanceof IPropertyBean)
      {
         String type = ((IPropertyBean)javaObject).getType();
         
         int i = type.indexOf(':');
         
         if(i!=-1)
         {
            return type.substring(0,i);
         }
      }
      // SDK objects are checked on the script value itself, not the unwrapped one, and anything
      // unmatched is reported as "Server".
      if(jsobj instanceof ISDKObject)
      {
         return ((ISDKObject)jsobj).getPluginName();
      }
      return "Server";
   }
   
   /**
    * True only when the unwrapped value is a NotFoundObject.
    */
   public boolean isNotFound(Object any)
   {
      if(Definitions.toJavaObject(any) instanceof NotFoundObject)
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   /**
    * Filters the value recursively and wraps the result for the script; any failure, including a
    * null element, is reported with its message.
    */
   public Object filterAuthorized(Object source)
   {
      try
      {
         Object javaObject = Definitions.toJavaObject(source);
         return Definitions.newScriptableObject(this,_filterAuthorized(javaObject));
      }
      catch(Exception e)
      {
         IgnoredException.ignore("Chained exception",e);
         throw new EvaluatorException("Unable to check authorization, reason : " + e.getMessage());
      }
   }

   /**
    * Arrays are rebuilt without their unauthorized elements, a Hashtable is pruned in place and
    * returned as the same object, and any other value is checked on its own.
    */
   private Object _filterAuthorized(Object source) throws RemoteException, DunesServerException
   {
      Object javaObject = Definitions.toJavaObject(source);
      
      // The filtered array is always an Object array, whatever the component type of the input,
      // and it is never null, even when every element is removed.
      if(javaObject.getClass().isArray())
      {
         List<Object> result = new ArrayList<Object>();

         int len = Array.getLength(javaObject);
         for(int i = 0 ; i < len ; i++)
         {
            Object o = Array.get(javaObject,i);
            
            Object authorized = _filterAuthorized(o);
            if(authorized!=null)
            {
               result.add(authorized);
            }
         }

         Object[] arrayResult = new Object[result.size()];
         return result.toArray(arrayResult);
      }
      else if(javaObject instanceof Hashtable)
      {
         Map map = (Map)javaObject;
         Set entries = map.entrySet();
         
         // Removing through the iterator is what allows entries to be dropped during iteration; an
         // entry is dropped when its value filters to null, and the value left in the map is the
         // original one.
         for(java.util.Iterator iterator = entries.iterator();iterator.hasNext();)
         {
            Map.Entry entry = (Map.Entry)iterator.next();
            
            Object val = entry.getValue();
            
            Object newVal = _filterAuthorized(val);
            if(newVal==null)
            {
               iterator.remove();
            }
         }                  
         return javaObject;
      }
      else
      {
         // A single value counts as authorized only if fetching it with an authorized-only server
         // context succeeds; any exception counts as a denial.
         boolean authorized = true;
         try
         {
            StringRepresentation rep = new StringRepresentation(javaObject);

            ConvertorContext context = new ConvertorContext(ConvertorContext.Mode.Server);
            context.setAuthorizedOnly(true);

            rep.fetchObjectValue(factory, context);            
         }
         catch(Exception e)
         {
            authorized = false;
         }
         // The value returned is the argument as given, not the unwrapped object.
         return (authorized)?(source):null;
      }
   }

   /**
    * Parses natural-language date text relative to the reference date, which is passed as null
    * when the second argument is not a Date.
    */
   public Object getDate(Object input, Object refDate)
   {

      refDate = Definitions.toJavaObject(refDate);
      java.util.Date refDateReal = null;
      
      if(refDate instanceof java.util.Date)
      {
         refDateReal = (java.util.Date)refDate;
      }

      String strInput = (input!=null)?(input.toString()):null;
      
      Object result = DateHelper.naturalInputDate(strInput,refDateReal);
      
      return Definitions.newScriptableObject(this,result);
   }

   /**
    * Both flags are optional and default to false; null or undefined leaves them unset, while any
    * other non-Boolean is rejected.
    */
   public Object formatDuration(Object milisecond, Object showMili, Object showZero)
   {
      try {
         boolean showMillisecond = false;
         boolean showLeadingZeros = false;

         milisecond = Definitions.toJavaObject(milisecond);
         if (!(milisecond instanceof Number)) {
            throw new EvaluatorException("milisecond argument must be a Number and not null");
         }
         if ((showMili != null) && (!(showMili instanceof Undefined))) {
            showMili = Definitions.toJavaObject(showMili);
            if (!(showMili instanceof Boolean)) {
               throw new EvaluatorException("showMili argument must be a Boolean");
            }
            showMillisecond = ((Boolean)showMili).booleanValue();
         }
         if ((showZero != null) && (!(showZero instanceof Undefined))) {
            showZero = Definitions.toJavaObject(showZero);
            if (!(showZero instanceof Boolean)) {
               throw new EvaluatorException("showZero argument must be a Boolean");
            }
            showLeadingZeros = ((Boolean)showZero).booleanValue();
         }
         // The cast requires the number to be a Double; any other Number class raises
         // ClassCastException, which the catch below reports like other failures.
         String duration = TimeHelper.formatDuration(((Double)milisecond).longValue(), showMillisecond, showLeadingZeros);
         return Definitions.newScriptableObject(this, duration);
      }
      catch (Exception e) {
         throw new EvaluatorException("Unable to format duration (" + e.getMessage() + ")");
      }
   }

   /**
    * Serializes the unwrapped object with the shared converter's "pojo" format; conversion
    * exceptions reach the caller unchanged.
    */
   public String pojoToString(Object any) throws UnsupportedTypeException, ConvertorException
   {
      any = Definitions.toJavaObject(any);
      StringBuffer buff = new StringBuffer();
      TypeConverter.getSharedConverter().toString(buff, "pojo", any, new ConvertorContext());
      return buff.toString();
   }
   
   /**
    * Reverse of pojoToString: parses "pojo" text with the factory client and wraps the result for
    * the script.
    */
   public Object stringToPojo(String value) throws UnsupportedTypeException, ConvertorException
   {
      Object obj = TypeConverter.getSharedConverter().toObject("pojo", value, factory);
      return Definitions.newScriptableObject(this, obj);
   }
   
   public String getOsName()
   {
       return System.getProperty("os.name");
   }
   
   public String getTempDir()
   {
       return System.getProperty("java.io.tmpdir");
   }
   
   /**
    * Creates an empty file named with the "vco-" prefix in the default temporary directory; with a
    * null suffix Java uses ".tmp".
    */
   public File createTempFile(String suffix) throws IOException 
   {
       // An undefined script value arrives as the string "undefined"
       if ("undefined".equals(suffix)) {
           suffix = null;
       }
       return File.createTempFile("vco-", suffix);
   }
   
   /**
    * Parses date text with the given pattern or "yyyy-MM-dd HH:mm:ss" when none is given,
    * returning a java.util.Date.
    */
   public Object getDateFromFormat(Object date, Object pattern) {      
      String formatPattern = "yyyy-MM-dd HH:mm:ss"; 
      if ((date == null) || (date instanceof Undefined))
         throw new EvaluatorException("date argument must be not null");
      if ((pattern != null) && !(pattern instanceof Undefined)) {
         // The pattern is cast outside any try, so a non-String pattern raises ClassCastException
         // directly.
         formatPattern = (String) pattern;
      }
      DateFormat format = DateFormat.getDateTimeInstance();
      try {
         format = new SimpleDateFormat(formatPattern);
      } catch (Exception e) {
         throw new EvaluatorException("Unable to create a formatter from pattern : " + formatPattern);
      }
      
      try {
         // The date is cast inside the try, so a non-String date is reported as a parse failure;
         // the parser is lenient and ignores text after the parsed part.
         return format.parse((String) date);
      } catch (Exception e) {
         IgnoredException.ignore("Chained exception", e);
         throw new EvaluatorException("Unable to parse date [" + date + "] using pattern : " + formatPattern);
      }
   }
}
