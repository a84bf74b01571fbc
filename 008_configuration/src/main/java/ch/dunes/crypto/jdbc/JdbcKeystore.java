package ch.dunes.crypto.jdbc;

import ch.dunes.crypto.KeyStoreDatasource;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps the server key store in the VMO_Keystore table of the server database (one row), the
 * same row the server itself uses.
 */
public class JdbcKeystore implements KeyStoreDatasource {

    private static final String KEYSTORE_ID = "keystore-id";
    private static final String KEYSTORE_NAME = "Dunes";

    private final DatasourceConnectionFromXmlFile datasource;

    public JdbcKeystore(DatasourceConnectionFromXmlFile datasource) {
        this.datasource = datasource;
    }

    /**
     * Any failure to get a connection, checked or not, comes back as IOException, so callers
     * handle one exception type.
     */
    private Connection connection() throws IOException {
        try {
            return datasource.getConnection();
        } catch (Exception e) {
            throw new IOException("Unable to connect to the database: " + e.getMessage(), e);
        }
    }

    /**
     * A database that cannot be reached or queried counts as having no key store. This method
     * never throws for those errors.
     */
    @Override
    public boolean keyStoreExists() {
        try {
            Connection con = connection();
            try {
                PreparedStatement st = con.prepareStatement("select count(*) from VMO_Keystore");
                try {
                    ResultSet rs = st.executeQuery();
                    try {
                        return rs.next() && rs.getLong(1) > 0;
                    } finally {
                        rs.close();
                    }
                } finally {
                    st.close();
                }
            } finally {
                con.close();
            }
        } catch (IOException e) {
            return false;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns the content of the first row by id, or null when the table is empty. Any further
     * rows are ignored.
     */
    @Override
    public byte[] loadKeyStore() throws IOException {
        try {
            Connection con = connection();
            try {
                PreparedStatement st = con.prepareStatement("select content from VMO_Keystore order by id");
                try {
                    ResultSet rs = st.executeQuery();
                    try {
                        return rs.next() ? rs.getBytes(1) : null;
                    } finally {
                        rs.close();
                    }
                } finally {
                    st.close();
                }
            } finally {
                con.close();
            }
        } catch (SQLException e) {
            throw new IOException("Unable to read the key store: " + e.getMessage(), e);
        }
    }

    /**
     * Overwrites the first row by id, or inserts a row when the table is empty. Other rows are
     * never changed.
     */
    @Override
    public void saveKeyStore(byte[] data) throws IOException {
        try {
            Connection con = connection();
            // Set only after the commit, so the finally block rolls back on any failure before
            // that point.
            boolean done = false;
            try {
                String id = null;
                PreparedStatement select = con.prepareStatement("select id from VMO_Keystore order by id");
                try {
                    ResultSet rs = select.executeQuery();
                    try {
                        if (rs.next()) {
                            id = rs.getString(1);
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    select.close();
                }
                PreparedStatement st;
                if (id != null) {
                    st = con.prepareStatement("update VMO_Keystore set content = ? where id = ?");
                    st.setBytes(1, data);
                    st.setString(2, id);
                } else {
                    st = con.prepareStatement("insert into VMO_Keystore (id, name, content) values (?, ?, ?)");
                    // A row inserted into an empty table always gets this fixed id and name.
                    st.setString(1, KEYSTORE_ID);
                    st.setString(2, KEYSTORE_NAME);
                    st.setBytes(3, data);
                }
                try {
                    st.executeUpdate();
                } finally {
                    st.close();
                }
                // With auto-commit on, the update is already stored. Commit is needed only when
                // the data source hands out connections without it.
                if (!con.getAutoCommit()) {
                    con.commit();
                }
                done = true;
            } finally {
                try {
                    if (!done && !con.getAutoCommit()) {
                        con.rollback();
                    }
                } finally {
                    con.close();
                }
            }
        } catch (SQLException e) {
            throw new IOException("Unable to save the key store: " + e.getMessage(), e);
        }
    }
}
