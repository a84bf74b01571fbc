/*
 * Bean-style holder for where a keystore and truststore live and how to open them: paths, type,
 * passwords and key alias. The constant names JKS as the default keystore type.
 */
package com.vmware.vim.vmomi.client.http;

public interface KeyStoreConfig {
   String DEFAULT_KEYSTORE_TYPE = "JKS";

   String getKeyStorePath();
   void setKeyStorePath(String keyStorePath);

   String getKeyStoreType();
   void setKeyStoreType(String keyStoreType);

   String getKeyStorePassword();
   void setKeyStorePassword(String keyStorePassword);

   String getKeyAlias();
   void setKeyAlias(String keyAlias);

   String getKeyPassword();
   void setKeyPassword(String keyPassword);

   String getTrustStorePath();
   void setTrustStorePath(String trustStorePath);

   String getTrustStorePassword();
   void setTrustStorePassword(String trustStorePassword);
}
