/*
 * Holds the server log level read from a log configuration XML document, writes a changed level
 * back to that file, and packs log and configuration files into a temporary ZIP archive. The
 * document is loaded once when the object is created and kept. loadConfiguration,
 * applyConfiguration and every later save therefore act on the same in-memory tree. saveState
 * turns save failures into a false result, and many of the other ConfigurationElement callbacks
 * are empty.
 */
package ch.dunes.vso.configuration.web.commons.log;

import ch.dunes.util.Localizator;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.ValidationElement;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class Config_Log implements ConfigurationElement {

    /**
     * A 512 KiB buffer between the ZIP stream and the temp file; BUFFER_SIZE is the separate chunk
     * size used to copy each input file.
     */
    private static final int ZIP_BUFFER_SIZE = 512 * 1024;

    private static Logger log = LoggerFactory.getLogger(Config_Log.class);

    /**
     * Level names offered for selection, from no output to all output.
     */
    private String[] logType = { "OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "ALL" };
    private String logLevel;

    final static int BUFFER_SIZE = 2048;

    private ConfigurationEntry configEntry;

    private LogFileConfiguration logFile = new LogFileConfiguration();
    /**
     * Field initialisers run before the constructor body, so doc is already loaded when the
     * constructor calls loadConfiguration.
     */
    private Document doc = logFile.loadXML(ConfigurationUtils.getLogXMLFile());

    static Localizator _local = new Localizator(Config_Log.class.getClassLoader(), "ch/dunes/vso/configuration/web/commons/resources/Configuration");

    public Config_Log() {
        loadConfiguration();
    }

    public void loadConfiguration() {
        // Reads from the cached doc, so changes made to the file on disk after construction are
        // not seen.
        logLevel = logFile.readXML(doc);
    }

    /**
     * Failures are thrown as unchecked exceptions, so saveState reports false when the save
     * fails.
     */
    public void applyConfiguration() {
        log.info("Saving the the Log values in the log4j.xml file");
        try {
            // The level is written into the cached doc first, then the whole doc is saved to the
            // same file it was loaded from.
            logFile.modifyXML(logLevel, doc);
            logFile.saveXML(ConfigurationUtils.getLogXMLFile(), doc);            
        } catch (Exception e) {
            throw new RuntimeException("Error while saving the Log values in the log4j.xml file", e);
        }
    }

    protected synchronized void applyChanges() {
        // initialize must have set configEntry first, or this throws NullPointerException.
        configEntry.applyChanges();
    }

    public File createZipFile() throws IOException {

        File file = File.createTempFile("vco-log", ".zip");

        // The archive is removed when the JVM exits, so callers must read it during this run.
        file.deleteOnExit();

        OutputStream fos = new FileOutputStream(file);
        ZipOutputStream zout = null;
        BufferedOutputStream buff = null;
        try {
            buff = new BufferedOutputStream(fos, ZIP_BUFFER_SIZE);
            zout = new ZipOutputStream(buff);
            // Failures while collecting files are logged below rather than thrown, so the returned
            // archive may hold only the entries written before the failure.
            zout.setMethod(ZipOutputStream.DEFLATED);
            zout.setLevel(Deflater.BEST_COMPRESSION);

            // Each source goes under its own folder in the archive, and a missing directory only
            // logs a warning. Patterns match anywhere in the path, so "server.log.1" counts as a
            // ".log" file.
            this.addLogFilesToArchive(zout, ConfigurationUtils.getLogDirectory(), "ServerLogs", new String[] { ".log", ".out", ".txt" });
            this.addLogFilesToArchive(zout, ConfigurationUtils.getServiceLogDirectory(), "ServiceLogs", new String[] { ".log", ".out", ".txt" });
            this.addLogFilesToArchive(zout, ConfigurationUtils.getConfigurationLogPath(), "ConfigLogs", new String[] { ".log", ".out", ".txt" });
            this.addLogFilesToArchive(zout, ConfigurationUtils.getServerConfigDirectory(), "ServerConfig", new String[] { ".properties" });
            this.addLogFilesToArchive(zout, ConfigurationUtils.getPluginConfigurationPath(), "ServerConfig/plugins", new String[] { ".xml" });

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            zout.close();
            buff.close();
            fos.close();
        }

        return file;
    }

    private void addLogFilesToArchive(ZipOutputStream out, String logPath, String subDirWithinArchive, String[] patterns) throws FileNotFoundException, IOException {
        byte[] data = new byte[BUFFER_SIZE];

        File logDir = new File(logPath);

        // listFiles returns null when the path does not exist or is not a directory. isLogFile
        // skips subdirectories, so only the top level is archived.
        File[] files = logDir.listFiles();
        if (files == null) {

            log.warn("Log directory " + logPath + " does not exist");

        } else {

            for (final File f : files) {
                if (isLogFile(patterns, f)) {
                    final FileInputStream fi = new FileInputStream(f);
                    final BufferedInputStream buffi = new BufferedInputStream(fi, BUFFER_SIZE);

                    // f.toString() already includes logPath, so for logPath "logs" and file
                    // server.log the entry name is "ServerLogs/logs/server.log".
                    final ZipEntry entry = new ZipEntry(unAccent(subDirWithinArchive + "/" + f.toString()));

                    out.putNextEntry(entry);
                    int count;

                    // Copies in BUFFER_SIZE chunks until read returns -1 at end of file.
                    while ((count = buffi.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.closeEntry();

                    buffi.close();
                    fi.close();
                }
            }

        }

    }

    /**
     * Returns false for null patterns or for anything that is not a regular file; the first
     * pattern found in the path decides.
     */
    private boolean isLogFile(String[] patterns, File f) {
        if (patterns != null && f.isFile()) {
            for (final String p : patterns) {
                if (f.toString().contains(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String unAccent(String s) {
        // NFC composes accented letters into single non-ASCII characters, which the regex then
        // drops whole, so "Café" becomes "Caf".
        String temp = Normalizer.normalize(s, Normalizer.Form.NFC);
        return temp.replaceAll("[^\\p{ASCII}]", "");
    }

    @Override
    public void initialize(ConfigurationEntry entry) {
        configEntry = entry;
    }

    public Component getConfigurationComponent() {
        return null;
    }

    @Override
    public void saveToStream(OutputStream outStream) {

    }

    @Override
    public void loadFromStream(InputStream inStream) {

    }

    @Override
    public List<ValidationElement> validateConfiguration(ConfigurationEntry entry) {
        // Always reports no validation problems.
        return new ArrayList<ValidationElement>();
    }

    @Override
    public boolean saveState() {

        try {
            applyConfiguration();
            return true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;

        }
    }

    public void revertState() {

    }

    public void didSelectElement() {

    }

    public void didDeselectElement() {

    }

    @Override
    public void willStartValidation() {

    }

    public void didEndValidation() {

    }

    public Component getAccessoryComponent() {
        return null;
    }

    public String[] getLogType() {
        return logType;
    }

    public void setLogType(String[] logType) {
        this.logType = logType;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public boolean getEnabled() {
        // This element can never be disabled.
        return true;
    }
}
