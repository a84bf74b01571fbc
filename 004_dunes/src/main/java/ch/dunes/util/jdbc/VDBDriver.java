package ch.dunes.util.jdbc;

import com.vmware.vim.common.vdb.VdbConfig;
import com.vmware.vim.common.vdb.VdbDataSource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a JDBC driver for VMware vCenter Database. VMware vCenter Database is essentially a wrapper around different
 * database drivers for different databases. It is therefore necessary to pass an additional <code>DSN</code> connection
 * property to the driver that uses the VMware vCenter Database object for connecting to the database specified in the DSN.
 * <p>
 * Therefore, the format of the URL and the connection header is as follows:
 * <p>
 * <blockquote>
 *
 * <pre>
 * jdbc:vdb:DNSNAME
 * </pre>
 *
 * </blockquote>
 */

public class VDBDriver implements Driver, DatasourceConnectionFactory
{
   private static final Logger log = org.slf4j.LoggerFactory.getLogger ( VDBDriver.class );

   private DataSource dataSource = null;

   private DatasourceInformation dsInfo = null;

   private java.util.List<String> dataSourceKey = null;

   /*
    * Register ourselves with the DriverManager
    *
    */
   static
   {
      try
      {
         // Registration happens once, when the class loads; if it fails, a warning is logged and
         // the class stays usable.
         DriverManager.registerDriver(new VDBDriver());
      }
      catch (final Exception e)
      {
         log.warn("Unable to register vDB driver: " + e.getMessage(), e);
      }
   }

   /*
    * Creates the vDB data source for the URL and credentials and opens a connection from it. A failure is thrown as an
    * SQLException.
    *
    * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
    */
   public Connection connect(final String url, final Properties props) throws SQLException
   {
      if (! isVDBURL(url))
      {
         // connect throws for a foreign URL; callers that probe drivers should check acceptsURL
         // first.
         throw new SQLException("Invalid URL");
      }

      try
      {
         final String user = props.getProperty("user");
         final String password = props.getProperty("password");

         // The data source is built from the URL and credentials, and is rebuilt when a later call
         // passes a different URL or different credentials.
         final java.util.List<String> key = java.util.Arrays.asList(url, user, password);
         if (dataSource == null || ! key.equals(dataSourceKey))
         {
            final Properties vdbConnProp = new Properties();

            if (user != null)
            {
               vdbConnProp.setProperty("username", user);
            }
            if (password != null)
            {
               vdbConnProp.setProperty("password", password);
            }

            vdbConnProp.setProperty("dsn", extractDSNFromConnectionURL(url));

            dataSource = new VdbDataSource(new VdbConfig("vcdb", vdbConnProp));
            dataSourceKey = key;
         }

         // The explicit credentials overload is used only when both are present; otherwise the
         // data source falls back to its configured ones.
         if (user != null && password != null)
         {
            return dataSource.getConnection(user, password);
         }
         else
         {
            return dataSource.getConnection();
         }
      }
      catch (final Exception e)
      {
         log.error(e.getMessage(), e);
         // Any connection failure is logged and passed on to the caller as an SQLException.
         if (e instanceof SQLException)
         {
            throw (SQLException) e;
         }
         throw new SQLException(e.getMessage(), e);
      }
   }

   /**
    * Checks whether the given URL is a vDB URL.
    *
    * @param connectionUrl the URL to check
    * @return true if the URL is accepted by this driver
    */
   public boolean acceptsURL(final String connectionUrl) throws SQLException
   {
      return isVDBURL(connectionUrl);
   }

   /**
    * @see java.sql.Driver#getPropertyInfo(String, Properties)
    */

