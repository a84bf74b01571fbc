/*
 * Supplies the Linux settings for Platform: config and log file paths under directories taken from
 * system properties, the trust store directory, and LDAP simple-bind settings.
 */
package com.vmware.vim.common;

import java.io.File;
import java.util.Hashtable;

import javax.naming.Context;

public class PosixPlatform extends Platform
{
   /**
    * Read once at class load; VPX_CONFIG_DIR overrides the default, so "a.cfg" becomes
    * /etc/vmware-vpx/a.cfg when the property is unset.
    */
   private static final String _linuxConfigDirectory = System
         .getProperty("VPX_CONFIG_DIR", "/etc/vmware-vpx");
   private static final String _linuxLogDirectory = System .getProperty(
         "VPX_LOG_DIR", "/var/log/vmware/vpx");

   @Override
   public void configureLdapConnection(LdapConnectionContext ctx,
         Hashtable<String, Object> env) throws Exception {
      // Uses the principal and credentials that LdapConnectionFactory copies from the instance
      // config; each one is added only when it is present in the context.
      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      if (ctx.getPrincipal() != null) {
         env.put(Context.SECURITY_PRINCIPAL, ctx.getPrincipal());
      }
      if (ctx.getCredentials() != null) {
         env.put(Context.SECURITY_CREDENTIALS, ctx.getCredentials());
      }
   }

   @Override
   public String getCommonConfigFile(String filename)
   {
      return _linuxConfigDirectory + File.separator + filename;
   }

   @Override
   public String getCommonLogFile(String filename)
   {
      return _linuxLogDirectory + File.separator + filename;
   }

   @Override
   protected String getVITrustStorePath()
   {
      return "/etc/ssl/certs";
   }

}
