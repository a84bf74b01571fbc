/*
 * Looks up localized strings in two properties bundle families kept in one directory: an internal
 * bundle checked first, then an external bundle that registerResources can rewrite on disk from
 * in-memory maps. init must run first with a non-null directory; until then lookups return null
 * and registration does nothing. Loaded bundles are cached per locale string in two maps, and
 * registration swaps in a new external cache so later lookups see the rewritten files. getLocale
 * parses locale strings into a language and an optional country, falling back to en.
 */
package com.vmware.vim.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocaleResources {

   private static final Log _log = LogFactory.getLog(LocaleResources.class
         .getName());

   private static final String INT_LOCALE_BUNDLE = "localeBundle";
   private static final String EXT_LOCALE_BUNDLE = "extLocaleBundle";
   public static final String DEFAULT_LOCALE="en";
   private static boolean _inited = false;
   private static String _localeDir= null;

   /**
    * Keyed by the caller's raw locale string, not the parsed Locale, so "en" and " en" get
    * separate entries; when loading fails a null value is stored, which the lookup treats as a
    * miss, so loading is retried on the next call.
    */
   private static HashMap<String, ResourceBundle> _intBundleCache = null;
   private static HashMap<String, ResourceBundle> _extBundleCache = null;

   /*
    * localeDir - Pointer to localization files. If null then the getLocalizedString returns null
    * always.
    * @return TRUE if initialised properly, FALSE otherwise
    */
   public static boolean init(String localeDir) {
      // A repeat call with a directory discards both caches, so bundles are reloaded from the new
      // directory.
      if ( localeDir != null) {
         if (_log.isDebugEnabled()) {
            _log.debug("Initializing with locale directory " + localeDir);
         }
         _localeDir = localeDir;
         _intBundleCache = new HashMap<String, ResourceBundle>();
         _extBundleCache = new HashMap<String, ResourceBundle>();
     _inited = true;
   }
      else {
         if (_log.isWarnEnabled()) {
      _log.warn("Initialized with null locale path. Some localization resources may be missing.");
         }
         _inited = false;
      }
      return _inited;
   }

   public static synchronized String getLocalizedString(String key,
         String locale) {

      if (!_inited) {
         return null;
      }

      String val = null;
      Locale loc = getLocale(locale);
      if ((loc == null)||(key == null)) {
         return null;
      }
      ResourceBundle intBundle = null;
      try {
         // An internal value is returned only when it is non-empty; an empty value or a missing
         // key (getString throws MissingResourceException) falls through to the external bundle.
         intBundle = _intBundleCache.get(locale);

         if (intBundle == null) {
            intBundle = loadResourceBundle(INT_LOCALE_BUNDLE, loc);
            _intBundleCache.put(locale, intBundle);
         }

         if (intBundle != null) {
            val = intBundle.getString(key);
            if ((val != null) && (val.length() != 0)) {
               return val;
            }
         }

      } catch (MissingResourceException mre) {
         // fall back to the external bundle
      }

      ResourceBundle extBundle = null;
      try {

         // Here a missing bundle, a missing key or an empty value all give null.
         extBundle = _extBundleCache.get(locale);
         if (extBundle == null) {
            extBundle = loadResourceBundle(EXT_LOCALE_BUNDLE, loc);
            _extBundleCache.put(locale, extBundle);
         }
         if (extBundle == null) {
            return null;
         }
         val = extBundle.getString(key);
         if ((val == null) || (val.length() == 0)) {
            return null;
         }
         return val;
      } catch (MissingResourceException mre) {
         return null;
      }
   }

   public static synchronized void registerResources(
         HashMap<String, HashMap<String, String>> extResources) {

      if (!_inited) {
         return;
      }

      // The external cache is replaced before the null check, so even a null argument forces
      // external bundles to be reloaded from disk on the next lookup.
      _extBundleCache = new HashMap<String, ResourceBundle>();
      if (extResources == null) {
         if (_log.isDebugEnabled()) {
            _log.debug("Null external resources");
         }
         return ;
      }

      if (_log.isDebugEnabled()) {
         _log.debug("Writing external resources to extLocaleBundle.properties");
      }
      Iterator<String> lItr = extResources.keySet().iterator();

      while (lItr.hasNext()) {
         final String locale = lItr.next();
         final Locale loc = getLocale(locale);
         if (loc == null) {
            if (_log.isDebugEnabled()) {
               _log.debug("Invalid locale " + locale);
            }
            continue;
         }

         HashMap<String, String> resources = extResources.get(locale);
         if (resources == null) {
            if (_log.isDebugEnabled()) {
               _log.debug("No resources found for locale " + locale);
            }
            continue;
         }

         String fileName = null;
         // The default locale is written as the base file, which ResourceBundle uses as the last
         // fallback for every locale; for example, locale "fr_CA" is written to
         // extLocaleBundle_fr_CA.properties instead.
         if (locale.equals(DEFAULT_LOCALE)) {
            fileName = EXT_LOCALE_BUNDLE + ".properties";
         } else {
            fileName = EXT_LOCALE_BUNDLE + '_' + locale + ".properties";
         }

         try {
            FileOutputStream fos = new FileOutputStream(_localeDir + '/'
                  + fileName);

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos,
                  "UTF-8"));

            Iterator<String> rItr = resources.keySet().iterator();

            try {
               while (rItr.hasNext()) {
                  String key = rItr.next();
                  String val = resources.get(key);
                  out.write(key + "=" + val);
                  out.newLine();
               }
            } finally {
               out.close();
            }

         } catch (IOException ie) {
            // A failed write is only logged; the loop still reloads the bundle below, which then
            // reflects whatever file is already on disk.
            if (_log.isErrorEnabled()) {
               _log.error(
                  "Unable to write to file " + fileName + ". Exception: ", ie);
            }
         }

      ResourceBundle rb = loadResourceBundle(EXT_LOCALE_BUNDLE, loc);
      if (rb != null) {
         _extBundleCache.put(locale, rb);
      }
   }

   }

   private static ResourceBundle loadResourceBundle(String bundleName,
         Locale locale) {

      try {

         URL[] urls = new URL[1];
         urls[0] = new File(_localeDir).toURL();

         // Each call builds a new class loader rooted at the locale directory, so
         // ResourceBundle.getBundle does not return a bundle it cached for an earlier loader, and
         // rewritten files are read again; any failure gives null.
         URLClassLoader cl = new URLClassLoader(urls);

         ResourceBundle intBundle = ResourceBundle.getBundle(bundleName,
               locale, cl);
         return intBundle;

      } catch (Exception e) {
         return null;
      }

   }

   private static Locale getLocale(String locale) {
      // Worked cases: "" gives en; "de" gives de; "en_US" gives en with country US; "en_" splits
      // to just "en" because trailing empty parts are dropped; "_US" has an empty language and
      // "a_b_c" has three parts, so both give en.
      locale = locale.trim();
      if (locale.length() == 0) {
         return new Locale(DEFAULT_LOCALE);
      }

      String language = null;
      String country = null;

      String subs[] = locale.split("_");
      if (subs.length > 2) {
         return new Locale(DEFAULT_LOCALE);
      }
      if (subs.length == 2) {
         language = subs[0];
         country = subs[1];
      } else {
         language = subs[0];
      }

      if ((language == null) || (language.length() == 0)) {
         return new Locale(DEFAULT_LOCALE);
      }

      if ((country == null) || (country.length() == 0)) {
         return new Locale(language);
      } else {
         return new Locale(language, country);
      }
   }

}
