package com.vmware.o11n.model.license.jdbc;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;

/**
 * Keeps the licenses in the VMO_LicenseItem table, through the connection of a datasource.
 */
public class JdbcLicenseWarden implements DBLicenseWarden {

    private static final Logger log = LoggerFactory.getLogger(JdbcLicenseWarden.class);

    private static final String SQL_SELECT = "select id, licensetarget, licenseowner, licensestring, licensedescription"
            + " from vmo_licenseitem";

    private static final String SQL_SELECT_FOR_TARGET = SQL_SELECT + " where licensetarget = ?";

    /**
     * '<> ?' is never true for a null target column, so rows without a target need the explicit is
     * null test.
     */
    private static final String SQL_SELECT_NOT_FOR_TARGET = SQL_SELECT
            + " where licensetarget is null or licensetarget <> ?";

    private static final String SQL_INSERT = "insert into vmo_licenseitem"
            + " (id, licensetarget, licenseowner, licensestring, licensedescription) values (?, ?, ?, ?, ?)";

    private static final String SQL_DELETE_BY_ID = "delete from vmo_licenseitem where id = ?";

    private static final String SQL_DELETE_BY_LICENSE = "delete from vmo_licenseitem"
            + " where licensestring = ? and licensetarget = ?";

    /**
     * All instances share this; SecureRandom is safe for concurrent use.
     */
    private static final SecureRandom random = new SecureRandom();

    private final DatasourceConnectionFromXmlFile datasourceConnection;

    public JdbcLicenseWarden(DatasourceConnectionFromXmlFile datasourceConnection) {
        this.datasourceConnection = datasourceConnection;
    }

    public Collection<LicenseElement> getAllLicenseElements() {
        return query(SQL_SELECT, null);
    }

    @Override
    public Collection<LicenseElement> getLicenseElementsForTarget(String target) {
        return query(SQL_SELECT_FOR_TARGET, target);
    }

    public Collection<LicenseElement> getLicenseElementsNotForTarget(String target) {
        return query(SQL_SELECT_NOT_FOR_TARGET, target);
    }

    @Override
    public boolean insertLicenseElement(LicenseElement element) {
        // A caller-given id is kept; an id is generated only when it is null.
        String id = element.getId() != null ? element.getId() : newId();
        PreparedStatement statement = null;
        try {
            statement = getConnection().prepareStatement(SQL_INSERT);
            statement.setString(1, id);
            statement.setString(2, element.getPluginTarget());
            statement.setString(3, element.getOwner());
            statement.setString(4, element.getLicenseString());
            statement.setString(5, element.getLicenseDescription());
            statement.executeUpdate();
            commitIfNeeded();
            // The id is written back only after the commit, so a failed insert leaves the
            // element's id as it was.
            element.setId(id);
            return true;
        } catch (SQLException e) {
            log.error("Cannot store license for " + element.getPluginTarget() + ": " + e.getMessage(), e);
            // Write failures are logged and reported as false, whereas read failures in query
            // throw IllegalStateException.
            return false;
        } finally {
            closeQuietly(statement);
        }
    }

    /**
     * Deletes the license by its id, or by serial number and target when it has none.
     *
     * @return true when a row was deleted
     */
    public boolean deleteLicenseElement(LicenseElement element) {
        PreparedStatement statement = null;
        try {
            // With no id, the match is on serial number and target. A null target matches no row
            // under '=', so the method returns false.
            if (element.getId() != null) {
                statement = getConnection().prepareStatement(SQL_DELETE_BY_ID);
                statement.setString(1, element.getId());
            } else {
                statement = getConnection().prepareStatement(SQL_DELETE_BY_LICENSE);
                statement.setString(1, element.getLicenseString());
                statement.setString(2, element.getPluginTarget());
            }
            int count = statement.executeUpdate();
            commitIfNeeded();
            return count > 0;
        } catch (SQLException e) {
            log.error("Cannot delete license for " + element.getPluginTarget() + ": " + e.getMessage(), e);
            return false;
        } finally {
            closeQuietly(statement);
        }
    }

    private Collection<LicenseElement> query(String sql, String target) {
        Collection<LicenseElement> result = new ArrayList<LicenseElement>();
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = getConnection().prepareStatement(sql);
            // A null target binds nothing, which suits SQL_SELECT, the only statement without a
            // placeholder.
            if (target != null) {
                statement.setString(1, target);
            }
            rs = statement.executeQuery();
            while (rs.next()) {
                LicenseElement element = new LicenseElement();
                // These indexes follow the column order of SQL_SELECT, so changing one means
                // changing the other.
                element.setId(rs.getString(1));
                element.setPluginTarget(rs.getString(2));
                element.setOwner(rs.getString(3));
                element.setLicenseString(rs.getString(4));
                element.setLicenseDescription(rs.getString(5));
                result.add(element);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read licenses: " + e.getMessage(), e);
        } finally {
            // Close failures are only traced, so they never replace the result or an exception
            // already thrown.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    log.trace(e.getMessage(), e);
                }
            }
            closeQuietly(statement);
        }
        return result;
    }

    private Connection getConnection() throws SQLException {
        try {
            return datasourceConnection.getConnection();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            // Non-SQL failures of the datasource are wrapped so callers handle a single exception
            // type.
            throw new SQLException("No database connection: " + e.getMessage(), e);
        }
    }

    private void commitIfNeeded() throws SQLException {
        Connection connection = getConnection();
        // This commits only when auto-commit is off; otherwise the statement is already committed.
        if (!connection.getAutoCommit()) {
            connection.commit();
        }
    }

    private static void closeQuietly(PreparedStatement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                log.trace(e.getMessage(), e);
            }
        }
    }

    /**
     * 25 characters: the current time in milliseconds on 14 digits and 11 random hex digits.
     */
    private static String newId() {
        // For example, a 13-digit time gets one leading zero to reach 14 digits, and then 11 hex
        // digits make 25. A 15-digit time would leave room for only 10.
        StringBuilder id = new StringBuilder(String.format("%014d", System.currentTimeMillis()));
        while (id.length() < 25) {
            // nextInt(16) returns 0 to 15, so each step adds exactly one lowercase hex digit.
            id.append(Integer.toHexString(random.nextInt(16)));
        }
        return id.toString();
    }
}
