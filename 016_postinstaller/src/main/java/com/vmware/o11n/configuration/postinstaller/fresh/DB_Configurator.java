package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the post-installer steps that set up the server database.
 */
public abstract class DB_Configurator {

    private static final Logger log = LoggerFactory.getLogger(DB_Configurator.class);

    /** Prefix of the server's tables. */
    private static final String TABLE_PREFIX = "VMO_";

    /**
     * Drops every server table (name starting with "VMO_") of the database the server is set up
     * with. Tables referenced by others are dropped in a later round, once those are gone.
     */
    protected static void dropOrchestratorSchema() throws IOException {
        // Reads the saved datasource settings, so callers must save the new settings first, as the
        // subclasses do.
        DatasourceInformation dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
        DatasourceConnectionFromXmlFile dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
        try {
            Connection con = dsConnection.getConnection();
            List<String> tables = listServerTables(con.getMetaData());
            // Each round tries every table left; a table whose drop fails, for instance because
            // another table still refers to it, is tried again next round. The loop ends when all
            // are gone or a round drops none, so it cannot spin forever.
            boolean progress = true;
            while (!tables.isEmpty() && progress) {
                progress = false;
                for (Iterator<String> it = tables.iterator(); it.hasNext();) {
                    String table = it.next();
                    Statement st = con.createStatement();
                    try {
                        st.executeUpdate("drop table " + table);
                        // With auto-commit off, each drop is committed or rolled back on its own,
                        // so a failed drop does not undo earlier ones and the next statement
                        // starts in a new transaction.
                        if (!con.getAutoCommit()) {
                            con.commit();
                        }
                        // Removing through the iterator lets the list shrink while it is walked.
                        it.remove();
                        progress = true;
                    } catch (SQLException e) {
                        if (!con.getAutoCommit()) {
                            con.rollback();
                        }
                        log.debug("Table " + table + " not dropped yet: " + e.getMessage());
                    } finally {
                        st.close();
                    }
                }
            }
            // Reached when a whole round dropped nothing; the tables left are named in the
            // message.
            if (!tables.isEmpty()) {
                throw new IOException("Unable to drop the server tables " + tables);
            }
        } catch (IOException e) {
            // An IOException passes through as it is; any other exception is wrapped so callers
            // see one checked type.
            throw e;
        } catch (Exception e) {
            throw new IOException("Unable to drop the server schema: " + e.getMessage(), e);
        } finally {
            // The connection is closed on every path, failures included.
            dsConnection.close();
        }
    }

    private static List<String> listServerTables(DatabaseMetaData metaData) throws SQLException {
        List<String> tables = new ArrayList<String>();
        // "%" matches every name in every catalog and schema; only plain tables are listed.
        ResultSet rs = metaData.getTables(null, null, "%", new String[] {"TABLE"});
        try {
            while (rs.next()) {
                String name = rs.getString("TABLE_NAME");
                // Compared in upper case because databases report names in different case, e.g.
                // "vmo_task". No matching table gives an empty list and nothing is dropped.
                if (name != null && name.toUpperCase().startsWith(TABLE_PREFIX)) {
                    tables.add(name);
                }
            }
        } finally {
            rs.close();
        }
        return tables;
    }
}
