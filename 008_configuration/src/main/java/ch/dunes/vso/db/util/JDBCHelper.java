package ch.dunes.vso.db.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs SQL scripts over a JDBC connection. A statement that fails does not stop the script: its
 * error is kept (see {@link #getErrors()}) and the next statement is run.
 */
public class JDBCHelper {

    private static final Logger log = LoggerFactory.getLogger(JDBCHelper.class);

    private Connection connection;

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

        public String getStatement() {
            return statement;
        }

        public SQLException getCause() {
            return cause;
        }

        @Override
        public String toString() {
            return "Error running [" + statement + "]: " + (cause != null ? cause.getMessage() : "");
        }
    }

    public JDBCHelper() {
        super();
    }

    /**
     * Opens a connection with the named driver.
     */
    public void connect(String driver, String url, String user, String password) throws Exception {
        Class.forName(driver);
        connection = DriverManager.getConnection(url, user, password);
    }

    /**
     * Opens a connection from the data source.
     */
    public void connect(DataSource dataSource, String user, String password) throws Exception {
        connection = user != null ? dataSource.getConnection(user, password) : dataSource.getConnection();
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Closes the connection if it is still open.
     */
    public void close() {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            log.debug("Unable to close connection: " + e.getMessage());
        }
    }

    /**
     * Runs every statement of the script (statements end with ';'; "--" and block comments are
     * skipped). Failing statements are kept as errors.
     */
    public void evaluateScriptFile(InputStream stream) throws IOException, SQLException {
        if (connection == null) {
            throw new IOException("Not connected");
        }
        if (stream == null) {
            throw new IOException("No script to run");
        }
        Reader in = new InputStreamReader(stream, "UTF-8");
        try {
            for (String statement : splitStatements(in)) {
                Statement st = connection.createStatement();
                try {
                    st.execute(statement);
                } catch (SQLException e) {
                    errors.add(new ErrorInfo(statement, e));
                } finally {
                    st.close();
                }
            }
        } finally {
            in.close();
        }
    }

    static List<String> splitStatements(Reader in) throws IOException {
        List<String> result = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        int ch = in.read();
        while (ch != -1) {
            if (ch == '\'') {
                current.append((char) ch);
                ch = in.read();
                while (ch != -1) {
                    current.append((char) ch);
                    if (ch == '\'') {
                        break;
                    }
                    ch = in.read();
                }
            } else if (ch == '-') {
                int next = in.read();
                if (next == '-') {
                    while (ch != -1 && ch != '\n') {
                        ch = in.read();
                    }
                    current.append('\n');
                } else {
                    current.append('-');
                    ch = next;
                    continue;
                }
            } else if (ch == '/') {
                int next = in.read();
                if (next == '*') {
                    int previous = 0;
                    ch = in.read();
                    while (ch != -1 && !(previous == '*' && ch == '/')) {
                        previous = ch;
                        ch = in.read();
                    }
                    current.append(' ');
                } else {
                    current.append('/');
                    ch = next;
                    continue;
                }
            } else if (ch == ';') {
                addStatement(result, current);
                current.setLength(0);
            } else {
                current.append((char) ch);
            }
            if (ch == -1) {
                break;
            }
            ch = in.read();
        }
        addStatement(result, current);
        return result;
    }

    private static void addStatement(List<String> result, StringBuilder statement) {
        String text = statement.toString().trim();
        if (text.length() > 0) {
            result.add(text);
        }
    }

    /**
     * The errors of the scripts run since the last {@link #flushErrors()}.
     */
    public List<ErrorInfo> getErrors() {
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
        if (connection == null || connection.isClosed()) {
            return;
        }
        String product = connection.getMetaData().getDatabaseProductName();
        if (product != null && product.toUpperCase().contains("HSQL")) {
            Statement st = connection.createStatement();
            try {
                st.execute("CHECKPOINT");
            } finally {
                st.close();
            }
        }
    }
}
