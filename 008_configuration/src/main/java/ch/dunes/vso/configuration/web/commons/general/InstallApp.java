/*
 * Installs one uploaded file chosen by its suffix: an application bundle is opened as a stream and
 * handed to VSOAPPInstaller, whose InstallProcess copies the contained plugin files and deletes
 * the temporary ones, while a single plugin file goes to VSOAPPInstaller.installSingleDar. Both
 * paths return a list of ConfigurationError lines for the caller to show.
 */
package ch.dunes.vso.configuration.web.commons.general;

import ch.dunes.log.IgnoredException;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.sdk.conf.ConfigurationError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallApp {
	private static Logger log = LoggerFactory.getLogger(InstallApp.class);

	public static List<ConfigurationError> installAppFile(File fileToInstall, String fileName)
			throws FileNotFoundException, IOException {
		// Defaults to not overwriting existing plugins.
		return installAppFile(fileToInstall, fileName, false);
	}

	public static List<ConfigurationError> installAppFile(File fileToInstall, String fileName, boolean overwrite)
			throws FileNotFoundException, IOException {
		if (fileName.endsWith(ConfigurationUtils.APP_SUFFIX)) {
			log.debug("<========= installing vmoapp " + fileName + "  ====================>");
			FileInputStream fileInStream = null;
			try {
				fileInStream = new FileInputStream(fileToInstall);

				InstallProcess installProc = VSOAPPInstaller.remoteInstallApplication(fileInStream, overwrite);

				// The copy must run before cleanup, because cleanup deletes the temporary files
				// the copy reads.
				installProc.copyToPluginDirectory();
				installProc.cleanup();

				return installProc.getInfoLines();
			} catch (Exception e) {
				// Any failure is reduced to one Error entry naming the file; the exception message
				// goes only to the log.
				log.error(e.getMessage());
				List<ConfigurationError> infoLines = new ArrayList<ConfigurationError>(1);
				infoLines.add(new ConfigurationError(ConfigurationError.Severity.Error, "Installation", "Error installing vmoapp " + fileName));
				return infoLines;
			} finally {
				if (fileInStream != null)
					try {
						fileInStream.close();
					} catch (Exception ex) {
						IgnoredException.ignore(ex);
					}
			}
		} else if (fileName.endsWith(ConfigurationUtils.PLUGIN_SUFFIX)) {
			log.debug("<========= installing plugin " + fileName + "  ====================>");
			return VSOAPPInstaller.installSingleDar(fileToInstall, fileName, overwrite);
		} else {
			log.error("File to install is not vsoapp or dar");
		}
		// Reached only for an unknown suffix, so callers get null rather than an empty list.
		return null;
	}
}
