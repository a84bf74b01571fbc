package ch.dunes.vso.db.util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

/**
 * Runs SQL scripts over a JDBC connection, with the connection and the statement reader of
 * {@link ch.dunes.tools.util.JDBCHelper} (statements end with ';', comments are "//" and block
 * comments; the connection is opened with auto-commit off). A statement that fails does not stop
 * the script: its error is kept (see {@link #getErrors()}) and the next statement is run.
 */
public class JDBCHelper extends ch.dunes.tools.util.JDBCHelper {

    /**
     * Errors build up across scripts until flushErrors is called.
     */
    private final List<ErrorInfo> errors = new ArrayList<ErrorInfo>();

    /**
     * A statement of a script that failed, with its error.
     */
    public static class ErrorInfo {

        private final String statement;
        private final SQLException cause;

        public ErrorInfo(String statement, SQLException cause) {
            this.statement = statement;
            this.cause = cause;
        }

        public SQLException getCause() {
            return cause;
        }

        @Override
        public String toString() {
            return "Error running [" + statement + "]: " + (cause != null ? cause.getMessage() : "");
        }
    }

    /**
     * Opens a connection from the data source, with auto-commit off like
     * {@link #connect(String, String, String, String)}.
     */
    public void connect(DataSource dataSource, String user, String password) throws Exception {
        // With a null user, the data source's own credentials are used and the password is
        // ignored.
        setConnection(user != null ? dataSource.getConnection(user, password) : dataSource.getConnection());
        // With auto-commit off, the statements stay uncommitted until the caller commits or rolls
        // back.
        getConnection().setAutoCommit(false);
    }

    /**
     * Runs every statement of the script; failing statements are kept as errors.
     */
    @Override
    public void evaluateScriptFile(InputStream stream) throws IOException, SQLException {
        // A missing script, such as an absent resource, is an error rather than an empty run.
        if (stream == null) {
            throw new IOException("No script to run");
        }
        try {
            super.evaluateScriptFile(stream);
        } finally {
            // The stream is closed here even when the script fails, so callers must not close it
            // again.
            stream.close();
        }
    }

    /**
     * Runs one statement of a script with {@link Statement#execute(String)}, which takes every kind
     * of statement on every driver (a data source connection has no driver name to choose by).
     *
     * @return always null
     */
    @Override
    public ResultSet evalSQLCommand(String command) throws SQLException {
        Statement st = getConnection().createStatement();
        try {
            st.execute(command);
        } catch (SQLException e) {
            // The failure is recorded and swallowed, so the reader goes on with the next
            // statement.
            errors.add(new ErrorInfo(command, e));
        } finally {
            st.close();
        }
        // Any result of a query is dropped when the statement closes.
        return null;
    }

    /**
     * The errors of the scripts run since the last {@link #flushErrors()}.
     */
    public List<ErrorInfo> getErrors() {
        // This returns a copy, so later statements or flushErrors do not change a list already
        // handed out.
        return Collections.unmodifiableList(new ArrayList<ErrorInfo>(errors));
    }

    public void flushErrors() {
        errors.clear();
    }

    /**
     * Writes the data of an embedded HSQLDB database to its files; does nothing for other
     * databases.
     */
    public void checkpointIfNeeded() throws SQLException {
        // With no open connection there is nothing to write, and no error is raised.
        if (getConnection() == null || getConnection().isClosed()) {
            return;
        }
        String product = getConnection().getMetaData().getDatabaseProductName();
        // The product name is matched case-insensitively because the helper may be connected to
        // any database.
        if (product != null && product.toUpperCase().contains("HSQL")) {
            Statement st = getConnection().createStatement();
            try {
                st.execute("CHECKPOINT");
            } finally {
                st.close();
            }
        }
    }
}
