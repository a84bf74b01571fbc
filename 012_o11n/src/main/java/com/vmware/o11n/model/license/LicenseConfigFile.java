/*
 * Locates license.xml under a given install directory and reads it through LicenseXmlLoader.
 * isLicenseFromVcServer parses the file on each call and reports its vc-license flag. It falls
 * back to false when the file cannot be opened or parsed.
 */
package com.vmware.o11n.model.license;

import ch.dunes.io.FileHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class containing license configuration file properties 
 */

public class LicenseConfigFile {

  private static final String LICENSE_CONFIG_PATH = "app-server/conf/license.xml";
  private static final Logger log = LoggerFactory.getLogger(LicenseConfigFile.class);
  private final String licenseFilePath;

  public LicenseConfigFile(String vcoInstallPath) {
    // The path is fixed at construction by appending the relative config path to the install path.
    this.licenseFilePath = FileHelper.appendToPath(vcoInstallPath, LICENSE_CONFIG_PATH);
  }

  public String getLicenseFilePath() {
    return licenseFilePath;
  }
  
  /**
   * Any exception from opening or parsing is logged at debug level only and read as "not a vCenter
   * license".
   */
  public boolean isLicenseFromVcServer() {
    try {
      LicenseXmlLoader xmlLoader = getLicenseXmlLoader();
      return xmlLoader.isVcLicense();
    } catch (Exception ex) {
      log.debug("Can't find/parse the license.xml file (Reason : "
        + ex.getMessage() + ")");
      return false;
    }
  }
  
  /**
   * Parses the file anew on each call. The stream is closed in finally even when parsing throws,
   * and an IOException propagates to the caller.
   */
  public LicenseXmlLoader getLicenseXmlLoader() throws IOException {
    InputStream in = null;
    LicenseXmlLoader licenseXmlLoader;
    try {
      in = new FileInputStream(licenseFilePath);
      licenseXmlLoader = new LicenseXmlLoader();
      licenseXmlLoader.parseFromInputStream(in, "UTF-8");
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return licenseXmlLoader;
  }

}