   public DriverPropertyInfo[] getPropertyInfo(final String url, Properties props) throws SQLException
   {
      if (props == null)
      {
         props = new Properties();
      }

      // Only HOST has a fixed default; user and password echo whatever was passed in, and may be
      // null.
      final DriverPropertyInfo hostProp = new DriverPropertyInfo("HOST", "localhost");

      hostProp.required = true;
      hostProp.description = "Hostname";

      final DriverPropertyInfo userProp = new DriverPropertyInfo("user", props.getProperty("user"));

      userProp.required = true;
      userProp.description = "Username to authenticate as";

      final DriverPropertyInfo passwordProp = new DriverPropertyInfo("password", props.getProperty("password"));

      passwordProp.required = true;
      passwordProp.description = "Password to use for authentication";

      final DriverPropertyInfo autoReconnect = new DriverPropertyInfo("autoReconnect", "false");

      autoReconnect.required = false;
      autoReconnect.choices = new String[]{"true", "false"};
      autoReconnect.description = "Should the driver try to re-establish bad connections?";

      final DriverPropertyInfo[] dpi = new DriverPropertyInfo[]{hostProp, userProp, passwordProp, autoReconnect};

      return dpi;
   }

   public int getMajorVersion()
   {
      return 5;
   }

   public int getMinorVersion()
   {
      return 1;
   }

   public boolean jdbcCompliant()
   {
      return true;
   }

   /**
    * Takes in a URL using the vdb connection protocol and returns the DSN part: the text after the last ':' and
    * before the first following ';'.
    *
    * @param connectionURL the connection URL
    * @return the DSN, or null if the URL is null
    */
   public static String extractDSNFromConnectionURL(final String connectionURL)
   {
      if (connectionURL == null)
      {
         return null;
      }

      // Take last 'concrete' DSN
      int start = connectionURL.lastIndexOf(":");

      // With no ':', the whole string is taken as the DSN.
      if (start == - 1)
      {
         return connectionURL;
      }

      // lastIndexOf keeps only the last segment, so "jdbc:vdb:a:b;p" gives "b".
      final String connectionURLWithoutProtocol = connectionURL.substring(start + 1);
      start = 0;

      int end = connectionURLWithoutProtocol.indexOf(";");

      if (end == - 1)
      {
         return connectionURLWithoutProtocol;
      }

      final String connectionURLWithoutParameters = connectionURLWithoutProtocol.substring(start, end);

      return connectionURLWithoutParameters;
   }

   /**
    * Returns true if the given URL is a VDB URL, as indicated by it being empty (to allow substitution of defaults), not
    * contain ':' (same substitution), or starting with jdbc:vdb.
    *
    * @param url the URL to check
    * @return true if the URL is a vDB URL
    */
   public static boolean isVDBURL(final String url)
   {
      if (url == null)
      {
         return false;
      }

      // A string with no ':', including an empty one, counts as a bare DSN and is accepted.
      if ((url.indexOf(":") == - 1))
      {
         return true;
      }

      // The prefix check ignores case, so "JDBC:VDB:x" is accepted.
      return url.toLowerCase().startsWith("jdbc:vdb");
   }

   /**
    * Not supported by this driver.
    *
    * @throws SQLFeatureNotSupportedException always
    */
   public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException();
   }

   public java.sql.Connection newConnection() throws Exception
   {
      // The datasource settings of the installation, read on first use.
      if (dsInfo == null)
      {
         dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
      }
      return newConnection(dsInfo);
   }

   public java.sql.Connection newConnection(final DatasourceInformation ds) throws Exception
   {
      final java.util.Properties props = new java.util.Properties();
      props.setProperty("dsn", VDBDriver.extractDSNFromConnectionURL(ds.getUrl()));

      final String user = ds.getUser();
      final String password = ds.getPassword();

      if (user != null)
      {
         props.setProperty("username", ds.getUser());
      }

      if (password != null)
      {
         props.setProperty("password", ds.getPassword());
      }

      // Unlike connect, each call builds a new data source, so no state is shared between calls.
      final javax.sql.DataSource dataSource = new VdbDataSource(new com.vmware.vim.common.vdb.VdbConfig("vcdb", props));

      // Do the actual DB connection stuff
      final Connection res;
      if (user != null && password != null)
      {
         res = dataSource.getConnection(user, password);
      }
      else
      {
         res = dataSource.getConnection();
      }
      // Every connection is returned with autocommit on.
      res.setAutoCommit(true);
      return res;
   }

}
