package com.vmware.vim.common;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out one shared DirContext per LdapConnectionContext, probing it before reuse and
 * rebuilding it when the probe fails.
 */
public class LdapConnectionFactory
{
   /**
    * System property name; WindowsPlatform copies its value, when set, into the SASL max buffer
    * setting of the connection environment.
    */
   public static  final String  MAX_BUFFER                   ="com.vmware.vim.common.LdapConnectionFactory.maxBuffer";
   private static final String  PROP_BINARY_ATTRIBUTES       ="java.naming.ldap.attributes.binary";
   private static LdapConnectionContext _connCtx = new LdapConnectionContext() ;
   private static SearchControls _ctls = null;

   static {
      // Base-scope search with no returned attributes, used only as a cheap liveness probe of an
      // existing connection.
      _ctls = new SearchControls();
      _ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
      _ctls.setReturningAttributes(new String[] {});
   }
   private static final Log _log = LogFactory.getLog(LdapConnectionFactory.class.getName());

   /**
    * Get a connection to the LDAP instance using ApplicationDN from the
    * library. This maintains a single persistent connection at all times.
    * @return a DirContext for the configured LDAP hosts
    * @throws NamingException
    */
   public static DirContext getConnection() throws NamingException
   {
      // Locks the class because the shared _connCtx is rewritten on every call before being passed
      // on.
      synchronized (LdapConnectionFactory.class) {
         InstanceConfig config = InstanceSingleton.getInstanceConfig();
         assert config != null;
         int ldapPort = config.getLdapPort();
         // LdapHost may list several hosts separated by single spaces; each becomes its own URL in
         // a space-separated list, which JNDI tries in order.
         String hostNames[] = config.getLdapHost().split(" ");
         String basedn = config.getApplicationDN();
         StringBuilder ldapUrl = new StringBuilder();
         for (String host: hostNames) {
            ldapUrl.append(getLdapURL(host, ldapPort, basedn));
            ldapUrl.append(" ");
         }
         _connCtx.setProviderUrl(ldapUrl.toString());

         // A null user or password leaves any value set by an earlier call in place on the shared
         // context.
         if (config.getLdapUser() != null) {
            _connCtx.setPrincipal(config.getLdapUser());
         }
         if (config.getLdapPassword() != null) {
            _connCtx.setCredentials(config.getLdapPassword());
         }

         return getConnection(_connCtx);
      }
   }

   public static String getLdapURL(String ldapHost, int ldapPort, String basedn)
   {
      try {
         URI uri = new URI(
               "ldap", // scheme
               null,   // user info
               ldapHost, // host
               ldapPort, // port
               "/" + basedn, // path
               null, // query
               null); // fragment
         return uri.toString();
      }
      catch (URISyntaxException e) {
         if (_log.isErrorEnabled()) {
            _log.error("Failed to construct LDAP URI: " + e.getMessage(), e);
         }
         // On a URI error the parts are joined without escaping.
         return "ldap://" + ldapHost + ":" + ldapPort + "/" + basedn;
      }
   }

   /**
    * Create a new connection if this is the first connection.
    * Otherwise, return the existing connection.
    * @param dsc LdapConnectionContext
    * @return A DirContext implementation. Caller is responsible for
    * closing the context once done with it.
    * @throws NamingException
    */
   public static DirContext getConnection(LdapConnectionContext dsc) throws NamingException
   {
      assert (dsc != null);
      // Locks on the context so probe, reset and rebuild happen as one step for any thread sharing
      // it.
      synchronized (dsc) {
         // Introduce a new Connection if either we haven't connected yet
         // or our connection to the LDAP server was closed.
         if(null != dsc.getInitialCtx()) {
            try {
               // attempt a search on the existing connection to determine
               // whether it is broken
               dsc.getInitialCtx().search( "", "objectClass=*", _ctls);
            }
            catch (NamingException ne) {
               // consider this a broken connection - recreate it
               dsc.setInitialCtx(null);
               if (_log.isDebugEnabled()) {
                  _log.debug("Connection appears to be broken - will try to connect again");
               }
            }
         }
         // Reached both on first use and after a failed probe cleared the context.
         if(null == dsc.getInitialCtx()) {
            assert dsc.getProviderUrl() != null;

            Hashtable<String, Object> env = new Hashtable<String, Object>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, dsc.getProviderUrl());

            // Indicate that these attributes might possibly contain binary data.
            // If this is not set, the JNDI client will assume the attribute is
            // a string value and attempt to convert the bytes to a string.
            env.put(PROP_BINARY_ATTRIBUTES, "vmw-vc-Certificate");

            // Adds the platform's authentication settings; any failure is rethrown as
            // NamingException so callers deal with one exception type.
            try {
               Platform.platform.configureLdapConnection(dsc, env);
            }
            catch (Exception e) {
               throw new NamingException("Unable to configure LDAP connection: " + e.toString());
            }
            dsc.setInitialCtx(new InitialDirContext(env));
         }
         // Each caller gets a fresh context from lookup(""), which it must close, while the shared
         // initial context stays open.
         return (DirContext) dsc.getInitialCtx().lookup( "" );
      }
   }
}
