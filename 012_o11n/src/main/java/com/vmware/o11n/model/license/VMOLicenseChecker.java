/*
 * Validates a serial number against license definition files and a persisted state stamp, and
 * derives the server mode the serial grants. checkSerial asks the licensing factory for a checker
 * seeded with the stamp file's contents and checks the serial against definitions under dlfPath.
 * It then writes the checker's state back when that state changed, and enforces the expiration
 * date. Both public methods run checkSerial first: getServerTypeFromLicense returns the mode,
 * while checkLicense returns the attributes after the mode check.
 */
package com.vmware.o11n.model.license;

import ch.dunes.model.annotation.VSOServerMode;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.IDLFFactory;
import com.vmware.o11n.licensing.ILicenseChecker;
import com.vmware.o11n.licensing.LicenseAttributes;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMOLicenseChecker {

  private static final Logger log = LoggerFactory
      .getLogger(VMOLicenseChecker.class.getName());

  /**
   * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The product fits in an int and is
   * widened to long.
   */
  private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;

  // ///////////////////////////////////////////
  // Attributes
  // ///////////////////////////////////////////

  private String dlfPath = "";

  // ///////////////////////////////////////////
  // Constructors
  // ///////////////////////////////////////////

  public VMOLicenseChecker(String dlfPath) {
    this.dlfPath = dlfPath;
  }

  // Path segments of the stamp file below the install path, as character codes
  private static final int[][] elements = {
      { 0x61, 0x70, 0x70, 0x2d, 0x73, 0x65, 0x72, 0x76, 0x65, 0x72 },
      { 0x63, 0x6f, 0x6e, 0x66 }, { 0x6a, 0x2e, 0x73, 0x74, 0x61, 0x6d, 0x70 } };

  // ///////////////////////////////////////////
  // Constants
  // ///////////////////////////////////////////

  private final String VC_LICENSE_EDITION_STANDARD = "vc";
  private final String VC_LICENSE_EDITION_EXPRESS = "vcExpress";
  private final String VC_LICENSE_EDITION_ESSENTIALS = "vcEssentials";

  // ///////////////////////////////////////////
  // Public methods
  // ///////////////////////////////////////////

  public VSOServerMode getServerTypeFromLicense(String serialNum) throws DLFException, SerialNumException {
    LicenseAttributes licenseAttr = checkSerial(serialNum);
    return getServerTypeFromLicenseAttributes(licenseAttr);
  }

  public LicenseAttributes checkLicense(String serialNum) throws DLFException, SerialNumException {
    LicenseAttributes licenseAttr = checkSerial(serialNum);
    // The mode is computed only so that a null attribute set throws; its value is discarded.
    getServerTypeFromLicenseAttributes(licenseAttr);
    return licenseAttr;
  }

  // ///////////////////////////////////////////
  // Protected/private methods
  // ///////////////////////////////////////////

  private LicenseAttributes checkSerial(String serialNum) throws DLFException, SerialNumException {
    // get the licensing factory
    LicensingFactory licensingFactory = LicensingFactory.getInstance();
    // create the license checker with this factory
    ILicenseChecker licenseChecker = licensingFactory.getLicenseChecker(getStamp());
    // get the dlf factory with the dlf installation path (if needed)
    IDLFFactory dlFactory = LicensingFactory.getInstance().getDlfFactory(dlfPath);
    // check the serial number. This methods will throw an exception if the
    // license
    // is not valid or has expired
    LicenseAttributes licenseAttr = licenseChecker.checkSerial(serialNum, dlFactory);
    // The stamp is rewritten only when the checker marks its state dirty, so a check that changes
    // nothing leaves the file untouched.
    if (licenseChecker.isDirty()) {
      setStamp(licenseChecker.getState());
    }
    // A null expiration date is treated as no expiry at all.
    if (licenseAttr.getExpirationDate() != null) {
      long now = System.currentTimeMillis();
      long expirationTime = licenseAttr.getExpirationDate().getTimeInMillis();
      // Expiry is exact to the millisecond: a current time equal to the expiration time already
      // fails.
      if (now >= expirationTime) {
        throw new DLFException("vCO license has expired!");
      } else {
        // Warns with the smallest i from 1 to 7 for which now plus i days reaches the expiry. For
        // example, an expiry 2.5 days away gives i = 3, and one 10 days away logs nothing.
        for (int i = 1; i < 8; i++) {
          if (now + (i * DAY_MILLIS) >= expirationTime) {
            log.warn("vCO license will expire in " + i + " days!");
            break;
          }
        }
      }
    }
    return licenseAttr;
  }

  private VSOServerMode getServerTypeFromLicenseAttributes(LicenseAttributes licenseAttr) throws SerialNumException {
    if (licenseAttr == null) {
      throw new SerialNumException(
        "Invalid License for VMO-Server: invalid VC License");
    }

    // Check if server mode is set
    HashMap<String, String> extendedAttributes = licenseAttr.getExtendedAttributes();
    // Only the exact token "woe" in the comma-separated enable attribute grants SERVER. A missing
    // map or attribute falls through to PLAYER.
    if (extendedAttributes != null) {
      String enableValuesString = extendedAttributes.get("enable");

      if (enableValuesString != null) {
        String[] enableValues = enableValuesString.split(",");
        for (int i = 0; i < enableValues.length; i++) {
          if (enableValues[i].equals("woe")) {
            return VSOServerMode.SERVER;
          }
        }
      }
    }

    // If we reach here the only available license is for PLAYER
    return VSOServerMode.PLAYER;

  }

  /**
   * 
   * @return Returns the state code contained in the stamp file, or null if
   *         the file does not exist.
   */
  private String getStamp() {
    // The whole file is read in chunks of 4096 characters. A missing file gives null, and a read
    // error is rethrown as an unchecked exception.
    String result = null;
    File file = new File(initStamp());
    if (file.exists()) {
      // read file
      try {
        char[] chr = new char[4096];
        StringBuffer buffer = new StringBuffer();
        FileReader reader = new FileReader(file);
        try {
          int len;
          while ((len = reader.read(chr)) > 0) {
            buffer.append(chr, 0, len);
          }
        } finally {
          reader.close();
        }
        result = buffer.toString();

      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    return result;
  }

  /**
   * Sets the state code to be contained in the stamp file
   * 
   * @param state
   */
  private void setStamp(final String state) {
    // Overwrites the stamp file with the given state. A write error becomes an unchecked
    // exception, and a failure while closing is ignored.
    File file = new File(initStamp());
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(file));
      writer.write(state);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {
      }
    }
  }

  private String initStamp() {
    // Each segment is preceded by '/', so the path uses forward slashes on every platform and is
    // rebuilt on each call.
    StringBuilder sb = new StringBuilder();
    sb.append(VSOPathConstants.getInstallPath());
    for (int i = 0; i < elements.length; i++) {
      sb.append('/');
      for (int j = 0; j < elements[i].length; j++) {
        sb.append((char) elements[i][j]);
      }
    }
    return sb.toString();
  }
}
