package com.vmware.vim.common.impl;

import com.vmware.vim.common.Decrypter;
import com.vmware.vim.common.DecryptionException;
import com.vmware.vim.common.InstanceConfig;
import com.vmware.vim.common.InstanceSingleton;
import com.vmware.vim.common.ssl.CertificateLoadException;
import com.vmware.vim.common.ssl.SSLUtil;

import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.util.Properties;

/**
 * Instance configuration utilities.  These are largely used by other bootstrap code and shouldn't
 * be used by general applications.
 */
public class InstanceConfigImpl implements InstanceConfig {
   /** InstanceId key */
   private static final String KEY_INSTANCE_GUID = "instanceUuid";

   /** The ldapPort key */
   private static final String KEY_LDAP_PORT = "ldapPort";

   /** The key that contains the ldap host */
   private static final String KEY_LDAP_HOST = "ldapHost";

   /** The flag key for using secure ldap connections */
   private static final String KEY_LDAP_SSL = "ldapSsl";

   /** Property name for the application DN key */
   private static final String KEY_APP_BASE_DN = "applicationDN";

   /**
    * For a given LDAP instance, the IMS super user username
    */
   private static final String KEY_LDAP_USER = "userDN";

   /**
    * For a given LDAP instance, the IMS super user password
    */
   private static final String KEY_LDAP_PASSWORD = "userPwd";

   /**
    * Property name for the LDAP instance name
    */
   private static final String KEY_LDAP_INSTANCE_NAME = "ldapInstanceName";

   /**
    * Keystore type key
    */
   private static final String KEY_KEYSTORE_TYPE = "keystoreType";

   /**
    * Keystore password key
    */
   private static final String KEY_KEYSTORE_PASSWORD = "keystorePassword";

   /**
    * Default for LDAP hostname... overwritten by props if present
    */
   private static final String DEFAULT_LDAP_HOST = "127.0.0.1 ::1";

   /**
    * Default value for LDAP port... overwritten by props if present
    */
   private static final int DEFAULT_LDAP_PORT = 389;

   /** Application config properties to be initialized before instantiating */
   private Properties  _props;

   /** Keystore to be used for SSL - initialized during instantiating */
   private KeyStore _keyStore;


   /**
    * Initialize the instance configuration from the given properties and ssl
    * config file from given URL path
    *
    * @param props      Properties containing application config info
    * @param sslKeystore string containing the URL of keystore file
    * @throws CertificateLoadException keystore cannot be created
    * @throws IOException              invalid keystore URL
    *
    */
   public InstanceConfigImpl(Properties props, String sslKeystore) throws
         CertificateLoadException, IOException {
      // _props must be set before the keystore is created, because getKeyStoreType and
      // getKeyStorePassword read it; swapping these two lines would throw a NullPointerException.
      _props = props;
      // A malformed sslKeystore string surfaces as MalformedURLException, which is an IOException;
      // a null props fails here rather than at construction of the field.
      _keyStore = SSLUtil
            .createKeyStore(new URL(sslKeystore), getKeyStoreType(),
                  getKeyStorePassword());
   }

   /** {@inheritDoc} */
   @Override
   public String getInstanceGuid() {
      return _props.getProperty(KEY_INSTANCE_GUID);
   }

   /** {@inheritDoc} */
   @Override
   public int getLdapPort() {
      // A missing key yields the default port 389; so does any text that Integer.parseInt rejects,
      // such as "389 " with a trailing space or "ldaps".
      String portStr = _props.getProperty(KEY_LDAP_PORT);
      if(null == portStr)
         return DEFAULT_LDAP_PORT;

      try {
         // No range check is made, so "0", "-1" or "70000" are returned as given.
         return Integer.parseInt(portStr);
      } catch(NumberFormatException nfe) {
         return DEFAULT_LDAP_PORT;
      }
   }

   /** {@inheritDoc} */
   @Override
   public String getLdapHost() {
      // Only an absent key falls back to the default; an empty value is returned as an empty
      // string, not replaced.
      String ldapHost = _props.getProperty(KEY_LDAP_HOST);

      if (null == ldapHost)
         return DEFAULT_LDAP_HOST;

      return ldapHost;
   }

   /** {@inheritDoc} */
   @Override
   public boolean getLdapSsl() {
      String ldapSSLStr = _props.getProperty(KEY_LDAP_SSL);
      // Only "true" in any letter case enables SSL; "yes", "1" or a missing key all mean false.
      return (null != ldapSSLStr && ldapSSLStr.equalsIgnoreCase("true"));
   }

   /** {@inheritDoc} */
   @Override
   public String getApplicationDN() {
      return _props.getProperty(KEY_APP_BASE_DN);
   }

   /** {@inheritDoc} */
   @Override
   public String getLdapUser() {
      return _props.getProperty(KEY_LDAP_USER);
   }

   /** {@inheritDoc} */
   @Override
   public String getLdapPassword() {
      // The stored value is always treated as encrypted; a plain-text value is passed to the
      // decrypter too.
      String ldapPassword = _props.getProperty(KEY_LDAP_PASSWORD);
      if (ldapPassword != null) {
         Decrypter decrypter;
         byte[] decryptedPassword;
         try {
            decrypter = InstanceSingleton.createDecrypter();
            decryptedPassword = decrypter.decrypt(ldapPassword);
            // The bytes are turned into text with the platform default charset.
            ldapPassword = new String(decryptedPassword);
         } catch (DecryptionException de) {
            // A decryption failure is reported as null, the same result as a missing key, so
            // callers cannot tell the two apart.
            return null;
         }
      }
      return ldapPassword;
   }

   /** {@inheritDoc} */
   @Override
   public String getLDAPInstanceName() {
      return _props.getProperty(KEY_LDAP_INSTANCE_NAME);
   }

   /** {@inheritDoc} */
   @Override
   public KeyStore getKeyStore() {
      return _keyStore;
   }

   /** {@inheritDoc} */
   @Override
   public String getKeyStorePassword() {
      // When the key is absent null is returned, both to open the keystore and to SSL setup.
      String keystorePassword =
            _props.getProperty(KEY_KEYSTORE_PASSWORD);

      return keystorePassword;
   }

   private String getKeyStoreType() {
      // Defaults to pkcs12 when no type is configured.
      String keystoreType =
            _props.getProperty(KEY_KEYSTORE_TYPE, "pkcs12");

      return keystoreType;
   }
 }
