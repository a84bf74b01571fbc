package ch.dunes.vso.configuration.web.commons.general;

import ch.dunes.io.FileHelper;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;
import ch.dunes.vso.sdk.conf.ConfigurationError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs plug-ins: single plug-in files (.dar), applications (.vmoapp, a zip of plug-in files)
 * and the configuration web applications of plug-ins.
 */
public final class VSOAPPInstaller {

    private static final Logger log = LoggerFactory.getLogger(VSOAPPInstaller.class);

    private static final String TITLE = "Installation";

    private VSOAPPInstaller() {
    }

    /**
     * Copies a plug-in file into the plug-in folder. An installed plug-in of the same name is kept
     * unless overwrite is set.
     *
     * @return what was done, as info, warning or error lines
     */
    public static List<ConfigurationError> installSingleDar(File darFile, String fileName, boolean overwrite)
            throws IOException {
        List<ConfigurationError> lines = new ArrayList<ConfigurationError>();
        String pluginName = FileHelper.getFileName(fileName);
        File pluginDir = new File(ConfigurationUtils.getPluginInstallPath());
        File dest = new File(pluginDir, pluginName);
        // The canonical destination must lie under the plug-in folder. A name that resolves
        // elsewhere, for example through "..", is refused before anything is written.
        if (!isInsideDirectory(pluginDir, dest)) {
            lines.add(new ConfigurationError(ConfigurationError.Severity.Error, TITLE, "Invalid plug-in name: " + fileName));
            return lines;
        }
        // When the plug-in exists and overwrite is off, only a warning is given and the file is
        // left as it is.
        if (dest.exists() && !overwrite) {
            lines.add(new ConfigurationError(ConfigurationError.Severity.Warning, TITLE,
                    "Plug-in '" + pluginName + "' is already installed"));
            return lines;
        }
        // The folder is created only when a copy follows.
        if (!pluginDir.exists() && !pluginDir.mkdirs()) {
            throw new IOException("Unable to create plug-in folder " + pluginDir);
        }
        FileHelper.copyFile(darFile, dest);
        log.info("Plug-in '" + pluginName + "' installed");
        lines.add(new ConfigurationError(ConfigurationError.Severity.Info, TITLE, "Plug-in '" + pluginName + "' installed"));
        return lines;
    }

    /**
     * Reads an application archive and extracts its plug-in files to temporary files, ready to be
     * copied into the plug-in folder. Plug-ins already installed are left out unless overwrite is
     * set.
     */
    public static InstallProcess remoteInstallApplication(FileInputStream in, boolean overwrite) throws IOException {
        InstallProcess process = new InstallProcess();
        List<ConfigurationError> lines = new ArrayList<ConfigurationError>();
        File pluginDir = new File(ConfigurationUtils.getPluginInstallPath());
        ZipInputStream zip = new ZipInputStream(in);
        // Each plug-in entry is copied out before the next getNextEntry, since the stream reads
        // only the current entry.
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (entry.isDirectory()) {
                continue;
            }
            // Backslashes become slashes first, so entries written with either separator give the
            // same name.
            String name = FileHelper.getFileName(entry.getName().replace('\\', '/'));
            // Entries without the plug-in suffix are skipped without a line.
            if (!name.endsWith(ConfigurationUtils.PLUGIN_SUFFIX)) {
                continue;
            }
            if (!overwrite && new File(pluginDir, name).exists()) {
                lines.add(new ConfigurationError(ConfigurationError.Severity.Warning, TITLE,
                        "Plug-in '" + name + "' is already installed"));
                continue;
            }
            // Each plug-in goes to its own temporary file. The process keeps it with its archive
            // name for the later copy.
            File temp = File.createTempFile("vmoapp", ConfigurationUtils.PLUGIN_SUFFIX);
            copy(zip, temp);
            process.addDarToinstall(temp, name);
            // The plug-in is reported as installed once it is extracted, before any copy into the
            // plug-in folder.
            lines.add(new ConfigurationError(ConfigurationError.Severity.Info, TITLE, "Plug-in '" + name + "' installed"));
        }
        process.setInfoLines(lines);
        return process;
    }

    /**
     * Deploys the configuration web application of the plug-in (context such as "/config") into
     * the configuration server's web applications folder, unless the same or a newer one is there.
     */
    public static void installWarIfNeeded(String webapp, PluginConfigurationElement plugin) throws IOException {
        if (webapp == null || webapp.length() == 0) {
            return;
        }
        // For example, "/config" becomes "config.war".
        String warName = (webapp.startsWith("/") ? webapp.substring(1) : webapp) + ".war";
        File source = findFile(new File(plugin.getModuleUrl()), warName);
        if (source == null) {
            log.warn("No configuration web application '" + warName + "' in plug-in " + plugin.getPluginName());
            return;
        }
        File dest = new File(ConfigurationUtils.getWebappsPath(), warName);
        // The web application is redeployed only when the plug-in's file is newer. Equal times
        // count as up to date.
        if (dest.exists() && dest.lastModified() >= source.lastModified()) {
            return;
        }
        File parent = dest.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("Unable to create folder " + parent);
        }
        FileHelper.copyFile(source, dest);
        log.info("Configuration web application '" + warName + "' deployed for plug-in " + plugin.getPluginName());
    }

    /**
     * The files of a folder are checked before its subfolders, so a match nearer the top wins. An
     * unreadable or missing folder gives null.
     */
    private static File findFile(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().equals(name)) {
                return file;
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File found = findFile(file, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void copy(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // This reads to the end of the current zip entry, not of the whole archive.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "plugins2" from matching the base
        // "plugins".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
