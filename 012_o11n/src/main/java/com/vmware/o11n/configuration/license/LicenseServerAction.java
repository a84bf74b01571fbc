/*
 * Backs the server-license page, which works in one of two modes: mode 1 takes the license from a
 * vCenter Server whose connection settings live in the Config_License model, and mode 2 stores a
 * manually entered serial in the database. prepare loads the "licenses" entry, reloads its
 * licenses from the XML file, builds the mode labels and reads the current server licenses. input
 * picks the mode and shapes the form; vcLicenseSave and manualLicenseSave persist the chosen mode
 * to XML, the manual path first checking and inserting the serial through a JdbcLicenseWarden.
 * remove deletes one server license by row, and all of them use the ce and cl fields set in
 * prepare.
 */
package com.vmware.o11n.configuration.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.ServerModeCheckerException;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import com.opensymphony.xwork2.ModelDriven;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.licensing.SerialNumberChecker;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;
import com.vmware.o11n.service.licensecheck.vc.LicenseHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseServerAction extends BaseAction implements ModelDriven<Config_License>
{
    private static Logger            log               = LoggerFactory.getLogger(LicenseServerAction.class);
    /**
     * Static, so one LicenseChecker instance is shared by every action instance and request.
     */
    private static LicenseChecker    checker           = new LicenseChecker();
    
    private static final long        serialVersionUID  = 1L;
    private List<ValidationElement>        validationErrors  = null;
    private Config_License                   cl;
    private ConfigurationEntry                   ce;
    private List<ConfigurationEntry> dependencyErrors;
    private HashMap<Integer, String>         licenseType;
    /**
     * -99 lets input tell an unchosen mode from an explicit one; values 1 and 2 match
     * VC_LICENSE_MODE and DB_LICENSE_MODE.
     */
    private int                      licenseMode = -99; // -99 flags this as not having been set

    private List<LicenseElement> licenseElements;
    
    private int                      rowIndex = -99; // -99 flags this as not having been set

    /**
     * Keys of the licenseType map and the values input stores in licenseMode.
     */
    private static int VC_LICENSE_MODE = 1;
    private static int DB_LICENSE_MODE = 2;

    private String licenseDescription;

    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        log.debug("Executing LicenseServerAction: prepare method");

        setSelectedTabName("serverLicense");
        setTemplatePath("/WEB-INF/pages/license", "server_license.jsp");

        // Rebuilt on every prepare; maps each mode to the label the page shows for it.
        licenseType = new HashMap<Integer, String>();
        licenseType.put(VC_LICENSE_MODE, "Use vCenter Server license");
        licenseType.put(DB_LICENSE_MODE, "Add vCenter Server license manually");

        VSOConfiguration vc = getConfig();
        ce = vc.getConfigurationEntry("licenses");
        cl = (Config_License) ce.getConfigElement();
        // Reads the licenses XML into the model before anything below queries it.
        cl.loadLicensesFromXmlFile();
        cl.setLoaded(false);
        
        // The tab and template are already set before this early return, so the page still
        // renders, with empty lists.
        if(isEmbeddedDatabaseSelected()) {
            
            validationErrors = new ArrayList<ValidationElement>();
            dependencyErrors  = new ArrayList<ConfigurationEntry>();
            licenseElements = new ArrayList<LicenseElement>();
            
            return;
        } 
        
        licenseElements = cl.getServerLicense();
        
        setLicenseElements(licenseElements);
        
    }

    public String input()
    {
        log.debug("Executing LicenseServerAction: input method");
        
        // First-run default: no license XML file, no server license and no mode chosen selects the
        // vCenter mode.
        if (!new File(ConfigurationUtils.getLicenseXml()).exists() && licenseElements.size() == 0 && licenseMode == -99){
            setLicenseMode(VC_LICENSE_MODE);
        }
        
        // With no mode chosen the stored vcLicense flag decides, an explicit mode 1 stays, and
        // anything else, including an explicit 2, falls to the database mode. For example,
        // licenseMode -99 with vcLicense false leads to mode 2 and the dependency check.
        if ((licenseMode == -99 && cl.isVcLicense()) || (licenseMode == VC_LICENSE_MODE )) {
            setLicenseMode(VC_LICENSE_MODE);
            // With a URL set, the license description is fetched; a ServerModeCheckerException is
            // only logged and leaves licenseDescription null.
            if (cl.getUrl() != null && cl.getUrl().length() > 0 ) {
                try {
                    LicenseHelper licenseHelper = new LicenseHelper();
                    String licenseDesc = licenseHelper.getLicenseDescription();
                    setLicenseDescription(licenseDesc);
                } catch (ServerModeCheckerException e) {
                    log.info(" ServerModeCheckerException"+e.getMessage());
                }
            } else {
                // Without a URL the connection fields reset to defaults: no host or credentials,
                // port 443 over a secure channel and path /sdk.
                cl.setHost(null);
                cl.setPort("443");
                cl.setSecureChannel(true);
                cl.setPath("/sdk");
                cl.setUsername(null);
                cl.setPassword(null);
            }
        } else {
            setLicenseMode(DB_LICENSE_MODE);
            // Dependencies are only checked in the database mode; the vCenter mode never reaches
            // the depends page.
            dependencyErrors = checkDependencies(ce);
            if (dependencyErrors.size() > 0) {
                setTemplatePath("/WEB-INF/pages", "depends.jsp");
                return "depends";
            }
        }
        
        cl.setSerialNum(null);
        cl.setOwner(null);

        // Replaces validationErrors with a new empty list and skips validation when the embedded
        // database is selected.
        if (isEmbeddedDatabaseSelected()){
            validationErrors = new ArrayList<ValidationElement>();
            return SUCCESS;
        }

        validationErrors = cl.validateConfiguration(ce);
        return SUCCESS;
    }
    
    /**
     * Switches to the vCenter license. updateUrlField returning false stops with an error before
     * anything is saved. The vcLicense flag is saved to XML before validation, so it stays saved
     * even when validation then fails. On success the first server license from prepare's list is
     * removed; a failure there is logged and shown, but the success notice is still added.
     */
    public String vcLicenseSave() throws Exception {
        log.debug("Executing LicenseServerAction: vcLicenseSave method");
        
        if (isEmbeddedDatabaseSelected()) {
            addMessage(Message.ERROR, getText("license.change.error.running"));
            return "error";
        }

        boolean validURL = cl.updateUrlField();
        
        if (!validURL) {
            addMessage(Message.ERROR, getText("error.malformed.url")+" "+cl.getUrl());
            
            return "error";
        }

        cl.setVcLicense(true);
        
        cl.saveLicensesToXml();
        
        validationErrors = cl.validateConfiguration(ce);
        if (validationErrors.size() > 0)
        {
            addMessage(Message.ERROR, getText("license.save.failure"));
        }
        else
        {
            
            // remove the database server license, if any
            if (licenseElements.size() > 0){
                LicenseElement licenseElement = licenseElements.get(0);
                
                try {
                    cl.removeSelectedLicense(licenseElement);
                } catch (Exception ex) {
                    addMessage(Message.ERROR, getText("license.remove.fail") + ex.getMessage());
                    log.info("Failed to remove DB server license while saving VC license");
                }
            }
            
            
            addMessage(Message.NOTICE, getText("license.save.success"));
        }
        
        return SUCCESS;
        
    }
    
    /**
     * Switches to a manually entered server license. A blank serial, such as three spaces, skips
     * the database part entirely and only saves the mode change. Otherwise the serial passes
     * through format, syntax, decode, check and insert stages, each failure adding a message and
     * throwing to the common catch, which returns "error" while finally closes the connection.
     */
    public String manualLicenseSave() throws Exception {

        // first get a ref to the licensing factory, and get the serial number checker
        LicensingFactory factory = LicensingFactory.getInstance();
        SerialNumberChecker checker = factory.getSerialNumberChecker();
        log.debug("Executing LicenseServerAction: manualLicenseSave method");

        if (isEmbeddedDatabaseSelected()){
            addMessage(Message.ERROR, getText("license.change.error.embedded.db"));
            return "error";
        }
        
        // if the owner name is over 30 characters then issue an error
        if (cl.getOwner().length() > 30) {
            addMessage(Message.ERROR, getText("license.error.owner"));
            return "error";
        }
        
        // only open a DB connection if a serial number was entered
        if (cl.getSerialNum().trim().length() > 0) {
            
            DatasourceConnectionFromXmlFile dsConnection = null;
            
            try {

                DatasourceInformation dsInfo = null;
                try {
                    dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
                } catch (IOException e) {
                    addMessage(Message.ERROR, getText("license.save.error")+": "+e.getMessage());
                    throw new Exception(e);
                }
                
                dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
                
                try
                {
                    // Opening the connection first reports a database failure before any serial
                    // checks.
                    dsConnection.getConnection();
                }
                catch (Exception e)
                {
                    addMessage(Message.ERROR, getText("license.save.error")+": "+e.getMessage());
                    throw new Exception(e);
                }
                
                JdbcLicenseWarden licenseWarden = new JdbcLicenseWarden(dsConnection);
                
                // Format the serial number before processing
                
                String serialNum = checker.formatSerial(cl.getSerialNum());
                
                
                // check if the syntax of the serial number is correct or not and display error message if its incorrect...
                if (!checker.checkSerialNumberSyntax(serialNum)) {
                    addMessage(Message.ERROR, getText("license.save.error")+": "+getText("license.save.error.serial.format"));
                    throw new SerialNumException("Invalid Serial Number Format "+cl.getSerialNum());
                }
                
                // license Element is information about the license
                LicenseElement licElement = null;
                
                //Check if we can decode the serial number before trying to see its expired or anything
                
                try
                {
                    // Only proves the serial decodes; the decoded value is discarded.
                    checker.serialDecode(serialNum);
                    
                } catch (SerialNumException e){
                    addMessage(Message.ERROR, getText("license.save.error")+": "+getText("license.save.error.serial.format")+" "+e.getMessage());
                    throw new SerialNumException("Invalid Serial Number Format "+cl.getSerialNum());
                }
                
                try {
                    // A DLFException from the shared checker is reported as an expired license,
                    // and a null result below as an unknown serial.
                    licElement = checkSerialNumber(licenseWarden);
                } catch (DLFException e) {
                    addMessage(Message.ERROR, getText("license.save.error")+": "+getText("license.save.error.expired"));
                    throw new Exception("License has expired "+cl.getSerialNum());            
                }
                
                if (licElement == null) {
                    addMessage(Message.ERROR, getText("license.save.error")+": "+getText("license.save.error.serial")+" "+cl.getSerialNum());
                    throw new Exception("Invalid serial number "+cl.getSerialNum());
                }
                
                if (!licenseWarden.insertLicenseElement(licElement)){
                    addMessage(Message.ERROR, getText("license.save.error")+": "+getText("license.save.error.db"));
                    throw new SerialNumException("Database error: impossible to add this license."+cl.getSerialNum());
                }
            }
            catch (Exception e)
            {
                log.error(getText("license.save.error")+": "+e.getMessage());
                return "error";
            } finally {
                if (dsConnection != null) {
                    dsConnection.close();
                }
            }
        }
        
        
        
        
        // this is not a vc license
        
        cl.setVcLicense(false);
        cl.saveLicensesToXml();
        
        validationErrors = cl.validateConfiguration(ce);
        if (validationErrors.size() > 0)
        {
            addMessage(Message.ERROR, getText("license.save.failure"));
        }
        else
        {
            addMessage(Message.NOTICE, getText("license.save.success"));
            
            // show the list 
            cl.setLoaded(false);
            // Re-read after clearing the loaded flag so the page lists what getServerLicense
            // returns now.
            licenseElements = cl.getServerLicense();
            
            setLicenseElements(licenseElements);
        }
        
        return SUCCESS;
        
    }
    
    /**
     * Delegates to the static LicenseChecker with the unformatted serial and the owner from the
     * model, plus the open warden.
     */
    private LicenseElement checkSerialNumber(JdbcLicenseWarden licenseWarden) throws DLFException
    {
        return checker.checkSerial(cl.getSerialNum(), cl.getOwner(), licenseWarden);
    }


    public Config_License getModel()
    {
        return cl;
    }

    
    public List<ValidationElement> getValidationErrors()
    {
        return validationErrors;
    }


    public void setValidationErrors(List<ValidationElement> validationErrors)
    {
        this.validationErrors = validationErrors;
    }
    
    public int getValidationErrorsSize()
    {
        return validationErrors.size();
    }
    
    public List<ConfigurationEntry> getDependencyErrors()
    {
        return dependencyErrors;
    }

    /**
     * Takes a Vector though the field is a List.
     */
    public void setDependencyErrors(Vector<ConfigurationEntry> dependencyErrors)
    {
        this.dependencyErrors = dependencyErrors;
    }
    
    public HashMap<Integer, String> getLicenseType()
    {
        return licenseType;
    }


    public void setLicenseType(HashMap<Integer, String> licenseType)
    {
        this.licenseType = licenseType;
    }


    public int getLicenseMode()
    {
        return licenseMode;
    }


    public void setLicenseMode(int licenseMode)
    {
        this.licenseMode = licenseMode;
    }
    
    public List<LicenseElement> getLicenseElements()
    {
        return licenseElements;
    }


    public void setLicenseElements(List<LicenseElement> licenseElements)
    {
        this.licenseElements = licenseElements;
    }

    
    public int getRowIndex()
    {
        return rowIndex;
    }

    public void setRowIndex(int index)
    {
        this.rowIndex = index;
    }  


    public String getLicenseDescription()
    {
        return licenseDescription;
    }


    public void setLicenseDescription(String licenseDescription)
    {
        this.licenseDescription = licenseDescription;
    }
    
    /**
     * Removes the server license at rowIndex from a fresh getServerLicense list; a negative or
     * unset index does nothing, and a removal failure shows an error but still returns SUCCESS.
     */
    public String remove() throws Exception {
        log.debug("Executing LicenseRemoveAction");
     
        if (isEmbeddedDatabaseSelected()){
            addMessage(Message.ERROR, getText("license.remove.error.embedded.db"));
            return "error";
        }
        
        if (rowIndex>=0) {
            
            licenseElements = cl.getServerLicense();
            LicenseElement licenseElement = licenseElements.get(rowIndex);
            
            try
            {
                cl.removeSelectedLicense(licenseElement);
                addMessage(Message.NOTICE, getText("license.remove.success"));
                cl.setLoaded(false);
                licenseElements = cl.getServerLicense();
                setLicenseElements(licenseElements);
                
            } catch (Exception ex) {
                addMessage(Message.ERROR, getText("license.remove.fail") + ex.getMessage());
            }
            
            
        }
        
        return SUCCESS;
    }        
        
}
