package ch.dunes.util.jdbc;

import java.sql.Connection;

/**
 * Implemented by drivers that open their connections themselves instead of through the
 * {@link java.sql.DriverManager} (see {@link DatasourceConnectionFromXmlFile#connect()}).
 */
public interface DatasourceConnectionFactory {

    /**
     * Opens a connection with the factory's own datasource settings.
     */
    Connection newConnection() throws Exception;

    /**
     * Opens a connection with the given datasource settings.
     */
    Connection newConnection(DatasourceInformation datasourceInformation) throws Exception;
}
