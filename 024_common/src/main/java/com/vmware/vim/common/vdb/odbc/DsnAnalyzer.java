/*
 * Base for the per-database analyzers that turn a Windows ODBC system DSN into a JDBC driver class
 * and URL. The static analyze reads the DSN's driver type and driver DLL from HKLM, picks a
 * subclass by the DLL's file-name suffix, and runs that subclass's analyze, which may call setUrl
 * and setDriverClass. Until a URL is set, the getters fall back to the JDBC-ODBC bridge driver and
 * a jdbc:odbc:<dsn> URL.
 */
package com.vmware.vim.common.vdb.odbc;

import com.vmware.vim.common.vdb.VdbException;
import com.vmware.vim.jwinauth.WinUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class for inferring the target JDBC URL from a system DSN.
 */
public abstract class DsnAnalyzer {
    private static Log _log = LogFactory.getLog(DsnAnalyzer.class);

    // Instance fields
    private String _dsn;
    /**
     * Registry path of the DSN's own key, for example "SOFTWARE\ODBC\ODBC.INI\MyDsn" for the DSN
     * "MyDsn".
     */
    private String _dsnKey;
    private String _url;
    private String _bridgeUrl;
    private String _driverClass;

    private static final String _bridgeDriverClass = "sun.jdbc.odbc.JdbcOdbcDriver";
    private static final String _dsnKeyPrefix = "SOFTWARE\\ODBC\\ODBC.INI\\";
    private static final String _dsKey = "SOFTWARE\\ODBC\\ODBC.INI\\ODBC Data Sources";

    protected DsnAnalyzer(String dsn) {
        _dsn = dsn;
        _dsnKey = _dsnKeyPrefix + dsn;
        _bridgeUrl = "jdbc:odbc:" + dsn;
    }

    public String getDsn() {
        return _dsn;
    }

    public String getUrl() {
        return _url == null ? _bridgeUrl : _url;
    }

    protected void setUrl(String url) {
        _url = url;
    }

    public String getDriverClass() {
        return _driverClass == null ? _bridgeDriverClass : _driverClass;
    }

    protected void setDriverClass(String driverClass) {
        _driverClass = driverClass;
    }

    /**
     * This checks only the subclass URL, so it stays true when analysis gives up and again after
     * defaultToJdbcOdbc.
     */
    public boolean isUnsupported() {
        return _url == null;
    }

    public abstract String getDbType();

    public static DsnAnalyzer analyze(String dsn) throws VdbException {
        // The driver type is the value named after the DSN under the data-sources key, and the DLL
        // path is the "Driver" value under the DSN's key; both must exist.
        String driverType = getRegKey(_dsKey, dsn);
        String driverDll = getRegKey(_dsnKeyPrefix + dsn, "Driver");
        if (driverDll == null || driverType == null) {
            throw new VdbException("Invalid DSN " + dsn);
        }

        _log.debug("driverType = \"" + driverType + "\", driverDll = \"" +
                   driverDll + "\"");

        // Lowercasing makes the suffix tests case-insensitive, so "...\SQLNCLI10.DLL" selects the
        // SQL Server analyzer.
        String d = driverDll.toLowerCase();
        DsnAnalyzer ret = null;
        if (d.endsWith("sqlncli.dll") || d.endsWith("sqlncli10.dll")) {
            _log.debug("dbtype = mssql");
            ret = new SqlServerDsnAnalyzer(dsn);
        } else if (d.endsWith("sqora32.dll")) {
            _log.debug("dbtype = oracle");
            ret = new OracleDsnAnalyzer(dsn);
        } else if (d.endsWith("db2cli.dll") || d.endsWith("db2clio.dll")) {
            _log.debug("dbtype = db2");
            ret = new Db2DsnAnalyzer(dsn, driverType);
        } else {
            throw new VdbException("Unknown DSN type for " + dsn + ": type = "
                    + driverType + ", driver = " + driverDll);
        }

        // Subclass analysis logs problems rather than throwing, so the returned analyzer may still
        // report isUnsupported.
        ret.analyze();
        _log.debug("url = \"" + ret.getUrl() + "\"");
        return ret;
    }

    /**
     * Clearing both fields makes getUrl and getDriverClass return the bridge values again.
     */
    public void defaultToJdbcOdbc() {
        setDriverClass(null);
        setUrl(null);
    }

    protected abstract void analyze();

    private static String getRegKey(String key, String valueName) {
        String ret = WinUtil.GetHKLMStringRegValue(key, valueName, true);
        if (ret != null) {
            // Surrounding whitespace is removed from registry values before they are compared or
            // parsed.
            ret = ret.trim();
        }
        return ret;
    }

    protected String getDsnRegKey(String valueName) {
        return getRegKey(_dsnKey, valueName);
    }
}
