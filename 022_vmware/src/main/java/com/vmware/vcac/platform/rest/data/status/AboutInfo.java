/*
 * Immutable JAXB-bound holder of build and version details; JAXB reads and writes the fields
 * directly through field access, and the API version always comes from ApiVersionConstants rather
 * than from a caller.
 */
package com.vmware.vcac.platform.rest.data.status;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import com.vmware.vcac.platform.rest.data.constants.ApiVersionConstants;

/**
 * Class used for passing about API information
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AboutInfo {
   private final String buildNumber;
   private final String buildDate;
   private final String productVersion;
   private final String apiVersion;
   private final String productBuildNumber;

   /**
    * No-arg constructor for JAXB, which fills the final fields by reflection after construction;
    * on its own it leaves the build data null but still sets apiVersion.
    */
   protected AboutInfo() {
      this(null, null, null, null);
   }

   /**
    * @param buildNumber
    * @param buildDate
    * @param productVersion
    * @param productBuildNumber
    */
   public AboutInfo(String buildNumber, String buildDate, String productVersion, String productBuildNumber) {
      super();
      this.buildNumber = buildNumber;
      this.buildDate = buildDate;
      this.productVersion = productVersion;
      this.productBuildNumber = productBuildNumber;
      // Not a parameter: every instance reports ApiVersionConstants.CURRENT_API_VERSION, currently
      // "6.1".
      this.apiVersion = ApiVersionConstants.CURRENT_API_VERSION;
   }

   /**
    * @return the buildNumber
    */
   public String getBuildNumber() {
      return buildNumber;
   }

   /**
    * @return the buildDate
    */
   public String getBuildDate() {
      return buildDate;
   }

   /**
    * @return the productVersion
    */
   public String getProductVersion() {
      return productVersion;
   }

   /**
    *
    * @return the apiVersion
    */
   public String getApiVersion() {
      return apiVersion;
   }

   /**
    * @return the productBuildNumber
    */
   public String getProductBuildNumber() {
      return productBuildNumber;
   }
}
