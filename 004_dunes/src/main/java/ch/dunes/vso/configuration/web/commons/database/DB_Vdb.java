package ch.dunes.vso.configuration.web.commons.database;

import ch.dunes.util.jdbc.VDBDriver;
import ch.dunes.vso.db.GenericDBInstaller;
import ch.dunes.vso.db.VDBSQLInstaller;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database settings for vDB, where only the DSN and credentials can be configured; host and port
 * are fixed.
 */
public class DB_Vdb extends DB_Generic
{

    protected Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The name of the database instance.
     */
    private String tfDatabase;

    /**
     * Value of data source name to be used VCenter.
     */
    private String dsn;

    /**
     * Default constructor.
     */
    public DB_Vdb()
    {

    }

    /**
     * @param isMain
     *     flag if it is the main database tab that should be instantiated
     */
    public DB_Vdb(final boolean isMain)
    {
        super(isMain);
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#initialize(boolean)
     */
    @Override
    protected void initialize(final boolean isMain)
    {
        super.initialize(isMain);
        // vDB has no instance name, so it starts as an empty string.
        setInstanceName("");
    }

    /*
     * Accepts connection URLs starting with jdbc:vdb.
     */
    public boolean canManagerUrl(final String connectionUrl)
    {
        // Unlike VDBDriver.isVDBURL, this check is case-sensitive, rejects bare DSNs and throws on
        // null.
        return connectionUrl.startsWith("jdbc:vdb");
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#getJdbcDriverClassName()
     */
    public String getJdbcDriverClassName()
    {
        return VDBDriver.class.getName();
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#getConnectionUrl()
     */
    public String getConnectionUrl()
    {
        // If no DSN has been set yet, this gives "jdbc:vdb:null".
        return "jdbc:vdb:" + dsn;
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#getDatabaseName()
     */
    public String getDatabaseName()
    {
        return "vDB";
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#getDatabaseTitle()
     */
    public String getDatabaseTitle()
    {
        return "vdb";
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#getDatabaseWebsite()
     */
    public String getDatabaseWebsite()
    {
        return "http://www.vmware.com";
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#createDatabaseInstaller()
     */
    public GenericDBInstaller createDatabaseInstaller()
    {
        // Built from the current DSN, not from the connection URL.
        return new VDBSQLInstaller(getDsn(), getUsername(), getPassword());
    }

    /**
     * @param instanceName the name of the database instance
     */
    public void setInstanceName(final String instanceName)
    {
        tfDatabase = instanceName;
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#getInstanceName()
     */
    public String getInstanceName()
    {
        return tfDatabase;
    }

    /**
     * Return DSN
     *
     * @return a string
     */
    public String getDsn()
    {
        return dsn;
    }

    /**
     * Set DSN
     *
     * @param dsn the data source name
     */
    public void setDsn(final String dsn)
    {
        this.dsn = dsn;
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#getHost()
     */
    public String getHost()
    {
        return "localhost";
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#getPort()
     */
    public String getPort()
    {
        // Fixed value returned for the port; setPort refuses changes.
        return "7";
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#getConnectionUrlPrefix()
     */
    protected String getConnectionUrlPrefix()
    {
        return "jdbc:vdb:";
    }

    /**
     * @throws IllegalStateException
     *     always, this method shouldn't be called as the host is not configurable for vDB
     */
    public void setHost(final String host)
    {
        throw new IllegalStateException("this shouldn't be called");
    }

    /**
     * @throws IllegalStateException
     *     always, this method shouldn't be called as the port is not configurable for vDB
     */
    public void setPort(final String port)
    {
        throw new IllegalStateException("this shouldn't be called");
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#setConnectionUrl(java.lang.String)
     */
    public void setConnectionUrl(final String connectionUrl)
    {
        // Only the DSN is kept from the URL; for example "jdbc:vdb:vcdb;x=1" stores "vcdb", so
        // getConnectionUrl then returns "jdbc:vdb:vcdb" without the parameters.
        setDsn(VDBDriver.extractDSNFromConnectionURL(connectionUrl));
    }

    /*
     *
     * @see DB_Generic#getConnectionBody()
     */
    protected String getConnectionBody()
    {
        // vDB URLs have no body apart from the DSN, so both body accessors throw.
        throw new UnsupportedOperationException("Not applicable!!!");
    }

    /*
     * (non-Javadoc)
     *
     * @see DB_Generic#setConnectionBody()
     */
    protected void setConnectionBody(final String connectionBody) throws ParseException
    {
        throw new UnsupportedOperationException("Not applicable!!!");
    }
}
