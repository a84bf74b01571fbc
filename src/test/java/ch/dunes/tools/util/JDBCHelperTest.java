package ch.dunes.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SQL script runner of the command-line tools, against an in-memory database. */
public class JDBCHelperTest {

    private final StringWriter output = new StringWriter();
    private JDBCHelper helper;

    @Before
    public void connect() throws Exception {
        // Empty input; the tests hand scripts in as a stream or by replacing in.
        helper = new JDBCHelper(new StringReader(""), new PrintWriter(output, true));
        // A random database name gives each test its own in-memory database.
        helper.connect(JDBCHelper.JDBC_DRIVER_HSQLDB, "jdbc:hsqldb:mem:" + UUID.randomUUID(), "SA", "");
    }

    @After
    public void close() {
        helper.close();
    }

    @Test
    public void scriptRunsEachStatementSkippingComments() throws Exception {
        // The ';' inside 'a;b' must not split the statement. The doubled quote must read back as
        // it's. The trailing blank lines must run nothing.
        String script = "/* tables */\ncreate table item (id int, name varchar(20));\n"
                + "// one line comment\ninsert into item values (1, 'a;b');\n"
                + "insert into item values (2, 'it''s');\n\n  ";
        helper.evaluateScriptFile(new ByteArrayInputStream(script.getBytes("UTF-8")));
        assertEquals("a;b|it's|", names());
        // Auto-commit is off after the script. names() shares this connection, so it sees the rows
        // anyway.
        assertFalse(helper.getConnection().getAutoCommit());
    }

    @Test
    public void commentWithAStarIsSkippedAndTheLastStatementNeedsNoSemicolon() throws Exception {
        // The '*' inside the block comment must not end it. The last statement runs without a
        // closing ';'.
        String script = "/* items: id * name */\ncreate table item (id int, name varchar(20));\n"
                + "insert into item values (1, 'a')";
        helper.evaluateScriptFile(new ByteArrayInputStream(script.getBytes("UTF-8")));
        assertEquals("a|", names());
    }

    @Test
    public void includedScriptRunsAndSqlErrorStopsTheScript() throws Exception {
        // in the working folder: the script reader drops every '/' that starts no comment
        File include = Files.createTempFile(new File("").getAbsoluteFile().toPath(), "items", ".sql").toFile();
        include.deleteOnExit();
        Files.write(include.toPath(), "insert into item values (1, 'x');".getBytes("UTF-8"));
        // The "@" line runs the included file by its name in the working folder.
        helper.in = new StringReader("create table item (id int, name varchar(20));\n@" + include.getName()
                + ";\nselect nothing from item;\ninsert into item values (2, 'y');");
        try {
            helper.evaluateSQL();
            fail("a bad statement was ignored");
        } catch (SQLException e) {
            // The bad select stops the script: the include's row 'x' is there, and the later 'y'
            // is never inserted.
            assertTrue(output.toString(), output.toString().contains("SQL Error running query ('select nothing from item')"));
        }
        assertEquals("x|", names());
    }

    @Test
    public void missingIncludeAndMissingConnectionAreRefused() throws Exception {
        try {
            helper.evaluateScriptFile("/nonexistent/script.sql");
            fail("a missing script was run");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("does not exist"));
        }
        try {
            // The helper was never connected, so evaluateSQL refuses before running anything.
            new JDBCHelper(new StringReader("select 1;"), new PrintWriter(output)).evaluateSQL();
            fail("a script ran without connection");
        } catch (IOException e) {
            assertEquals("Not connected", e.getMessage());
        }
    }

    /**
     * Names in id order, each followed by '|', for example "a;b|it's|".
     */
    private String names() throws SQLException {
        ResultSet rows = helper.getConnection().createStatement().executeQuery("select name from item order by id");
        StringBuilder names = new StringBuilder();
        while (rows.next()) {
            names.append(rows.getString(1)).append('|');
        }
        return names.toString();
    }

    @Test
    public void divisionInAScriptKeepsItsSlash() throws Exception {
        // 8/2 must reach the database whole and store 4.
        JDBCHelper helper = new JDBCHelper(new StringReader("create table d (v int);\ninsert into d values (8/2);"),
                new PrintWriter(new StringWriter()));
        helper.connect(JDBCHelper.JDBC_DRIVER_HSQLDB, "jdbc:hsqldb:mem:division", "SA", "");
        helper.evaluateSQL();
        ResultSet rows = helper.getConnection().createStatement().executeQuery("select v from d");
        rows.next();
        assertEquals(4, rows.getInt(1));
    }
}
