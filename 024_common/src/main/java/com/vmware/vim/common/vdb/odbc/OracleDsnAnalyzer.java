/*
 * Builds an Oracle thin-driver JDBC URL from the DSN's ServerName registry value, which may take
 * one of three forms. A literal "//host[:port]/name" is kept as is, and "host[:port]/name" gets
 * "//" prepended. Any other value is treated as a TNS alias and resolved through a tnsnames.ora
 * located by findTNSAdmin, with HOST, PORT and SERVICE_NAME or SID extracted from the entry by
 * regular expressions. Each failure logs and returns without setting a URL.
 */
package com.vmware.vim.common.vdb.odbc;

import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.net.jdbc.nl.NLParamParser;
import oracle.net.jdbc.nl.NVPair;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OracleDsnAnalyzer extends DsnAnalyzer {
    private static Log _log = LogFactory.getLog(OracleDsnAnalyzer.class);

    public OracleDsnAnalyzer(String dsn) {
        super(dsn);
    }

    @Override
    public String getDbType() {
        return "oracle";
    }

    /**
     * The host part may hold neither '/' nor ':', and it may be followed by an optional ":digits"
     * and then "/" and anything. So "dbhost:1521/orcl" matches, while "ORCL" has no slash and
     * falls through to TNS alias lookup.
     */
    boolean isHostnameTnsVal(String tnsval) {
        _log.debug("literal Oracle TNS URL = " + tnsval);
        Pattern p = Pattern.compile("([^/:]*)(:([0-9]+))?/(.*)");
        Matcher m = p.matcher(tnsval);
        return m.matches();
    }

    @Override
    protected void analyze() {
        String tnsval = getDsnRegKey("ServerName");
        String url = null;

        if (tnsval == null) {
            _log.error("ServerName not found in registry for Oracle DSN "
                    + getDsn());
            return;
        }
        tnsval = tnsval.trim();

        // A leading "//" must still fit the host, optional port, slash and name shape, or the
        // value is rejected instead of being looked up as an alias.
        if (tnsval.startsWith("//")) {
            _log.debug("literal Oracle TNS URL = " + tnsval);
            Pattern p = Pattern.compile("//([^/:]*)(:([0-9]+))?/(.*)");
            Matcher m = p.matcher(tnsval);
            if (!m.matches()) {
                _log.error("Invalid ServerName found in registry for Oracle DSN "
                                + getDsn() + ": " + tnsval);
                return;
            }

            url = tnsval;
        } else if (isHostnameTnsVal(tnsval)) {
            url = "//" + tnsval;
        } else {
            String driverDll = getDsnRegKey("Driver");
            _log.debug("Oracle TNS name = " + tnsval);
            File tnsFile = findTNSAdmin(driverDll);
            if (tnsFile == null) {
                _log.error("Cannot find tnsadmin.ora from driver DLL " +
                           driverDll + " to resolve " +
                           "ServerName for Oracle DSN " + getDsn() + ": " +
                           tnsval);
                return;
            }
            _log.debug("Oracle TNSadmin file = " + tnsFile);

            String tnsentry = getTNSEntry(tnsFile, getDsn(), tnsval);
            if (tnsentry == null) {
                _log.debug("Unable to find Oracle TNS entry for " + tnsval +
                           " in file: " + tnsFile);
                return;
            }
            _log.debug("Oracle TNS entry = " + tnsentry);

            // The first "(HOST=...)" in the entry text is used; the pattern needs uppercase keys
            // with no spaces around '='. HOST and PORT are matched separately, so with several
            // addresses each takes its own first occurrence.
            Matcher hostMatcher =
              java.util.regex.Pattern.compile("\\(HOST=([^)]*)\\)").matcher(tnsentry);
            if (!hostMatcher.find()) {
                _log.error("Could not locate hostname for DSN " + getDsn() +
                           " in: " + tnsentry);
                return;
            }
            String host = hostMatcher.group(1);

            Matcher portMatcher =
              java.util.regex.Pattern.compile("\\(PORT=([^)]*)\\)").matcher(tnsentry);
            if (!portMatcher.find()) {
                _log.error("Could not locate port number for DSN " + getDsn() +
                           " in: " + tnsentry);
                return;
            }
            String port = portMatcher.group(1);

            String instance;
            Matcher srvMatcher =
              java.util.regex.Pattern.compile("\\(SERVICE_NAME=([^)]*)\\)").matcher(tnsentry);
            Matcher sidMatcher = java.util.regex.Pattern.compile("\\(SID=([^)]*)\\)").matcher(tnsentry);
            // SERVICE_NAME takes precedence over SID when both appear.
            if (srvMatcher.find()) {
                instance = srvMatcher.group(1);
            } else if (sidMatcher.find()) {
                instance = sidMatcher.group(1);
            } else {
                _log.error("Could not locate instance name for DSN " + getDsn() +
                           " in: " + tnsentry);
                return;
            }

            if (host.length() == 0) {
                _log.error("Empty host name for DSN " + getDsn());
                return;
            }

            if (instance.length() == 0) {
                _log.error("Empty instance name for DSN " + getDsn());
                return;
            } else if (port == null || port.length() == 0) {
                // Port "1521" replaces an empty port such as "(PORT=)". The default is applied
                // only once the instance name is known to be non-empty.
                port = "1521";
            }

            // For example, host "db1", port "1521" and instance "orcl" give "//db1:1521/orcl", and
            // the final URL becomes "jdbc:oracle:thin:@//db1:1521/orcl".
            url = "//" + host + ":" + port + "/" + instance;
        }

        setDriverClass("oracle.jdbc.driver.OracleDriver");
        setUrl("jdbc:oracle:thin:@" + url);
    }

    /**
     * Parses tnsFile with NLParamParser and returns the text of the element named serverName. A
     * parse error is logged and then handled like a missing entry, so the result is null.
     */
    private String getTNSEntry(File tnsFile, String dsn, String serverName) {
        NVPair element = null;
        try {
            NLParamParser parser = new NLParamParser(
                                                     new FileReader(tnsFile));
            element = parser.getNLPListElement(serverName);
        } catch (Exception e) {
            _log.error("Unable to parse TNSNames file: " + tnsFile.toString(), e);
        }

        if (element == null) {
            _log.error("ServerName " + serverName + " for DSN " + dsn +
                       " not found in TNSNames file: " + tnsFile.toString());
            return null;
        }

        return element.valueToString();
    }

    /**
     * Returns dirName/tnsnames.ora only if it is a readable regular file, and otherwise returns
     * null.
     */
    private File getTNSAdmin(String dirName) {
        File dir = new File(dirName);
        File tns = new File(dir, "tnsnames.ora");
        boolean found = tns.isFile() && tns.canRead();
        _log.debug("Looking for tnsnames.ora in " + dir.getAbsolutePath() +
                   (found ? ": OK" : ": not found"));
        return found ? tns : null;
    }

    /**
     * Tries four directories and returns the first readable tnsnames.ora: TNS_ADMIN, then
     * ORACLE_HOME/network/admin, then network/admin beside the driver DLL's folder, then
     * network/admin under that folder's parent. Unset environment variables are skipped, and the
     * result is null when nothing is found.
     */
    private File findTNSAdmin(String driverDll) {
        File tns;
        String tnsadmin;

        tnsadmin = System.getenv("TNS_ADMIN");
        if (tnsadmin != null) {
            _log.debug("TNS_ADMIN defined as " + tnsadmin);
            if ((tns = getTNSAdmin(tnsadmin)) != null) {
                return tns;
            }
        }

        String orahome = System.getenv("ORACLE_HOME");
        if (orahome != null) {
            _log.debug("ORACLE_HOME defined as " + orahome);
            tnsadmin = new File(orahome, "network/admin").getPath();
            if ((tns = getTNSAdmin(tnsadmin)) != null) {
                return tns;
            }
        }

        File driverdir = new File(driverDll).getParentFile();
        tnsadmin = new File(driverdir, "network/admin").getPath();
        if ((tns = getTNSAdmin(tnsadmin)) != null) {
            return tns;
        }

        driverdir = driverdir.getParentFile();
        tnsadmin = new File(driverdir, "network/admin").getPath();
        if ((tns = getTNSAdmin(tnsadmin)) != null) {
            return tns;
        }

        return null;
    }
}
