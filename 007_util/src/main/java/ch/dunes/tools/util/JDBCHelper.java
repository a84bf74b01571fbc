package ch.dunes.tools.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCHelper {
  public static final String JDBC_DRIVER_MCKOI = "com.mckoi.JDBCDriver";
  public static final String JDBC_DRIVER_ORACLE = "oracle.jdbc.OracleDriver";
  public static final String JDBC_DRIVER_SQLSERVER = "net.sourceforge.jtds.jdbc.Driver";
  public static final String JDBC_DRIVER_VDB = "ch.dunes.util.jdbc.VDBDriver";
  public static final String JDBC_DRIVER_MYSQL = "com.mysql.jdbc.Driver";
  public static final String JDBC_DRIVER_ONEDB = "in.co.daffodil.db.rmi.RmiDaffodilDBDriver";
  public static final String JDBC_DRIVER_POSTGRESQL = "org.postgresql.Driver";
  public static final String JDBC_DRIVER_HSQLDB = "org.hsqldb.jdbc.JDBCDriver";

  /** The JDBC 'desc' command. */
  private String DESC_KEYWORD = "desc";

  /** The JDBC 'describe' command. */
  private String DESCRIBE_KEYWORD = "describe";

  /** The java.sql.Connection object in use by the utility. */
  private Connection connection = null;

  /** The name of the JDBC Driver class. */
  private String jdbcDriverClass = null;

  /** The auto-commit state of the connection before it was changed by this utility. */
  private boolean isAutoCommit;

  /**
   * A <code>Reader</code> object that allows a sequence of characters
   * to be read from an input source.
   */
  public Reader in;

  /**
   * A print writer that sends output directly to a character based
   * output stream (such as the terminal).
   */
  public PrintWriter out;

  /**
   * Creates a new <code>JDBCHelper</code> object, using the given
   * input and output streams.
   *
   * @param input A <code>Reader</code> object that allows a sequence
   *        of characters to be read from an input source.
   * @param output A print writer that sends output directly to a character
   *        based output stream (such as the terminal).
   */
  public JDBCHelper(Reader input, PrintWriter output) {
    in = input;
    out = output;
  }

  /**
   * Creates a new <code>JDBCHelper</code> object, using the system
   * input and outpur streams.
   */
  public JDBCHelper() {
    in = new InputStreamReader(System.in);
    // The console writer is buffered and not auto-flushing, so printed error messages appear only
    // once out is flushed.
    out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)));
  }

  /**
   * Returns the Java <code>Connection</code> object being used by the
   * utility to perform JDBC-based operations.
   *
   * @return The Java <code>Connection</code> object being used by the
   *         utility to perform JDBC-based operations.
   */
  public Connection getConnection() {
    return connection;
  }

  /**
   * Sets the Java <code>Connection</code> object being used by the
   * utility to perform JDBC-based operations.
   *
   * @param aConnection The Java <code>Connection</code> object to be used
   *        by the utility.
   */
  public void setConnection(Connection aConnection) {
    connection = aConnection;
  }

  /**
   * Returns the name of the JDBC driver.
   *
   * @return The name of the JDBC driver.
   */
  public String getJDBCDriverClass() {
    return jdbcDriverClass;
  }

  /**
   * Sets the name of the JDBC driver
   *
   * @param value The name of the JDBC driver.
   */
  public void setJDBCDriverClass(String value) {
    jdbcDriverClass = value;
  }

  /**
   * Opens a connection with the underlying JDBC driver. This method
   * will build a connection to the supplied database context.
   *
   * @param driver The database JDBC driver class to be used to
   *        perform the JDBC-based transactions.
   * @param url The url of the database server URL to open as a context.
   * @param user The user name of the account to open the connection
   *        under.
   * @param password The password of the account to open the connection
   *        under.
   */
  public void connect(String driver, String url, String user, String password)
    throws Exception {

    try {
      jdbcDriverClass = driver;

      // Load the transport
      Class.forName(driver).newInstance();

      // Get the connection
      connection = DriverManager.getConnection(url, user, password);

      // We set auto-commit to false for the connection.
      isAutoCommit = connection.getAutoCommit();
      // The original auto-commit state is kept so close can restore it. No commit is issued by
      // this class, so the statements run here stay in a transaction until the connection's own
      // handling ends it.
      connection.setAutoCommit(false);

    } catch (ClassNotFoundException ex) {
      throw ex;
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Closes the connection with the underlying JDBC driver, after restoring
   * the auto-commit state the connection had when it was opened.
   */
  public void close() {
    // Calling close before connect or setConnection does nothing.
    if (connection == null) {
      return;
    }

    // Errors while restoring auto-commit or closing are ignored, so close never throws. If the
    // restore fails, close is not attempted either.
    try {
      // Restore the original auto-commit state.
      connection.setAutoCommit(isAutoCommit);
      // Close the connection.
      connection.close();
    } catch (Exception ex) {
      // Just ignore the exception...
    }
  }

  /**
   * Indicates whether a character input is one of the white space
   * characters.
   *
   * @param ch The character input to be tested.
   *
   * @return <CODE>true</CODE> if the char input is one of the white space
   *         characters, <CODE>false</CODE> otherwise.
   */
  private boolean isSeparator(int ch) {
    // Only space, newline, carriage return and tab count as whitespace. Other control characters
    // count as query text.
    if (ch == ' ' | ch == '\n' | ch == '\r' | ch == '\t') {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Fetches and returns the next query from the input stream.
   *
   * @return The next query from the input stream.
   *
   * @exception IOException if there's an IO error fetching the command.
   */
  private String nextQuery()
    throws IOException {

    StringBuffer query = new StringBuffer();

    // Get the first input character.
    int ch = in.read();

    // Set the 'break on separator' flag.
    boolean breakOnSeperator = false;

    // Loop around until we reach the end of the input or we contruct
    // a query following a break on separator.
    while (ch != -1) {
      if (ch == '/') {
        // We support comments...
        ch = skipComments(query);
        if (ch == -1) {
          break;
        }
      }

      // The flag turns on with the first character that is not whitespace and then stays on. It is
      // the only thing that tells real text apart from trailing whitespace at the end of input.
      if (breakOnSeperator == true) {
        // Break on separator...
        breakOnSeperator = true;
      } else if (this.isSeparator(ch) == false) {
        // Turn the break on separator flag on if this is not a separator.
        breakOnSeperator = true;
      }

      // Append the character to the query...
      query.append((char) ch);

      // If we encounter a qoute then we've hit a string constant,
      // continue adding the string constant until we reach the
      // end of it.
      if (ch == '\'') {
        query.append(readString());
      } else if (ch == ';') {
        // The end of the query...
        return new String(query);
      }

      // Fetch the next character.
      ch = in.read();
    }

    // Input that holds only whitespace or comments after the last ';' yields null, which ends the
    // evaluateSQL loop.
    if (breakOnSeperator == false) {
      // We've reached the end of the input without finding a proper
      // query.
      return null;
    }

    // We've found a proper query and completed the loop.
    return new String(query);
  }

  /**
   * Sweeps along the stream reader looking for a character sequence
   * inside a normal (') quote block. This method expects that a ' has
   * already been read from the input stream.
   *
   * @return The sequence of characters inside the quotes, including the
   *         ending quote.
   *
   */
  private String readString()
    throws IOException {

    int ch = 0;
    StringBuffer stringTxt = new StringBuffer();

    // Loop around until we reach another quote or the end of the input...
    while (ch != '\'') {
      ch = in.read();
      if (ch == -1) {
        break;
      }
      stringTxt.append((char) ch);
    }

    return stringTxt.toString();
  }

  /**
   * Evaluates the SQL transactions in the text stream. This will read the
   * input stream and correctly determine the end of each statement. It will
   * then check for special keywords such as DESCRIBE or '\@' and produce the
   * correct output.
   *
   * @exception IOException if there was a connection error.
   * @exception SQLException if a SQL error occured when running
   *            an SQL query.
   */
  public void evaluateSQL()
    throws IOException, SQLException {

    // Check connection status
    if (connection == null) {
      throw new IOException("Not connected");
    }

    // Fetch the first command...
    String query = nextQuery();
    String command = null;

    // Loop around reading commands...
    while (query != null) {
      // Remove the last character on the command ...
      try {
        // A query from nextQuery normally ends with its ';', which is dropped here. For "select 1
        // ;" the command is "select 1".
        command = (query.endsWith(";") ? query.substring(0, query.length() - 1) : query).trim();

        // 'describe' must be tested before 'desc', because "desc" is a prefix of it. Both tests
        // are case sensitive.
        if (command.startsWith(DESCRIBE_KEYWORD) == true) {
          // Evaluate DESC command
          evaluateDescCommand(command);
        } else if (command.startsWith(DESC_KEYWORD) == true) {
          // Evaluate DESC command
          evaluateDescCommand(command);
        } else if (command.startsWith("@") == true) {
          // "@name" runs the named file as a nested script through the same reader swap, so
          // includes can nest.
          String fileName = command.substring(1);
          evaluateScriptFile(fileName);
        } else {
          // Otherwise evaluate the SQL statement
          this.evalSQLCommand(command);
        }
      } catch (SQLException ex) {
        // On SQL error output the message to the screen, then
        // rethrow the exception.
        out.println("SQL Error running query ('" + command + "')\n" +
          "Error: " + ex.getMessage());

        // The message is printed first, and rethrowing stops every query left in this script and
        // in any script that included it.
        throw ex;
      }

      // Fetch the next command ...
      query = nextQuery();
    }
  }

  /**
   * Allows an external SQL script file to be included/appended to the end of
   * a script file. This will attempt to open the given file name and
   * interprete it as a SQL script file.
   *
   * @param fileName The filename to evaluate as a SQL external script.
   *
   * @exception IOException if there was a connection error.
   * @exception SQLException if a SQL error occured when running an SQL query.
   * @exception FileNotFoundException if the given resource can't be opened.
   */
  public void evaluateScriptFile(String fileName)
    throws IOException, SQLException {

    // Check to see if the external file exists...
    File file = new File(fileName);
    // This check gives a named error before FileReader is opened.
    if (file.exists() == false) {
      throw new IOException("\nFile '" + fileName + "' does not exist.\n");
    }

    // OK, read from the file...
    FileReader fileReader = new FileReader(fileName);

    // Swap the input stream for the input stream of the file.
    Reader swapIn = in;
    in = fileReader;

    try {
      // Evaluate the SQL
      evaluateSQL();
    } finally {
      // Swap back out...
      in = swapIn;
      fileReader.close();
    }
  }

  /**
   * Allows an external SQL script to be included/appended to the end of
   * a script file. This will interprete the given stream as a SQL script.
   *
   * @param stream The input stream of bytes that contains the ASCII
   *        file bytes.
   *
   * @exception IOException if there was a connection error.
   * @exception SQLException if a SQL error occured when running an SQL query.
   */
  public void evaluateScriptFile(InputStream stream)
    throws IOException, SQLException {

    // Swap the input stream for the input stream of the file.
    Reader swapIn = in;
    in = new InputStreamReader(stream);

    try {
      // Evaluate the SQL
      evaluateSQL();
    } finally {
      // Swap back out...
      in = swapIn;
    }
  }

  /**
   * Executes a SQL command. For the MckoiDB driver the command is run as a
   * query with a trailing ';'. For the SQL Server, VDB, MySQL, OneDB,
   * PostgreSQL and HSQLDB drivers, commands other than SELECT and DESC are
   * run as updates.
   * Any other command is run as a query. The returned result set, if any,
   * has already been closed.
   *
   * @param command The SQL transaction command to be evaluated.
   *
   * @exception SQLException if a SQL error occured when running an SQL query.
   */
  public ResultSet evalSQLCommand(String command)
    throws SQLException {

    Statement statement = null;
    ResultSet result_set = null;

    // Try and create and execute a new transaction.
    try {
      // Create statement ...
      statement = connection.createStatement();

      // The driver class must be set, through connect or setJDBCDriverClass, before any command
      // runs. The Mckoi branch adds back the ';' that evaluateSQL removed.
      if (jdbcDriverClass.equals(this.JDBC_DRIVER_MCKOI) == true) {
        // Execute ...
        result_set = statement.executeQuery(command + ";");
      } else if (jdbcDriverClass.equals(this.JDBC_DRIVER_SQLSERVER) == true ||
        jdbcDriverClass.equals(this.JDBC_DRIVER_VDB) == true ||
        jdbcDriverClass.equals(this.JDBC_DRIVER_MYSQL) == true ||
        jdbcDriverClass.equals(this.JDBC_DRIVER_ONEDB) == true ||
        jdbcDriverClass.equals(this.JDBC_DRIVER_POSTGRESQL) == true ||
        jdbcDriverClass.equals(this.JDBC_DRIVER_HSQLDB) == true) {
        // Execute ...
        String upperCommand = command.toUpperCase().trim();
        if (upperCommand.startsWith("SELECT") || upperCommand.startsWith("DESC")) {
          result_set = statement.executeQuery(command);
        } else {
          statement.executeUpdate(command);
        } // if SELECT..
      } else {
        // Execute the query returning the query result.
        result_set = statement.executeQuery(command);
      } // if JDBC..

      // Return the result set object.
      return result_set;
    } catch (SQLException ex) {
      throw ex;
    } finally {
      // The result set is closed here before the caller receives it. The returned object is
      // therefore only useful for telling whether a query ran.
      try {
        if (result_set != null) {
          result_set.close();
        }
        if (statement != null) {
          statement.close();
        }
      } catch (SQLException ex) {
        // Just ignore this exception...
      }
    }
  }

  /**
   * Evaluates a SQL describe command. For example, if the command is
   * 'desc mytable', then a statement describing the schema of mytable
   * is run against the database.
   *
   * @param command The describe command to be evaluated.
   *
   * @exception SQLException if a SQL error occured when running an
   *            SQL query.
   */
  private void evaluateDescCommand(String command)
    throws SQLException {

    // First of all, whether this query is preceeded with 'desc' or 'describe',
    // we work out the table name, then build the describe statement that
    // fits the driver in use.
    String tableName = null;
    if (command.startsWith(DESCRIBE_KEYWORD) == true) {
      // It's 'describe' so work out after that part
      tableName = command.substring(command.indexOf(DESCRIBE_KEYWORD) +
        DESCRIBE_KEYWORD.length()).trim();
    } else if (command.startsWith(DESC_KEYWORD) == true) {
      // If it's 'desc' then work it out after that part.
      tableName = command.substring(command.indexOf(DESC_KEYWORD) +
        DESC_KEYWORD.length()).trim();
    } else {
      // This branch runs only if called with a command that starts with neither keyword, and then
      // the command runs as plain SQL.
      this.evalSQLCommand(command);
      return;
    }

    String query = null;

    // Evaluate a MckoiDB describe command...
    if (jdbcDriverClass.equals(this.JDBC_DRIVER_MCKOI) == true) {
      query = "describe " + tableName + ";";
    } else if (jdbcDriverClass.equals(this.JDBC_DRIVER_ORACLE) == true) {
      // Oracle stores unquoted names in upper case, so the name is upper-cased. Each single quote
      // is doubled to keep the literal intact, so o'x becomes 'O''X'.
      query = "SELECT column_name, nullable, data_type " +
        "FROM user_tab_columns WHERE table_name = '" +
        tableName.toUpperCase().replace("'", "''") +
        "'";
    } else {
      // For the other drivers the desc or describe text is sent unchanged, so the database has to
      // understand it.
      query = command;
    }

    this.evalSQLCommand(query);
  }

  /**
   * Skips a block of comments in the input stream. This will accept a comment
   * type where // means ignore everything until the end of the line, and
   * /* means ignore everything until the closing star and slash.
   *
   * @return The next non comment character.
   *
   * @exception IOException if there's an IO error reading from the input
   *            stream.
   */
  private int skipComments(StringBuffer query)
    throws IOException {

    // Get the char
    int ch = in.read();

    // After a '/', only a following '*' or '/' starts a comment. Otherwise the '/' is kept in the
    // query and the character after it is returned.
    if (ch == '*') {
      // We have encountered /*, therefore skip everything to the
      // closing star and slash
      do {

        // We have reached the end of file character.
        if (ch == -1) {
          return ch;
        }

        ch = 'a'; // Set to some random character

        // Move to the maked character (*)
        while (ch != -1 && ch != '*') {
          ch = in.read();
        }

        // Skip the '*' characters
        while (ch == '*') {
          ch = in.read();
        }

      } while (ch != '/');

      // Skip the '/'
      return in.read();
    } else if (ch == '/') {
      // We have encountered // therefore, move to the next
      // end of line and return that.
      while (ch != -1 && ch != '\n') {
        // The newline that ends a line comment is returned, not skipped, so the query gets a
        // separator where the comment was.
        ch = in.read();
      }

      // We have the end of line.
      return ch;
    } else {
      // Return the characted we just typed to the client function.
      query.append('/');
      return ch;
    }
  }
}
