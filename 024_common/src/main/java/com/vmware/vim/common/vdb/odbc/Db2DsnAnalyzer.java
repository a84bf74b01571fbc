/*
 * Derives a DB2 JDBC driver class and URL for an ODBC DSN by chaining several lookups. analyze
 * checks the driver type and finds the install directory two levels above the driver DLL. It then
 * takes the DSN's DBALIAS from the first db2cli.ini that defines it and runs the db2 command-line
 * tool twice: "list db directory" maps the alias to a node and database name, and "list node
 * directory" maps the node to a host and port. Any failed step logs and returns before the setters
 * run, so the base class's JDBC-ODBC bridge defaults stay in effect.
 */
package com.vmware.vim.common.vdb.odbc;

import com.vmware.vim.common.IniReader;
import com.vmware.vim.common.SysCommand;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Db2DsnAnalyzer extends DsnAnalyzer {
    private static Log _log = LogFactory.getLog(Db2DsnAnalyzer.class);

    /**
     * Data-source type string read from the registry's ODBC Data Sources list; it must match the
     * DB2 driver-name pattern before anything else is looked up.
     */
    private String _driverType;

    public Db2DsnAnalyzer(String dsn, String driverType) {
        super(dsn);
        _driverType = driverType;
    }

    @Override
    public String getDbType() {
        return "db2";
    }

    @Override
    protected void analyze() {
        String dsn = getDsn();

        // IBM DB2 ODBC DRIVER - SQLLIB
        // IBM DB2 ODBC DRIVER - BB7D6D46_9B18_47E2_89DC_54A5B272E400
        // with optional space at the end
        Pattern _db2Pat = Pattern.compile("IBM DB2 ODBC DRIVER - *(.*) *",
                                          Pattern.CASE_INSENSITIVE);
        // matches() requires the whole string to fit, ignoring case, so "IBM DB2 ODBC DRIVER -
        // SQLLIB" passes while any other driver name stops analysis with no URL set.
        Matcher m = _db2Pat.matcher(_driverType);
        if (!m.matches()) {
            _log.error("Unsupported DB2 driver type: " + _driverType);
            return;
        }

        // Find path to DB2 install dir from driver DLL.
        String driverDll = getDsnRegKey("Driver");
        // The DLL is taken to sit in <install>/BIN, so two getParentFile calls climb from
        // ".../SQLLIB/BIN/db2cli.dll" to ".../SQLLIB".
        File db2InstDir = new File(driverDll).getParentFile().getParentFile();
        String db2Inst;

        try {
            // The canonical path is used both to build the db2.exe path and as the DB2INST
            // environment value for the command runs.
            db2Inst = db2InstDir.getCanonicalPath();
        } catch (IOException e) {
            _log.error("Unable to get canonical path for DB2INST " +
                       db2InstDir, e);
            return;
        }
        _log.debug("DB2INST = " + db2Inst);

        // To simplify things, we assume a direct TCP connection
        // to DB2 database. DB2 does not support its native protocol
        // over JDBC.
        String dbAlias = getDbAlias(dsn, db2Inst);
        if (dbAlias == null) {
            return;
        }
        _log.debug("DB2Alias = " + dbAlias);

        // Element 0 is the node name and element 1 the database name; getDb2DBInfo fixes this
        // order.
        String[] dbInfo = getDb2DBInfo(dbAlias, db2Inst);
        if (dbInfo == null) {
            return;
        }
        String nodeName = dbInfo[0];
        String dbName = dbInfo[1];
        _log.debug("Node name = " + nodeName + ", dbName = " + dbName);

        // Element 0 is the host name and element 1 the port text, in the order getDb2NodeInfo
        // returns them.
        String[] nodeInfo = getDb2NodeInfo(nodeName, db2Inst);
        if (nodeInfo == null) {
            return;
        }

        String hostname = nodeInfo[0];
        String port = nodeInfo[1];
        _log.debug("Host name = " + hostname + ", port = " + port);

        // The driver class and URL are set together only after every lookup has succeeded, so a
        // partial result is never exposed.
        setDriverClass("com.ibm.db2.jcc.DB2Driver");
        setUrl("jdbc:db2://" + hostname + ":" + port + "/" + dbName);
    }

    /**
     * Loads each candidate db2cli.ini in list order and returns the DBALIAS from the first file
     * that has a section named exactly after the DSN with a non-empty value. Files without the
     * section, with an empty value, or that fail to load are skipped with a warning. The method
     * returns null when no file qualifies or none were found.
     */
    private String getDbAlias(String dsn, String db2Inst) {
        List<String> cliIniFiles = getDb2CliIniFiles(db2Inst);

        if (cliIniFiles == null || cliIniFiles.isEmpty()) {
            _log.error("Unable to locate any DB2cli.ini files");
            return null;
        }

        String dbAlias = null;

        // cliIniFiles are ordered with the one specified by the environment
        // variable first See getDb2CliIniFiles()
        for (String iniFile : cliIniFiles) {
            IniReader ir;
            try {
                _log.debug("Looking for DBAlias for DSN '" + dsn + "' in " +
                           iniFile);
                ir = new IniReader(true);
                ir.load(iniFile);
                if (!ir.hasSection(dsn)) {
                    continue;
                }

                dbAlias = ir.getValue(dsn, "DBALIAS");
                if (dbAlias == null || dbAlias.length() == 0) {
                    _log.warn("null dbalias found for " + dsn + " in " +
                              iniFile);
                    continue;
                }
                return dbAlias;
            } catch (Exception e) {
                _log.warn("cannot read db2cli.ini from " + iniFile, e);
                continue;
            }
        }

        _log.error("Unable to find DBALIAS for dsn " + dsn);
        return null;
    }

    /**
     * Collects readable db2cli.ini paths from up to four roots, in this order: the DB2CLIINIPATH
     * directory, the all-users profile's application data folder, and SQLLIB under both
     * program-files folders. getDbAlias stops at the first file that defines the DSN, so earlier
     * roots win. Roots whose environment variable is unset or that are not directories add
     * nothing, and the list may be empty.
     */
    private List<String> getDb2CliIniFiles(String db2Inst) {
        List<String> ret = new ArrayList<String>();

        String allusersProf = System.getenv("ALLUSERSPROFILE");
        String progFiles = System.getenv("PROGRAMFILES");
        String progFilesX86 = System.getenv("PROGRAMFILES(x86)");
        String db2CliIniPath = System.getenv("DB2CLIINIPATH");

        // files from the environment variable's directory are added first
        // so they take precedence
        if (db2CliIniPath != null) {
            File ibmCliIniEnv = new File(db2CliIniPath);
            getDb2CliIniFilesInDir(ibmCliIniEnv, ret);
        }

        // BEFORE DB2 9.7.3
        File ibmProfBefore973 = new File(allusersProf, "Application Data/IBM/DB2");
        getDb2CliIniFilesInDir(ibmProfBefore973, ret);

        // AFTER DB2 9.7.3
        if (progFiles != null) {
            File ibmProfAfter973 = new File(progFiles, "IBM/SQLLIB");
            getDb2CliIniFilesInDir(ibmProfAfter973, ret);
        }

        if (progFilesX86 != null) {
            File ibmProfAfter973X86 = new File(progFilesX86, "IBM/SQLLIB");
            getDb2CliIniFilesInDir(ibmProfAfter973X86, ret);
        }

        return ret;
    }

    /**
     * Searches the directory itself, each direct child, and each child's cfg subfolder, appending
     * any readable db2cli.ini in that order. Entries that are plain files add nothing, because a
     * path under a file is never readable. The order among children follows listFiles, which has
     * no defined order.
     */
    private void getDb2CliIniFilesInDir(File directory, List<String> ret) {
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }

        if (_log.isInfoEnabled()) {
            _log.info("Looking for db2cli.ini in directory:"
                    + directory.getAbsolutePath());
        }

        // get db2cli.ini from the root folder
        getIniFile(ret, directory);

        // listFiles returns null on an I/O error, which the guard below treats like an empty
        // directory.
        File[] copies = directory.listFiles();
        if (copies != null && copies.length != 0 ) {

            for (File copy : copies) {
                // db2cli.ini is either in X/ or X/cfg
                // where X: is the folder's name

                // check the subfolder itself
                getIniFile(ret, copy);

                // check the subfolder's config folder
                File cfgDir = new File(copy, "cfg");
                // canRead is also false when cfg does not exist, so missing config folders are
                // skipped.
                if (cfgDir.canRead()) {
                    getIniFile(ret, cfgDir);
                }
            }
        }

    }

    /**
     * Appends the canonical path of destDir/db2cli.ini only when that file is readable. If the
     * path cannot be canonicalized, that one file is skipped and the search continues.
     */
    private void getIniFile(List<String> ret, File destDir){
        File cliIni = new File(destDir, "db2cli.ini");

        if (_log.isInfoEnabled()) {
            _log.info("Looking for db2cli.ini in directory:" + destDir.getAbsolutePath());
        }

        if (cliIni.canRead()) {
            String cliIniCanon;
            try {
                cliIniCanon = cliIni.getCanonicalPath();
            } catch (IOException e) {
                _log.error("Unable to get canonical path for cliIni " + cliIni, e);
                return;
            }

            if (_log.isInfoEnabled()) {
                _log.info("Found db2cli.ini in directory:" + destDir.getAbsolutePath());
            }

            ret.add(cliIniCanon);
        }
    }

    /**
     * Parses the "list db directory" output as INI text and scans its sections for the first whose
     * "Database alias" equals dbAlias exactly, with case significant. If that entry's type is not
     * "Remote", the method returns null without looking at later sections. Otherwise it returns
     * {node name, database name}, either of which may be null if the key is absent. A command
     * failure or an unknown alias also yields null.
     */
    private String[] getDb2DBInfo(String dbAlias, String db2Inst) {
        IniReader r;

        _log.debug("Invoking db2 list db directory");
        try {
            String dblist = execDb2Command(db2Inst, "list", "db", "directory");
            r = new IniReader(true);
            r.load(new StringReader(dblist));
        } catch (Exception e) {
            _log.error("Unable to list db2 db directory", e);
            return null;
        }

        for (String secname : r.getSectionNames()) {
            String entryAlias = r.getValue(secname, "Database alias");
            _log.debug("Examining DB entry '" + secname + "', dbAlias = " +
                       entryAlias);
            // Calling equals on dbAlias also rejects sections with no alias key, since
            // equals(null) is false.
            if (!dbAlias.equals(entryAlias)) {
                continue;
            }

            String entryType = r.getValue(secname, "Directory entry type");
            if (!"Remote".equals(entryType)) {
                _log.error("Unsupported directory entry type for database "
                        + dbAlias + ": " + entryType);
                return null;
            }

            String dbname = r.getValue(secname, "Database name");
            String nodename = r.getValue(secname, "Node name");
            return new String[] {
                nodename,
                dbname
            };
        }

        _log.error("Unknown database alias " + dbAlias);
        return null;
    }

    /**
     * Parses the "list node directory" output the same way and picks the first section whose "Node
     * name" equals nodeName exactly. Only the protocol "TCPIP" is accepted; any other value
     * returns null at once. The result is {Hostname, Service name}.
     */
    private String[] getDb2NodeInfo(String nodeName, String db2Inst) {
        IniReader r;

        _log.debug("Invoking db2 list node directory");
        try {
            String dblist = execDb2Command(db2Inst, "list", "node", "directory");
            r = new IniReader(true);
            r.load(new StringReader(dblist));
        } catch (Exception e) {
            _log.error("Unable to list db2 node directory", e);
            return null;
        }

        for (String secname : r.getSectionNames()) {
            String entryName = r.getValue(secname, "Node name");
            _log.debug("Examining Node entry '" + secname + "', node name = " +
                       entryName);
            if (!nodeName.equals(entryName)) {
                continue;
            }

            String protocol = r.getValue(secname, "Protocol");
            if (!"TCPIP".equals(protocol)) {
                _log.error("Unsupported protocol for node " + nodeName + ": "
                        + protocol);
                return null;
            }

            String hostname = r.getValue(secname, "Hostname");
            // The "Service name" text goes into the URL unchanged as the port.
            String port = r.getValue(secname, "Service name");
            return new String[] {
                hostname,
                port
            };
        }

        _log.error("Unknown node " + nodeName);
        return null;
    }

    /**
     * Runs <db2Inst>\bin\db2.exe with the given arguments, with DB2INST and DB2CLP set in its
     * environment, and returns its standard output.
     */
    private String execDb2Command(String db2Inst, String... args)
            throws Exception {

        List<String> cmdArgs = new ArrayList<String>();
        cmdArgs.add(db2Inst + "\\bin\\db2.exe");
        cmdArgs.addAll(Arrays.asList(args));

        SysCommand cmd = new SysCommand(cmdArgs);
        cmd.setEnvironment("DB2INST", db2Inst);
        cmd.setEnvironment("DB2CLP", "DB20FADE");

        int ret = cmd.invokeSync();
        String output = cmd.getStandardOutput();

        // Only a negative result from invokeSync is an error. Any zero or positive code returns
        // the output for parsing, and the error message lists each argument in double quotes.
        if (ret < 0) {
            StringBuilder cmdStr = new StringBuilder();
            for (String s : cmdArgs) {
                if (cmdStr.length() > 0) {
                    cmdStr.append(" ");
                }
                cmdStr.append('"').append(s).append('"');
            }

            _log.error("Error output:\n" + output);
            throw new Exception("Command error " + ret + ": " + cmdStr);
        }

        return output;
    }
}
