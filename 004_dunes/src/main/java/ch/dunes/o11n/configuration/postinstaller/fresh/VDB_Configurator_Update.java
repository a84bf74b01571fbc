/*
 * Upgrades the tables of an existing installation. It reads the datasource record saved earlier,
 * for example by the fresh vDB configurator. It compares the driver class name with four known
 * constants to pick one of five installer types, then calls updateDB. Unlike the fresh path,
 * nothing is saved and no schema is dropped. IOException and DatabaseException are logged and
 * reported as false.
 */
package ch.dunes.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.util.jdbc.VDBDriver;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.GenericDBInstaller;
import ch.dunes.vso.db.HSQLDBInstaller;
import ch.dunes.vso.db.OracleInstaller;
import ch.dunes.vso.db.PostgreSQLInstaller;
import ch.dunes.vso.db.SQLServerInstaller;
import ch.dunes.vso.db.VDBSQLInstaller;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.configuration.postinstaller.PostInstallerMain;
import com.vmware.o11n.configuration.postinstaller.fresh.DB_Configurator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates the database tables of the currently configured datasource, choosing the installer by its driver class.
 */
public class VDB_Configurator_Update extends DB_Configurator implements C_PostInstaller, I_Configurator
{

   private static Logger log = org.slf4j.LoggerFactory.getLogger ( PostInstallerMain.class );

   /**
    * Updates the database tables of the saved datasource.
    *
    * @param prop the post-installer properties
    * @return true if successful
    */
   public boolean configure(final I_Properties prop)
   {
      try
      {

         // The driver, URL, user and password all come from this saved record; the prop argument
         // is never read.
         final DatasourceInformation dsInfo = DatasourceConnectionUtil.getDatasourceInformation();

         final String clazz = dsInfo.getDriver();

         GenericDBInstaller inst = null;

         // The constants are the receivers of equals, so a null driver class matches none of them
         // and falls through to the vDB branch.
         if (ConfigurationUtils.DBHSQLDBDriverClassName.equals(clazz))
         {
            inst = new HSQLDBInstaller(dsInfo.getUrl(), dsInfo.getUser(), dsInfo.getPassword());
         }
         else if (ConfigurationUtils.DBPostgresqlDriverClassName.equals(clazz))
         {
            inst = new PostgreSQLInstaller(dsInfo.getUrl(), dsInfo.getUser(), dsInfo.getPassword());
         }
         else if (ConfigurationUtils.DBOracleDriverClassName.equals(clazz))
         {
            inst = new OracleInstaller(dsInfo.getUrl(), dsInfo.getUser(), dsInfo.getPassword());
         }
         else if (ConfigurationUtils.DBSQLServerDriverClassName.equals(clazz))
         {
            inst = new SQLServerInstaller(dsInfo.getUrl(), dsInfo.getUser(), dsInfo.getPassword());
         }
         else
         {
            // Any other driver class, including the vDB driver, lands here. Only this installer
            // gets the DSN instead of the full URL, so "jdbc:vdb:VCDB" becomes "VCDB".
            final String dsn = VDBDriver.extractDSNFromConnectionURL(dsInfo.getUrl());
            inst = new VDBSQLInstaller(dsn, dsInfo.getUser(), dsInfo.getPassword());
         }

         inst.updateDB();

         return true;
      }
      catch (final IOException e)
      {
         e.printStackTrace();
         log.error(e.getMessage(), e);
      }
      catch (final DatabaseException e)
      {
         e.printStackTrace();
         log.error(e.getMessage(), e);
      }
      return false;
   }
}
