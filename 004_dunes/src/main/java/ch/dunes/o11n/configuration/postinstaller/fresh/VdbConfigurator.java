/*
 * Performs the same fresh vDB setup as the property-based configurator, taking the user name,
 * password and JDBC URL as arguments. It saves them as the datasource under the vDB driver class,
 * drops the Orchestrator schema and installs the tables.
 */
package ch.dunes.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.util.jdbc.VDBDriver;
import ch.dunes.vso.configuration.web.commons.database.DB_Vdb;
import ch.dunes.vso.db.VDBSQLInstaller;

import com.vmware.o11n.configuration.db.DbConfigurator;
import com.vmware.o11n.configuration.postinstaller.cli.CommandException;

import java.io.IOException;

public class VdbConfigurator extends DbConfigurator
{
   public void configure(final String username, final String password, final String jdbcUrl) throws IOException
   {

      try
      {
         final DB_Vdb vdb = new DB_Vdb();

         final DatasourceInformation dsInfo = new DatasourceInformation(vdb.getJdbcDriverClassName(),
                                                                        jdbcUrl,
                                                                        username,
                                                                        password
                                                                       );
         DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, null);

         // A null jdbcUrl yields a null DSN here.
         final String dsn = VDBDriver.extractDSNFromConnectionURL(jdbcUrl);
         dropOrchestratorSchema();

         final VDBSQLInstaller inst =
               new VDBSQLInstaller(dsn, username, password);

         inst.installDB();
         return;
      }
      catch (final Exception e)
      {
         // Any failure, checked or unchecked, is wrapped in a CommandException rather than logged
         // and turned into a false result.
         throw new CommandException(e);
      }
   }

}
