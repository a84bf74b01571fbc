/*
 * Supplies the Windows settings for Platform by reaching a native helper library through
 * reflection. The constructor registers the library's security provider, file paths come from
 * static helper methods looked up by name, and LDAP binds use GSS-SPNEGO. Path lookups never
 * throw; any failure is logged at fatal level and gives null.
 */
package com.vmware.vim.common;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.Hashtable;

import javax.naming.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WindowsPlatform extends Platform
{
   private static final Log _log = LogFactory.getLog(WindowsPlatform.class
         .getName());

   private static final String GENERIC_PRODUCT_METHOD =
         "GetGenericProductPath";
   private static final String COMMON_APP_DATA_METHOD =
         "GetCommonAppDataFilePath";

   @Override
   public void configureLdapConnection(LdapConnectionContext ctx,
         Hashtable<String, Object> env) throws Exception
   {
      // The buffer size is passed on to the SASL client only when the system property named by
      // LdapConnectionFactory.MAX_BUFFER is set.
      String buf = System.getProperty(LdapConnectionFactory.MAX_BUFFER);
      if (buf != null) {
         env.put("com.vmware.vim.jwinauth.SASLClient.maxBuffer", buf);
      }

      env.put(Context.SECURITY_AUTHENTICATION, "GSS-SPNEGO");
   }

   /**
    * Loads WinAuthProvider by name and registers it with the security
    * provider list.
    */
   public WindowsPlatform() throws ConfigException
   {
      // Any failure is rethrown as ConfigException, which Platform's static initializer turns into
      // an Error, so a missing provider stops Platform from loading on Windows.
      try {
         Class<?> winAuthProviderClass =
               Class.forName("com.vmware.vim.jwinauth.WinAuthProvider");
         // Class.newInstance needs a public no-argument constructor; the object must be a
         // java.security.Provider, otherwise the cast throws and the generic catch handles it.
         Provider providerInstance = (Provider) winAuthProviderClass
               .newInstance();
         Security.insertProviderAt(providerInstance, 0);
      } catch (ClassNotFoundException cnfe) {
         throw new ConfigException("Failed to find WinAuthProvider class: " +
                                   cnfe.getMessage(), cnfe);
      } catch (IllegalAccessException e) {
         throw new ConfigException("Platform error: " + e.getMessage(), e);
      } catch (InstantiationException e) {
         throw new ConfigException("Platform error: " + e.getMessage(), e);
      } catch (Exception e) {
         throw new ConfigException("Platform error: " + e.getMessage());
      }
   }

   @Override
   public String getCommonConfigFile(String filename)
   {
      try {
         // The helper method is static and takes one String, hence the null target passed to
         // invoke; InvocationTargetException is unwrapped so the log shows the helper's own
         // message.
         Class<?> winUtil = Class.forName("com.vmware.vim.jwinauth.WinUtil");
         Method appDataMethod = winUtil.getMethod(COMMON_APP_DATA_METHOD,
               new Class[] { String.class });
         return (String) appDataMethod.invoke(null, new Object[] { filename });
      }
      catch (InvocationTargetException ite) {
         if (_log.isFatalEnabled()) {
            _log.fatal("Platform error: " + ite.getTargetException().getMessage());
         }
      }
      catch (Exception e) {
         if (_log.isFatalEnabled()) {
            _log.fatal("Platform error: " + e.getMessage());
         }
      }
      return null;
   }

   @Override
   public String getCommonLogFile(String filename)
   {
      // Log files live in a Logs subfolder of the common data path, so "vpxd.log" is resolved as
      // Logs\vpxd.log there.
      return getCommonConfigFile("Logs" + File.separator + filename);
   }

   private String getGenericProductPath()
   {
      try {
         Class<?> winUtil = Class.forName("com.vmware.vim.jwinauth.WinUtil");
         Method appDataMethod = winUtil.getMethod(GENERIC_PRODUCT_METHOD);
         return (String) appDataMethod.invoke(null);
      }
      catch (InvocationTargetException ite) {
         if (_log.isFatalEnabled()) {
            _log.fatal("Platform error: " + ite.getTargetException().getMessage());
         }
      }
      catch (Exception e) {
         if (_log.isFatalEnabled()) {
            _log.fatal("Platform error: " + e.getMessage());
         }
      }
      return null;
   }

   @Override
   protected String getVITrustStorePath()
   {
      // Platform.getVITrustStore requires this path to be an existing directory and throws
      // IllegalArgumentException otherwise.
      return getGenericProductPath() + File.separator + "SSL";
   }
}
