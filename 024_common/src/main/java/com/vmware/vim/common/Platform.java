package com.vmware.vim.common;

import com.vmware.vim.common.ssl.CertificateLoadException;
import com.vmware.vim.common.ssl.SSLUtil;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Chooses one OS-specific singleton and its architecture when the class loads.
 */
public abstract class Platform
{
   private static final Log _log = LogFactory.getLog(Platform.class.getName());

   /**
    * An enumeration that allows us to abstract the OS in use.
    */
   public static enum OSType { UNKNOWN, WINDOWS, POSIX };
   public static OSType osType;

   public static enum Arch { UNKNOWN, X86, X64 };

   public static Arch arch;

   private KeyStore _viTrustStore;

   public static Platform platform;

   // All inheriting classes must provide an implementation of this method that
   // takes a regular file name and returns the absolute file path to the passed
   // in filename. This is used in the appropriate common config
   // directory for each platform.
   public abstract String getCommonConfigFile(String filename);
   // All inheriting classes must provide an implementation of this method that
   // takes a regular file name and returns the absolute file path to the passed
   // in filename. This is used in the appropriate common log
   // directory for each platform.
   public abstract String getCommonLogFile(String filename);

   public abstract void configureLdapConnection(LdapConnectionContext ctx,
         Hashtable<String, Object> env) throws Exception;

   static {
      // this block makes sure the platform is initialized only once as a
      // singleton
      String osName = System.getProperty("os.name");
      try {
         if (osName == null) {
            // Any OS other than Windows or Linux fails class loading with an Error, so platform is
            // never left null.
            throw new ConfigException("Unset OS Name");
         } else if (osName.startsWith("Windows")) {
            osType = OSType.WINDOWS;
            platform = new WindowsPlatform();
         } else if (osName.startsWith("Linux")) {
            osType = OSType.POSIX;
            platform = new PosixPlatform();
         } else {
            throw new ConfigException("Unknown OS Name: " + osName);
         }
      } catch (ConfigException ce) {
         _log.error("Error instantiating platform singleton", ce);
         throw new Error(ce);
      }

      String osArch = System.getProperty("os.arch");
      try {
         if (osArch == null) {
            throw new ConfigException("Unset OS Architecture");
         } else if (osArch.equals("x86") || osArch.equals("i386")
                       || osArch.equals("i586") || osArch.equals("i686")) {
            arch = Arch.X86;
         } else if (osArch.equals("x64") || osArch.equals("amd64")) {
            arch = Arch.X64;
         } else {
            // Only x86-family and x64/amd64 names are accepted; others fail class loading.
            throw new ConfigException("Unknown OS Architecture: " + osArch);
         }
      } catch (ConfigException ce) {
         _log.error("Error determining platform architecture", ce);
         throw new Error(ce);
      }
   }

   protected abstract String getVITrustStorePath();

   /**
    * Get the VITrustStore for the Platform.
    *
    * The VITrustStore is loaded from a directory containing 'trusted'
    * certificates. The directory is platform specific.
    *
    * @return the VITrustStore.
    * @throws KeyStoreException
    * @throws IOException
    * @throws CertificateException
    * @throws NoSuchAlgorithmException
    */
   public synchronized KeyStore getVITrustStore() throws KeyStoreException,
         IOException, CertificateException, NoSuchAlgorithmException {

      // Built once and cached; later changes in the directory are not seen.
      if (_viTrustStore != null) {
         return _viTrustStore;
      }

      String path = getVITrustStorePath();
      File viDir = new File(path);
      if (!viDir.exists() || !viDir.isDirectory()) {
         throw new IllegalArgumentException("Invalid viTrustStore path: " + path);
      }

      KeyStore ks = KeyStore.getInstance("JKS");
      // Loading with null creates an empty in-memory store to fill with certificates.
      ks.load(null, null);

      CertificateFactory.getInstance("X.509");

      // Each file becomes an entry named after the file; files that are not certificates are
      // skipped.
      for (File file : viDir.listFiles()) {
         try {
            Certificate cert = SSLUtil.loadCertificate(file.getPath());
            ks.setCertificateEntry(file.getName(), cert);
         } catch (CertificateLoadException e) {
            // ignore this file
         }
      }

      _viTrustStore = ks;
      return ks;
   }

}
