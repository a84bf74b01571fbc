/*
 * Configuration element for troubleshooting whose ConfigurationElement lifecycle methods do
 * nothing or return fixed values; its work is in three remote actions. remoteAction rebuilds a
 * TablesMaintenanceHandler from the current datasource before running a workflow or task
 * maintenance call. remoteCleanServer wipes the temporary directories only when the server version
 * cannot be looked up. remoteForceReinstallPluginLibrary deletes the plugin installed-version
 * file. Messages returned to the caller come from the Configuration resource bundle.
 */
package ch.dunes.vso.configuration.web.commons.troubleshooting;

import ch.dunes.log.IgnoredException;
import ch.dunes.tools.TablesMaintenanceHandler;
import ch.dunes.util.Localizator;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_TroubleShooting implements ConfigurationElement
{
    private static Logger log = LoggerFactory.getLogger(Config_TroubleShooting.class);
    

    /**
     * Null until a loadConfiguration overload runs; each call replaces it with a handler for the
     * given datasource.
     */
    private TablesMaintenanceHandler tableMaint;
    
    static Localizator _local = new Localizator(Config_TroubleShooting.class.getClassLoader(), "ch/dunes/vso/configuration/web/commons/resources/Configuration");
    
        
    public void loadConfiguration() throws IOException
    {
	DatasourceInformation dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
	loadConfiguration(dsInfo);
    }
    

    
    public void loadConfiguration(DatasourceInformation dsInfo) throws IOException
    {
	tableMaint = new TablesMaintenanceHandler(dsInfo.getDriver(), dsInfo.getUrl(), dsInfo.getUser() ,dsInfo.getPassword());
	
    }
 
    
    
    public void applyConfiguration()
    {
	;
	
    }

    /**
     * Reloads the datasource first so the handler matches the current settings. An unrecognized
     * action runs nothing and returns false; otherwise the handler's own result is returned.
     */
    public boolean remoteAction(String actionToPerform) throws IOException
    {
	loadConfiguration();
	
	boolean error = false;
	
	if (actionToPerform.equals("cancel"))
	{
	    error = tableMaint.cancelPendingWorkflows();
	}
	else if(actionToPerform.equals("remove"))
	{
	    error = tableMaint.removeWorkflowExecutions();
	}
	else if (actionToPerform.equals("suspend"))
	{
	    error = tableMaint.suspendAllTasks();	    
	}
	
	return error;
	
    }
    
    public String remoteCleanServer()
    {
	try 
	{
	    // a reachable server must not have its temporary directories wiped
	    ConfigurationUtils.lookupServerVersion();
	    return _local.getResourceString("SERVER_IS_RUNNING");
	} 
	catch (Exception e) 
	{
	    // Any failure of the version lookup is taken to mean the server is not running, so
	    // cleaning proceeds.
	    IgnoredException.ignore(e);	    
	}
	    
	

	
	// Paths that each cleaner could not delete are pooled here. The method returns null when the
	// list stays empty, otherwise a message listing them.
	List<File> notDeleted = new ArrayList<File>();
	String[] toDelete = ConfigurationUtils.getTemporaryDirectories();
	
	for (String path: toDelete)
	{
	    DirectoryCleaner cleaner = new DirectoryCleaner(new File(path));
	    notDeleted.addAll(cleaner.clean());
	}
	
	if (notDeleted.size() > 0)
	{
	    StringBuffer buffer = new StringBuffer(_local.getResourceString("CANNOT_DELETE_FILES") + "\n");	    
	    for (File f: notDeleted)
	    {
		// Entries that still exist as regular files are tagged FILE and everything else DIR. One
		// leftover file x gives the bundle message, a newline, then "FILE : x".
		if (f.isFile())
		{
		    buffer.append("FILE : " + f.getAbsolutePath() + "\n");
		}
		else
		{
		    buffer.append("DIR :" + f.getAbsolutePath() + "\n");
		}
	    }
	    
	    return buffer.toString();
	}
	else
	{
	    return null;
	}
    }
    
    
    public String remoteForceReinstallPluginLibrary()
    {
	String error = null;
	String file = ConfigurationUtils.getPluginInstalledVersionFile();
	
	File toDelete = new File(file);
	// Success is judged by whether the file still exists after delete, not by delete's return
	// value. A file that was already missing also yields null.
	if (toDelete.exists())
	{
	    toDelete.delete();
	    if (toDelete.exists())
	    {
		error = _local.getResourceString("UNABLE_TO_DELETE_VERSION_FILE");
	    }
	}

	return error;
	    
    }
    
    public Properties saveConfiguration(Properties prop)
    {
	return prop;
    }

    
    @Override
    public void initialize(ConfigurationEntry entry)
    {
	;
	
    }

    public java.awt.Component getConfigurationComponent()
    {
	return null;
    }



    @Override
    public void saveToStream(OutputStream outStream)
    {
	;
	
    }



    @Override
    public void loadFromStream(InputStream inStream)
    {
	;
	
    }



    /**
     * Returns a new empty list, so validation reports no problems for this element.
     */
    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry entry)
    {
	return new ArrayList<ValidationElement>();
    }



    @Override
    public boolean saveState()
    {
	return true;
    }



    public void revertState()
    {
	;
	
    }



    public void didSelectElement()
    {
	;
	
    }



    public void didDeselectElement()
    {
	;
	
    }



    @Override
    public void willStartValidation()
    {
	;
	
    }



    public void didEndValidation()
    {
	;
	
    }



    public java.awt.Component getAccessoryComponent()
    {
	return null;
    }



    public TablesMaintenanceHandler getTableMaint()
    {
	return tableMaint;
    }



    @Override
    public boolean getEnabled()
    {	
	return true;
    }
}
