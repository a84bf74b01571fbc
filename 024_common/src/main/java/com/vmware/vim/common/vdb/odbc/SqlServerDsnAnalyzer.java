/*
 * Builds a SQL Server JDBC URL from the DSN's Database, Server and Trusted_Connection registry
 * values. It normalizes local-machine aliases and "host,port" syntax into the host:port form the
 * URL expects.
 */
package com.vmware.vim.common.vdb.odbc;

public class SqlServerDsnAnalyzer extends DsnAnalyzer {
    public SqlServerDsnAnalyzer(String dsn) {
        super(dsn);
    }

    @Override
    public String getDbType() {
        return "mssql";
    }

    @Override
    protected void analyze() {
        String db = getDsnRegKey("Database");
        String server = getDsnRegKey("Server");
        String trusted = getDsnRegKey("Trusted_Connection");

        // With no Server value, the DSN name itself is used as the host.
        if (server == null || server.length() == 0) {
            server = getDsn();
        } else if (server.equals(".") || server.equalsIgnoreCase("(local)")) {
            server = "localhost";
        } else {
            // Check for inst name
            int slashpos = server.indexOf('\\');
            if (slashpos >= 0) {
                String host = server.substring(0, slashpos);
                String instance = server.substring(slashpos);
                if (host.equals(".") || host.equalsIgnoreCase("(local)")) {
                    server = "localhost" + instance;
                }
            }

            // hostport
            int commapos = server.indexOf(',');
            if (commapos > 0) {
                String host = server.substring(0, commapos);
                String port = server.substring(commapos + 1);
                server = host + ":" + port;
            }
        }


        setDriverClass("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        String dbQual = "";
        // databaseName is added only for a non-empty Database value.
        if (db != null && db.length() > 0) {
            dbQual = ";databaseName=" + db;
        }

        String url = "jdbc:sqlserver://" + server + dbQual;
        // integratedSecurity is added only when Trusted_Connection equals "yes", ignoring case.
        if (trusted != null && trusted.equalsIgnoreCase("yes")) {
            url += ";integratedSecurity=true";
        }
        setUrl(url);
    }
}
