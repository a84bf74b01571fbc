/*
 * API version strings and the media-type version parameters built from them by string
 * concatenation, so each header value always follows its version constant.
 */
package com.vmware.vcac.platform.rest.data.constants;

import java.util.Arrays;
import java.util.List;

/**
 * API version related constants
 */
public abstract class ApiVersionConstants {
   public static final String API_VERSION_6_0 = "6.0";
   public static final String API_VERSION_6_1 = "6.1";
   /**
    * Points at 6.1, which makes CURRENT_VERSION_HEADER equal to VERSION_HEADER_6_1.
    */
   public static final String CURRENT_API_VERSION = API_VERSION_6_1;
   /**
    * Fixed-size list from Arrays.asList; adding or removing elements throws.
    */
   public static final List<String> SUPPORTED_API_VERSIONS = Arrays.asList(API_VERSION_6_0, API_VERSION_6_1);

   // Name of the HTTP Accept header
   public static final String ACCEPT_HEADER = "Accept";

   // Version parameter of a media type (for example 'application/xml;version=6.0')
   public static final String VERSION_HEADER_NAME = "version";
   /**
    * Yields "version=", so VERSION_HEADER_6_0 is "version=6.0".
    */
   public static final String VERSION_PREFIX = VERSION_HEADER_NAME + "=";
   public static final String VERSION_HEADER_6_0 = VERSION_PREFIX + API_VERSION_6_0;
   public static final String VERSION_HEADER_6_1 = VERSION_PREFIX + API_VERSION_6_1;
   public static final String CURRENT_VERSION_HEADER = VERSION_PREFIX + CURRENT_API_VERSION;

}
