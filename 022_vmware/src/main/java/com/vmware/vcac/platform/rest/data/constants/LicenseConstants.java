/*
 * License edition identifiers, standalone edition identifiers and product naming strings, kept as
 * interface constants that are implicitly public static final.
 */
package com.vmware.vcac.platform.rest.data.constants;

/**
 * This constants interface contains the license related set of constants
 */
public interface LicenseConstants {
   // vcac edition constants
   public static final String EDITION_STANDARD = "vac.vcloudStandard";
   public static final String EDITION_ADVANCED = "vac.vcloudAdvanced";
   public static final String EDITION_ENTERPRISE = "vac.vcloudEnterprise";

   /**
    * Standalone editions use identifiers separate from the EDITION_ values above, three of them
    * parallel to those three.
    */
   public static final String STANDALONE_EDITION_STANDARD = "vac.desktop.desktopVm";
   public static final String STANDALONE_EDITION_ADVANCED = "vac.advanced.serverVm";
   public static final String STANDALONE_EDITION_ENTERPRISE = "vac.enterprise.serverVm";

   public static final String PRODUCT_NAME_CAFE = "vcac.cafe";
   public static final String LICENSE_INFO_NAME = "VCAC License";



}
