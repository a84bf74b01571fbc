/*
 * Sets up a fresh vDB database for the post-installer from its properties. The JDBC URL, user name
 * and password are saved as the installation's datasource under the vDB driver class. The
 * Orchestrator schema is then dropped and the tables are installed through the vDB SQL installer.
 * Success or failure reaches the caller as a boolean.
 */
package ch.dunes.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.util.jdbc.VDBDriver;
import ch.dunes.vso.configuration.web.commons.database.DB_Vdb;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.VDBSQLInstaller;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;
import com.vmware.o11n.configuration.postinstaller.PostInstallerMain;
import com.vmware.o11n.configuration.postinstaller.fresh.DB_Configurator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VDB_Configurator extends DB_Configurator implements C_PostInstaller, I_Configurator
{

   /**
    * Logs under the PostInstallerMain logger name rather than under this class's own name.
    */
   private static Logger log = org.slf4j.LoggerFactory.getLogger ( PostInstallerMain.class );

   /**
    * Saves the vDB datasource information, drops the existing Orchestrator schema and installs the database tables.
    *
    * @param prop the properties of the database
    * @return true if successful
    */
   public boolean configure(final I_Properties prop)
   {
      // Only IOException and DatabaseException become a false result; any other exception leaves
      // this method.
      try
      {
         final DB_Vdb vdb = new DB_Vdb();

         // The saved record keeps the full JDBC URL, while the installer below receives only the
         // DSN taken from it.
         final DatasourceInformation dsInfo = new DatasourceInformation(vdb.getJdbcDriverClassName(),
                                                                        prop.getProperty("JDBC_URL"),
                                                                        prop.getProperty("VC_Database_User_Name"),
                                                                        prop.getProperty("DB_USER_P")
                                                                       );
         // Saving comes before the schema drop and the install, so a later failure still leaves
         // this datasource saved.
         DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, null);

         // The DSN is the text after the last ':' and before the next ';', so "jdbc:vdb:VCDB;x=1"
         // gives "VCDB".
         final String dsn = VDBDriver.extractDSNFromConnectionURL(prop.getProperty("JDBC_URL"));
         dropOrchestratorSchema();

         final VDBSQLInstaller inst =
               new VDBSQLInstaller(dsn, prop.getProperty("VC_Database_User_Name"), prop.getProperty("DB_USER_P"));

         inst.installDB();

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
