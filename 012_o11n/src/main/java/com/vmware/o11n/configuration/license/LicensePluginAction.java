/*
 * Backs the plugin-license page of the configuration web UI. prepare loads the "licenses"
 * configuration entry, its Config_License model and the list of plugin configuration elements, and
 * every action method after it reads the ce and cl fields it sets. input checks dependencies and
 * validation before the form is shown. execute takes the serial number and owner bound to the
 * model, checks the serial in stages, matches it against each plugin's valid DLFs and stores the
 * resulting LicenseElement through a JdbcLicenseWarden over a freshly opened datasource
 * connection; remove deletes a listed license by row. With the embedded database selected, prepare
 * leaves empty lists and execute and remove refuse to change licenses.
 */
package com.vmware.o11n.configuration.license;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;

import com.opensymphony.xwork2.ModelDriven;
import com.vmware.o11n.configuration.plugin.EnhancedPluginConfigurationElement;
import com.vmware.o11n.licensing.DLFException;
import com.vmware.o11n.licensing.IDLFFactory;
import com.vmware.o11n.licensing.ILicenseChecker;
import com.vmware.o11n.licensing.LicenseAttributes;
import com.vmware.o11n.licensing.LicensingFactory;
import com.vmware.o11n.licensing.SerialNumException;
import com.vmware.o11n.licensing.SerialNumberChecker;
import com.vmware.o11n.model.license.LicenseHelper;
import com.vmware.o11n.model.license.jdbc.JdbcLicenseWarden;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ModelDriven with Config_License makes cl the target of submitted form values, so getSerialNum
 * and getOwner in execute return what the user entered.
 */
public class LicensePluginAction extends BaseAction implements ModelDriven<Config_License>
{

    private static Logger            log               = LoggerFactory.getLogger(LicensePluginAction.class);
    private static final long        serialVersionUID  = 1L;
    /**
     * Null until prepare or input fills it; getValidationErrorsSize dereferences it, so the page
     * relies on one of them having run.
     */
    private List<ValidationElement>        validationErrors  = null;
    private Config_License                   cl;
    private List<LicenseElement> licenseElements;
    private ConfigurationEntry                   ce;
    /**
     * Entries reported by checkDependencies; a non-empty list sends input and execute to the
     * depends page.
     */
    private List<ConfigurationEntry> dependencyErrors;
    
    /**
     * remove acts only on values of zero or more, so leaving the index unset, or giving any
     * negative value, makes remove do nothing and still return SUCCESS.
     */
    private int                      rowIndex = -99; // -99 flags this as not having been set


    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        log.debug("Executing LicensePluginAction: prepare method");

        VSOConfiguration vc = getConfig();
        // The server-license action reads the same "licenses" entry; its config element is cast to
        // Config_License, so any other element type here fails with ClassCastException.
        ce = vc.getConfigurationEntry("licenses");
        cl = (Config_License) ce.getConfigElement();
        
        // The loaded flag is cleared both before and after the plugin list is replaced, so the
        // getPluginLicenses call below runs with the flag cleared.
        cl.setLoaded(false);
        cl.setPluginList(vc.getSdkLoader().getAllConfigurationElements());

        cl.setLoaded(false);
        
        //populate our displays
        if(isEmbeddedDatabaseSelected()){
            licenseElements = new ArrayList<LicenseElement>();
            validationErrors  = new ArrayList<ValidationElement>();
            licenseElements = new ArrayList<LicenseElement>();            
            dependencyErrors  = new ArrayList<ConfigurationEntry>();
            return;
        }

        licenseElements = cl.getPluginLicenses();
        setLicenseElements(licenseElements);
        
