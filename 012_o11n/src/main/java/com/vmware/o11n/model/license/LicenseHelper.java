/*
 * Checks that the server holds a usable license and reports what that license allows. checkLicense
 * reads the warden's records for the vCO server target. If there are none, an embedded database
 * gets an evaluation record installed through LicenseConfiguration and the records are read again;
 * any other database fails at once. The first record's serial is then validated by
 * VMOLicenseChecker over the licenses directory. On a validation error, an embedded database
 * retries with a serial read from a fallback file, while other setups fail with
 * ServerModeCheckerException. getLicensedServerTypes and getProperties turn a license into server
 * modes and display properties.
 */
package com.vmware.o11n.model.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import com.vmware.o11n.configuration.postinstaller.license.LicenseConfiguration;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.LicenseAttributes;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseHelper implements ILicenseHelper {

  /**
   * Default messages used when a caught exception carries no message of its own.
   */
  private static final String LICENSE_EXPIRED = "vCO License has expired!";
  private static final String INVALID_SERIAL = "Invalid License Serial Number!";

  private static final Logger log = LoggerFactory.getLogger(LicenseHelper.class);
  
  // ///////////////////////////////////////////
  // Attributes
  // ///////////////////////////////////////////

  private DBLicenseWarden jdbcLicenseWarden = null;

  /**
   * Directory of license definition files, set by the constructor to the install path plus a
   * licenses subdirectory and passed to each VMOLicenseChecker.
   */
  private String dlfPath = "";

  // ///////////////////////////////////////////
  // Constructors
  // ///////////////////////////////////////////

  public LicenseHelper(DBLicenseWarden aWarden, String installPath) {
    this.jdbcLicenseWarden = aWarden;
    this.dlfPath = installPath + File.separator + "licenses";
  }

  // ///////////////////////////////////////////
  // Public methods
  // ///////////////////////////////////////////

  /*
   * (non-Javadoc)
   * 
   * @see com.vmware.o11n.model.license.ILicenseHelper#
   * checkLicense()
   */
  @Override
  public void checkLicense() throws ServerModeCheckerException {
    // Only records whose target is "vCO server" count, and a null result is treated like an empty
    // one.
    Collection<LicenseElement> licItems = this.jdbcLicenseWarden
      .getLicenseElementsForTarget("vCO server");
    // if licItems EMPTY, try install demo user
    // then throw exception, if empty again
    if (licItems == null || licItems.size() == 0) {
      // Only an embedded database gets the evaluation record installed automatically; any other
      // database must already hold a license.
      if (isEmbeddedDatabase()) {
        // The insert result is ignored, because re-reading the records decides success.
        LicenseConfiguration.installDemoUser(this.jdbcLicenseWarden, "VMware");
        licItems = this.jdbcLicenseWarden
          .getLicenseElementsForTarget("vCO server");
        if (licItems == null || licItems.size() == 0) {
          throw new ServerModeCheckerException("No vCO License available");
        }
      } else {
        throw new ServerModeCheckerException("No vCO License available");
      }
    }

    // With several records, only the first in the collection's iteration order is checked; the
    // others only cause a warning.
    if (licItems.size() > 1) {
      log.warn("VMO Licensing mode allows only one vCO License");
    }
    String serialNum = ((LicenseElement) licItems.toArray()[0]).getLicenseString();
    // Both exception kinds go through the same fallback handling. A successful check returns
    // without throwing.
    try {
      this.checkLicense(serialNum);
    } catch (DLFException e) {
      handleExceptionWithFallbackInCaseOfEmbeddedDatabase(e);
    } catch (SerialNumException e) {
      handleExceptionWithFallbackInCaseOfEmbeddedDatabase(e);
    }
  }

  /**
   * A null exception message becomes the expiry text. An embedded database then retries with the
   * fallback license file, while any other database fails at once.
   */
  protected void handleExceptionWithFallbackInCaseOfEmbeddedDatabase(
    Exception e) throws ServerModeCheckerException {
    String message = e.getMessage();
    if (message == null) {
      message = LICENSE_EXPIRED;
    }
    if (isEmbeddedDatabase()) {
      checkLicenseFromFile(message,
        VSOPathConstants.getEmbeddedDatabaseFallbackLicensePath());
    } else {
      throw new ServerModeCheckerException(message);
    }
  }

  protected void checkLicenseFromFile(String initialErrorMessage, String filePath)
    throws ServerModeCheckerException {
    // Only the first line of the file is used as the serial. An empty or missing file yields an
    // empty list, and the original error message is thrown instead.
    List<String> licItems = readLicenseFromFile(filePath);
    if (licItems.size() > 0) {
      try {
        this.checkLicense(licItems.get(0));
      } catch (DLFException e) {
        // A failure of the fallback serial reports its own message, not the initial one.
        handleLicenseException(e);
      } catch (SerialNumException e) {
        handleLicenseException(e);
      }
    } else {
      throw new ServerModeCheckerException(initialErrorMessage);
    }
  }

  private void handleLicenseException(Exception e) throws ServerModeCheckerException {
    String message = e.getMessage();
    if (message == null) {
      message = LICENSE_EXPIRED;
    }
    throw new ServerModeCheckerException(message);
  }

  /**
   * Returns every line of the file, blank ones included. A missing file is logged and gives an
   * empty list rather than an exception.
   */
  protected List<String> readLicenseFromFile(String filePath) {
    Scanner scanner = null;
    ArrayList<String> licenses = new ArrayList<String>();
    try {
      scanner = new Scanner(new File(filePath));
      while (scanner.hasNextLine()) {
        licenses.add(scanner.nextLine());
      }
    } catch (FileNotFoundException e) {
      log.error("Unable to read the license serial number. "
        + e.getClass() + " " + e.getMessage());
    } finally {
      if (scanner != null) {
        try {
          scanner.close();
        } catch (Exception e2) {
        }
      }
    }

    return licenses;
  }

  /**
   * Any failure to read the datasource information counts as "not embedded", so the embedded-only
   * fallbacks are skipped.
   */
  private boolean isEmbeddedDatabase() {
    try {
      return DatasourceConnectionUtil.getDatasourceInformation()
        .isEmbeddedDatabase();
    } catch (Exception e) {
      log.error(e.getLocalizedMessage(), e);
    }
    return false;
  }

  /**
   * A new VMOLicenseChecker is built for each call. It throws DLFException or SerialNumException
   * when the serial is rejected or has expired.
   */
  public LicenseAttributes checkLicense(String serialNum) throws DLFException, SerialNumException {
    VMOLicenseChecker licenseChecker = new VMOLicenseChecker(dlfPath);
    return licenseChecker.checkLicense(serialNum);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.vmware.o11n.model.license.ILicenseHelper#
   * getLicensedServerTypes()
   */
  @Override
  public Set<String> getLicensedServerTypes() throws ServerModeCheckerException {
    // Returns a set with one display name, taken from the first vCO server record. Unlike
    // checkLicense, this method has no embedded-database fallback.
    Set<String> serverTypes = new HashSet<String>();
    Collection<LicenseElement> licItems = this.jdbcLicenseWarden
      .getLicenseElementsForTarget("vCO server");
    if (licItems == null || licItems.size() == 0) {
      throw new ServerModeCheckerException("No vCO License available");
    }

    if (licItems.size() > 1) {
      log.warn("VMO Licensing mode allows only one vCO License");
    }

    String serialNum = ((LicenseElement) licItems.toArray()[0]).getLicenseString();
    String licenseType = "";
    VMOLicenseChecker licenseChecker = new VMOLicenseChecker(dlfPath);
    try {
      licenseType = licenseChecker.getServerTypeFromLicense(serialNum)
        .getDisplayName();
    } catch (SerialNumException e) {
      String message = e.getMessage();
      if (message == null) {
        message = LICENSE_EXPIRED;
      }
      throw new ServerModeCheckerException(message);
    } catch (DLFException e) {
      String message = e.getMessage();
      if (message == null) {
        message = INVALID_SERIAL;
      }
      throw new ServerModeCheckerException(message);
    }
    serverTypes.add(licenseType);
    return serverTypes;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.vmware.o11n.model.license.ILicenseHelper#
   * getProperties(com.vmware.o11n.licensing.LicenseAttributes)
   */
  public Properties getProperties(LicenseAttributes licAttr) {
    Properties prop = new Properties();

    // Product
    String product = (String) licAttr.getExtendedAttributes().get("desc");
    if (product == null) {
      product = licAttr.getProductName();
    }
    prop.setProperty("Product", product);
    // License Type
    prop.setProperty("License type", licAttr.getLicenseType());
    // License Edition
    prop.setProperty("License edition", licAttr.getLicenseEdition());
    // Support
    int support = licAttr.getSupport();
    // Support codes 0 to 3 map to None, Platinum, Gold and Silver; any other value leaves the
    // Support property unset.
    switch (support) {
    case 0:
      prop.setProperty("Support", "None");
      break;

    case 1:
      prop.setProperty("Support", "Platinum");
      break;

    case 2:
      prop.setProperty("Support", "Gold");
      break;

    case 3:
      prop.setProperty("Support", "Silver");
      break;
    }
    // Expiration
    try {
      Calendar expirationDate = licAttr.getExpirationDate();
      // A null date means a permanent license; otherwise the date is shown through Date.toString.
      // A DLFException here only prints a stack trace, so the Expiration property is then left
      // unset.
      if (expirationDate == null) {
        prop.setProperty("Expiration", "Permanent license");
      } else {
        prop.setProperty("Expiration", expirationDate.getTime().toString());
      }
    } catch (DLFException e) {
      e.printStackTrace();
    }

    // vCenter Orchestrator mode : Player / Server
    String vcoMode = "Player";
    String enableValuesString = (String) licAttr.getExtendedAttributes().get(
        "enable");

    if (enableValuesString != null) {
      String[] enableValues = enableValuesString.split(",");
      for (int i = 0; i < enableValues.length; i++) {
        if (enableValues[i].equals("woe")) {
          vcoMode = "Server";
          break;
        }
      }
    }
    prop.setProperty("vCenter Orchestrator mode", vcoMode);

    return prop;
  }

  // ///////////////////////////////////////////
  // Static public methods
  // ///////////////////////////////////////////

  /**
   * Create private description using license attributes.
   * 
   * @param element
   */
  public static void generateDescription(LicenseElement element) {
    // Builds the description from the serial, the owner, the optional target and every extra
    // property, one "key : value" per line. Property order follows the Properties key enumeration,
    // which is not sorted.
    StringBuffer info = new StringBuffer("Serial number : "
      + element.getLicenseString());
    info.append("\nLicense owner : " + element.getOwner());
    if (element.getPluginTarget() != null) {
      info.append("\nTarget : " + element.getPluginTarget());
    }
    Properties moreInfo = element.getProperties();
    if (moreInfo != null) {
      Enumeration keys = moreInfo.keys();
      while (keys.hasMoreElements()) {
        String k = (String) keys.nextElement();
        String v = moreInfo.getProperty(k);
        info.append("\n" + k + " : " + v);
      }
    }
    element.setLicenseDescription(info.toString());
  }
}
