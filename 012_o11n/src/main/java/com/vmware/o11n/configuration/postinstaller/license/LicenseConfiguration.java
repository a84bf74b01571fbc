/*
 * Installs a license record into the configured datasource during post-install configuration.
 * configure reads the customer text and the license key from the supplied properties, derives an
 * owner name, and builds a datasource connection from the datasource information. A key of "-"
 * takes the evaluation path, which inserts a fixed record through a prepared SQL statement. Any
 * other key is formatted, syntax-checked and decoded by the serial number checker, then validated
 * by LicenseChecker against a JDBC license warden and inserted through that warden. The
 * warden-based installDemoUser overload is also called from LicenseHelper.
 */
package com.vmware.o11n.configuration.postinstaller.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import com.vmware.o11n.configuration.license.LicenseChecker;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.licensing.SerialNumberChecker;
import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseConfiguration implements I_Configurator {

  private static Logger log = LoggerFactory.getLogger(LicenseConfiguration.class);
  
  
  // ///////////////////////////////////////////
  // Attributes
  // ///////////////////////////////////////////

  private LicenseChecker checker = new LicenseChecker();

  // ///////////////////////////////////////////
  // Constructors
  // ///////////////////////////////////////////

  /**
   * Constructor
   */
  public LicenseConfiguration() {
    super();
  }

  // ///////////////////////////////////////////
  // Public methods
  // ///////////////////////////////////////////

  /**
   * Configure license.
   * 
   * @see com.vmware.o11n.configuration.postinstaller.I_Configurator#
   *      configure(com.vmware.o11n.configuration.postinstaller.I_Properties)
   */
  public boolean configure(I_Properties prop) {
    // Fetch customer description from the the form
    // "name1 surname1#name2 company2"
    // Important! No # is allowed in the description
    String str = prop.getProperty("Customer_information");
    // Default owner, used when no customer information is supplied.
    String owner = "Customer";
    if (str != null) {
      // Worked example: "Alice Smith#Acme" splits into ["Alice Smith", "Acme"], and the non-empty
      // second part wins, so owner becomes "Acme". Text with no '#' keeps the whole string. A
      // trailing '#', as in "Bob#", leaves just "Bob", because split drops trailing empty parts.
      String[] info = str.split("#");
      owner = info[0];
      if (info.length > 1 && info[1].length() > 0)
        owner = info[1];
    }
    // The owner is cut to its first 30 characters; for example, a 42-character company name keeps
    // characters 0 to 29.
    if (owner.length() > 30) {
      owner = owner.substring(0, 30);
    }
    // Fetch license serial number
    String cl = prop.getProperty("VC_License_key");
    // get DS connection
    DatasourceInformation dsInfo = null;
    // If the datasource information cannot be read, configure aborts with false before any
    // connection is built.
    try {
      dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
    } catch (IOException e) {
      log.error(e.getMessage(),e);
      return false;
    }
    DatasourceConnectionFromXmlFile dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
    // A key of "-" selects the evaluation install. The VC_License_key property must be present,
    // since equals is called on it directly.
    if (cl.equals("-")) {
      return LicenseConfiguration.installDemoUser(dsConnection,
          owner);
    } else {
      try {
        // Check Datasource connection
        try {
          // The connection is opened once up front, so an unreachable database aborts with false
          // before any license work. The finally block below closes it in every outcome of this
          // branch.
          dsConnection.getConnection();
        } catch (Exception e) {
          log.error(e.getMessage(),e);
          return false;
        }
        // The warden wraps the same datasource connection. LicenseChecker consults it, and it also
        // stores the new element.
        JdbcLicenseWarden licenseWarden = new JdbcLicenseWarden(dsConnection);
        // This local checker shadows the LicenseChecker field; the full check further down goes
        // through this.checker explicitly.
        SerialNumberChecker checker = LicensingFactory.getInstance()
            .getSerialNumberChecker();
        // The syntax and decode steps work on the formatted serial, while the full check and
        // setOwner below use the raw key cl.
        String serialNum = checker.formatSerial(cl);
        // Check if there is a valid serial number format
        if (!checker.checkSerialNumberSyntax(serialNum)) {
          log.error("Invalid serial number format " + serialNum);
          return false;
        }
        // Check for existance of the product identifier in the serial
        // number
        try {
          // serialDecode is called only for the exception it may throw; its result is not kept.
          checker.serialDecode(serialNum);
        } catch (SerialNumException e) {
          log.error("Cannot recognize the serial number format " + serialNum);
          return false;
        }
        // Check for validity of the serial number
        if (!checker.checkSerialNumberSyntax(serialNum)) {
          log.error("Invalid serial number format " + serialNum);
          return false;
        }
        // Check for existance of the product identifier in the serial
        // number
        try {
          checker.serialDecode(serialNum);
        } catch (SerialNumException e) {
          log.error("Cannot recognize the serial number format " + serialNum);
          return false;
        }
        // Check for validity of the serial number
        if (!checker.checkSerialNumberSyntax(serialNum)) {
          log.error("Invalid serial number format " + serialNum);
          return false;
        }
        // Check for existance of the product identifier in the serial
        // number
        try {
          checker.serialDecode(serialNum);
        } catch (SerialNumException e) {
          log.error("Cannot recognize the serial number format " + serialNum);
          return false;
        }
        // Check for validity and/or status of the complete chain of
        // counter serial number
        LicenseElement licElement;
        try {
          // checkSerial both validates the key against the warden and builds the element to store.
          // A DLFException is logged as expiry.
          licElement = this.checker.checkSerial(cl, licenseWarden);
        } catch (DLFException e) {
          log.error("License has expired " + cl);
          return false;
        }
        // A null element means the key was accepted but maps to no license entity.
        if (licElement == null) {
          log.error("Serial number without a license entity ");
          return false;
        } else {
          licElement.setOwner(cl);
          // Check for database error
          if (!licenseWarden.insertLicenseElement(licElement)) {
            log
              .error("Database error: impossible to add this license: "
                + cl);
          }
        }
      } finally {
        // Closes the datasource connection after every outcome, whether an early return or
        // success.
        dsConnection.close();
      }
    }
    return true;
  }

  /**
   * Inserts the evaluation record through a license warden instead of raw SQL and returns what the
   * warden reports for the insert. The owner appears only inside the description; the element's
   * owner field is fixed.
   */
  public static boolean installDemoUser(DBLicenseWarden warden, String owner) {
    LicenseElement element = new LicenseElement();
    element.setLicenseDescription(createDemoUserDescription(owner));
    element.setLicenseString("XXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
    element.setPluginTarget("vCO server");
    element.setOwner("VMware");

    return warden.insertLicenseElement(element);
  }

  /**
   * Raw JDBC variant used by the datasource overload. It inserts one evaluation row with a fixed
   * id, target, owner and license string, and binds only the description. Any exception is logged
   * and turned into false.
   */
  private static boolean installDemoUser(Connection con, String owner) {
    try {
      PreparedStatement st = con
        .prepareStatement("insert into vmo_licenseitem (id, licensetarget, licenseowner, licensestring, licensedescription )"
          + "values ('01306495905955f2f45a6556b','vCO server','VMware','XXXXXXXXXXXXXXXXXXXXXXXXXXXXX',?)");

      // The single placeholder is the licensedescription column.
      st.setString(1, createDemoUserDescription(owner));
      st.executeUpdate();
      st.close();
      return true;
    } catch (Exception e) {
      log.error(e.getMessage(),e);
      return false;
    }
  }

  /**
   * Builds the fixed multi-line evaluation description, in which only the owner line varies. For
   * example, owner "Acme" gives the line "License owner : Acme " with a trailing space.
   */
  private static String createDemoUserDescription(String owner) {
    String description = "Serial number : XXXXX-XXXXX-XXXXX-XXXXX-XXXXX"
      + "\nLicense owner : " + owner + " \n"
      + "Target : vCO server \n"
      + "License edition : vcEval \n"
      + "Support : None \n"
      + "vCenter Orchestrator mode : Server\n" + "Product : Evaluation Mode\n"
      + "Expiration : 90 days\n" + "License type : Site";
    return description;
  }

  /**
   * Gets a JDBC connection from the XML-defined datasource, runs the raw SQL insert, and closes
   * the datasource afterwards. It returns false only when getting the connection throws, because
   * the inner insert catches its own exceptions.
   */
  public static boolean installDemoUser(DatasourceConnectionFromXmlFile xcon,
    String owner) {
    Connection con = null;
    try {
      con = xcon.getConnection();
      LicenseConfiguration.installDemoUser(con, owner);
    } catch (Exception e) {
      log.error(e.getMessage(),e);
      return false;
    } finally {
      // Close connection
      if (con != null) {
        // The close goes through the datasource wrapper, not the Connection, and happens only when
        // a connection was obtained.
        xcon.close();
      }
    }
    return true;
  }
}
