package ch.dunes.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repairs the server's workflow tables directly in the database, for use while the server is
 * stopped: cancels unfinished workflow runs, removes all workflow runs or suspends all tasks. Each
 * operation runs in one transaction and returns true when it failed.
 */
public class TablesMaintenanceHandler {

    private static final Logger log = LoggerFactory.getLogger(TablesMaintenanceHandler.class);

    /** Task state of a suspended task. */
    private static final int TASK_STATE_SUSPENDED = 4;
    private static final int TASK_STATE_PENDING = 1;
    private static final int TASK_STATE_RUNNING = 2;

    private final String driver;
    private final String url;
    private final String user;
    private final String password;

    public TablesMaintenanceHandler(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Marks the workflow runs that are running or waiting as canceled.
     *
     * @return true on error
     */
    public boolean cancelPendingWorkflows() {
        // Both tables are updated in one transaction (see run), so either both change or neither
        // does.
        return run(new Work() {
            @Override
            public void execute(Connection con) throws SQLException {
                // One timestamp is used for all rows, so every run canceled here gets the same end
                // date.
                Timestamp now = new Timestamp(System.currentTimeMillis());
                for (String table : new String[] {"VMO_WorkflowToken", "VMO_SubWorkflowToken"}) {
                    PreparedStatement st = con.prepareStatement("update " + table
                            + " set globalState = ?, endDate = ? where globalState in (?, ?, ?)");
                    try {
                        st.setString(1, "canceled");
                        st.setTimestamp(2, now);
                        st.setString(3, "running");
                        st.setString(4, "waiting");
                        st.setString(5, "waiting-signal");
                        log.info(st.executeUpdate() + " workflow run(s) canceled in " + table);
                    } finally {
                        st.close();
                    }
                }
            }
        });
    }

    /**
     * Deletes every workflow run with its content and its pending user interactions.
     *
     * @return true on error
     */
    public boolean removeWorkflowExecutions() {
        return run(new Work() {
            @Override
            public void execute(Connection con) throws SQLException {
                // Each Content table is emptied before the table it is named after, and inputs
                // before tokens. Keep this order if rows refer to rows of later tables.
                String[] tables = {"VMO_WorkflowInputContent", "VMO_WorkflowInput", "VMO_SubWorkflowTokenContent",
                        "VMO_SubWorkflowToken", "VMO_WorkflowTokenContent", "VMO_WorkflowToken"};
                for (String table : tables) {
                    PreparedStatement st = con.prepareStatement("delete from " + table);
                    try {
                        log.info(st.executeUpdate() + " row(s) removed from " + table);
                    } finally {
                        st.close();
                    }
                }
            }
        });
    }

    /**
     * Suspends every pending or running scheduled task.
     *
     * @return true on error
     */
    public boolean suspendAllTasks() {
        return run(new Work() {
            @Override
            public void execute(Connection con) throws SQLException {
                PreparedStatement st = con.prepareStatement("update VMO_Task set taskState = ? where taskState in (?, ?)");
                try {
                    st.setInt(1, TASK_STATE_SUSPENDED);
                    st.setInt(2, TASK_STATE_PENDING);
                    st.setInt(3, TASK_STATE_RUNNING);
                    log.info(st.executeUpdate() + " task(s) suspended");
                } finally {
                    st.close();
                }
            }
        });
    }

    /**
     * One unit of work. run supplies the connection and handles commit, rollback and close.
     */
    private interface Work {
        void execute(Connection con) throws SQLException;
    }

    /**
     * Returns false on success and true on any failure, including a missing driver class. Failures
     * are logged, not thrown.
     */
    private boolean run(Work work) {
        Connection con = null;
        try {
            // Loads the driver class so DriverManager can find drivers that register themselves
            // when loaded.
            Class.forName(driver);
            con = DriverManager.getConnection(url, user, password);
            // With auto-commit off, every statement of the work belongs to one transaction,
            // committed only when all succeed.
            con.setAutoCommit(false);
            work.execute(con);
            con.commit();
            return false;
        } catch (Exception e) {
            log.error("Database maintenance failed: " + e.getMessage(), e);
            if (con != null) {
                try {
                    // A failed rollback is only logged; the original error still decides the
                    // result.
                    con.rollback();
                } catch (SQLException rollbackError) {
                    log.error("Rollback failed: " + rollbackError.getMessage());
                }
            }
            return true;
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    log.debug("Unable to close connection: " + e.getMessage());
                }
            }
        }
    }
}