        setSelectedTabName("pluginLicense");
        setTemplatePath("/WEB-INF/pages/license", "plugin_license.jsp");
        
    }
    
    
    /**
     * Unmet dependencies short-circuit to the depends page before super.input runs; validation is
     * only computed with an external database, otherwise validationErrors keeps the empty list
     * from prepare.
     */
    public String input() throws Exception
    {
        log.debug("Executing LicensePluginAction: input method");
        
        dependencyErrors = checkDependencies(ce);
        if (dependencyErrors.size() > 0) {
            setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }
        
        String result = super.input();
        
        if (!isEmbeddedDatabaseSelected()){
            validationErrors = cl.validateConfiguration(ce);
        }
        
        
        // Blanks the serial and owner on the shared model so the form opens with empty fields
        // rather than the last submission.
        cl.setSerialNum(null);
        cl.setOwner(null);
        
        return result;
    }
    
    /**
     * Adds one plugin license. Each failing stage adds a user-facing message and throws, so the
     * single outer catch only logs and returns "error" while finally closes the connection. Stages
     * run in order: owner length, embedded-database refusal, datasource lookup, connection, serial
     * format, syntax, decode, plugin match, then insert.
     */
    public String execute()
    {
        
        log.debug("Executing LicensePluginAction: execute method");

        
        // first get a ref to the licensing factory, and get the serial number checker
        LicensingFactory factory = LicensingFactory.getInstance();
        SerialNumberChecker checker = factory.getSerialNumberChecker();
        
        dependencyErrors = checkDependencies(ce);
        if (dependencyErrors.size() > 0) {
            setTemplatePath("/WEB-INF/pages", "depends.jsp");
            return "depends";
        }
                
        // if the owner name is over 30 characters then issue an error
        
        if (cl.getOwner().length() > 30){
            addMessage(Message.ERROR, getText("license.error.owner"));
            return "error";
        }
        
        DatasourceConnectionFromXmlFile dsConnection = null;
        
        try
        {
            //first we check if now we are using the embedded database...
            if (isEmbeddedDatabaseSelected()){
                addMessage(Message.ERROR, getText("license.change.error.embedded.db"));
                throw new Exception(getText("license.change.error.embedded.db"));
            }
        
        
            // open a database connection for the license warden, which stores the licenses

            DatasourceInformation dsInfo = null;
            try
            {
                dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
            }
            catch (IOException e)
            {
                addMessage(Message.ERROR, getText("license.save.error")+": "+e.getMessage());
                throw new Exception(e);
            }
            
            dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
            
            try
            {
                // Opening the connection up front reports a database failure before any serial
                // checks; the returned connection is not kept here.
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
                // The decoded value is discarded; the call only proves the serial decodes, so a
                // malformed serial is reported as a format error rather than as an unknown
                // license.
                checker.serialDecode(serialNum);
        
            } catch (SerialNumException e){
                addMessage(Message.ERROR, getText("license.save.error")+": "+getText("license.save.error.serial.format")+" "+e.getMessage());
                throw new SerialNumException("Invalid Serial Number Format "+cl.getSerialNum());
            }
        
            // check against plugins classes and do all the checks...
            try {
                // checkSerialNumber throws DLFException only for an expired license, so it maps to
                // the expired message; a serial no plugin accepts comes back as null instead.
                licElement = checkSerialNumber(licenseWarden);
            } catch (DLFException e) {
                addMessage(Message.ERROR, getText("license.save.error")+": "+getText("license.save.error.expired"));
                throw new Exception("License has expired "+cl.getSerialNum());            
            }
            
            if (licElement == null) {
                addMessage(Message.ERROR, getText("license.save.error")+": "+getText("license.save.error.serial")+" "+cl.getSerialNum());
                throw new Exception("Invalid serial number "+cl.getSerialNum());
            }
            
            // insertLicenseElement reports failure by returning false, which is turned into an
            // exception so it takes the common error path.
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

        // Validation runs after a successful insert; failed validation shows the failure message
        // but the result is still "success", and the list is only refreshed when validation
        // passes.
        validationErrors = cl.validateConfiguration(ce);
        if (validationErrors.size()>0){
            addMessage(Message.ERROR, getText("license.save.failure"));
        } else{
            addMessage(Message.NOTICE, getText("license.save.success"));
            
            
            // show the list 
            cl.setLoaded(false);
            // Read again after clearing the loaded flag, the same way prepare fills the list.
            licenseElements = cl.getPluginLicenses();
            
            setLicenseElements(licenseElements);
        }
        return "success";
    }
    
    /**
     * Tries the raw serial from the model against each EnhancedPluginConfigurationElement in list
     * order, using a DLF factory built from that plugin's valid DLFs; plain
     * PluginConfigurationElements are skipped. The first plugin whose check succeeds becomes the
     * target and ends the loop. If none succeeds, a DLFException with code 4 is thrown when any
     * plugin reported code 4, otherwise null is returned: plugin A failing with code 4 and B with
     * another error give the exception, B alone gives null.
     */
    private LicenseElement checkSerialNumber(JdbcLicenseWarden licenseWarden) throws DLFException {
            
        LicensingFactory factory = LicensingFactory.getInstance();
        ILicenseChecker licenseChecker = factory.getLicenseChecker();
        
        boolean licenceValid = false;
        boolean serverLicense = false;
        long errorCode = 0;
        String pluginName = null;
        LicenseAttributes licAttr = null;
        

        for (PluginConfigurationElement plugin : cl.getPluginList()) {
            
            
            if (plugin instanceof EnhancedPluginConfigurationElement) {
                
                EnhancedPluginConfigurationElement p = (EnhancedPluginConfigurationElement)plugin;
                try{
                    IDLFFactory iFactory = factory.getDlfFactory(p.getValidDLFs());
                    licAttr = licenseChecker.checkSerial(cl.getSerialNum(), iFactory);
                    licenceValid = true;
                    pluginName = plugin.getPluginName();
                    break;
                } catch (DLFException e) {
                    // error code 4 means the license has expired
                    if (e.getErrorCode() == 4L) {
                        // Only code 4 is remembered, and later plugins failing with other codes do
                        // not clear it.
                        errorCode = 4L;
                        log.error("License has expired for: "+cl.getSerialNum());
                    }
                    continue;
                } catch (Exception e){
                    // Any other exception from building the factory or checking the serial is
                    // swallowed so the next plugin is tried.
                    continue;
                }
            }
        }
        
        
        if (!licenceValid){
            if (errorCode == 4L){
                throw new DLFException("Expired license", 4L);
            }
            return null;
        }
        
        // When we get to this point the serial is valid for a plugin, so we
        // build the license element with its properties.
        LicenseHelper licenseHelper = new LicenseHelper(licenseWarden, VSOPathConstants.getInstallPath());
        // Properties come from the attributes returned by the successful check, with the helper
        // built on the same warden and the install path.
        Properties licProps = licenseHelper.getProperties(licAttr);
        
        
        LicenseElement licElement = new LicenseElement();
        
        licElement.setLicenseString(cl.getSerialNum());
        licElement.setOwner(cl.getOwner());
        
        // a server license targets the server, otherwise the matching plugin
        if (serverLicense) {
            licElement.setPluginTarget("vCO server");
        } else {
            licElement.setPluginTarget(pluginName);
        }
        licElement.setProperties(licProps);
        
        // Called after the serial, owner, target and properties are set on the element it
        // receives.
        LicenseHelper.generateDescription(licElement);
        
        return licElement;
    }
    
    /**
     * Removes the license at rowIndex from a list freshly read from getPluginLicenses, so the
     * index refers to that list's order. A removal failure adds an error message but the result is
     * still SUCCESS.
     */
    public String remove() throws Exception {
        log.debug("Executing LicenseRemoveAction");
        
        if (isEmbeddedDatabaseSelected()){
            addMessage(Message.ERROR, getText("license.remove.error.embedded.db"));
            return "error";
        }
        
        if (rowIndex>=0) {
            
            licenseElements = cl.getPluginLicenses();
            LicenseElement licenseElement = licenseElements.get(rowIndex);
            
            try
            {
                cl.removeSelectedLicense(licenseElement);
                addMessage(Message.NOTICE, getText("license.remove.success"));
                cl.setLoaded(false);
                licenseElements = cl.getPluginLicenses();
                setLicenseElements(licenseElements);
                
            } catch (Exception ex) {
                addMessage(Message.ERROR, getText("license.remove.fail") + ex.getMessage());
            }
            
            
        }
        
        return SUCCESS;
    }


    /**
     * Returns the Config_License instance prepare fetched from the configuration entry, so form
     * input lands directly on the shared model.
     */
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


    public List<LicenseElement> getLicenseElements()
    {
        return licenseElements;
    }


    public void setLicenseElements(List<LicenseElement> licenseElements)
    {
        this.licenseElements = licenseElements;
    }

    
    public List<ConfigurationEntry> getDependencyErrors()
    {
        return dependencyErrors;
    }

    /**
     * Accepts a Vector although the field is a List, so only Vector values can be bound through
     * this setter.
     */
    public void setDependencyErrors(Vector<ConfigurationEntry> dependencyErrors)
    {
        this.dependencyErrors = dependencyErrors;
    }
    
    public int getRowIndex()
    {
        return rowIndex;
    }

    public void setRowIndex(int index)
    {
        this.rowIndex = index;
    }      
        
}
