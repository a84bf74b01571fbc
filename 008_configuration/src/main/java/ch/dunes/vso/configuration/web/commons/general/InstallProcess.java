/*
 * Collects the temporary plugin files of one application install with their target names, then
 * copies each into the plugin install folder and deletes the temporary copy; cleanup deletes
 * whatever is left and empties the list. The application name and info lines are only carried for
 * the caller.
 */
package ch.dunes.vso.configuration.web.commons.general;

import ch.dunes.io.FileHelper;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.sdk.conf.ConfigurationError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstallProcess {

	private List<DarElement> darToInstall;
	private String appName;
	private List<ConfigurationError> infoLines;

	private class DarElement {
		File tempFile;
		String pluginName;

		public DarElement(File f, String name) {
			tempFile = f;
			pluginName = name;
		}
	}

	public InstallProcess() {
		darToInstall = new ArrayList<DarElement>();
	}

	public void addDarToinstall(File tempFile, String pluginName) {
		darToInstall.add(new DarElement(tempFile, pluginName));
	}

	/**
	 * Each target is checked before copying; a name that resolves outside the plugin folder, such
	 * as ../x.dar, stops the loop with an IOException, leaving earlier files copied and later ones
	 * untouched.
	 */
	public void copyToPluginDirectory() throws IOException {
		for (DarElement source : darToInstall) {
			String pluginName = source.pluginName;
			String pluginPath = ConfigurationUtils.getPluginInstallPath();
			String dst = FileHelper.appendToPath(pluginPath, pluginName);
			File dest = new File(dst);
			if (!isInsideDirectory(new File(pluginPath), dest)) {
				throw new IOException("Invalid plugin name: " + pluginName);
			}
			FileHelper.copyFile(source.tempFile, dest);
			source.tempFile.delete();
		}
	}
	
	/**
	 * Compares canonical paths, so .. segments and links are resolved first; the trailing
	 * separator keeps a sibling folder like plugins2 from matching the base folder plugins.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	public void cleanup() throws IOException{
		for (DarElement source : darToInstall) {
			source.tempFile.delete();
		}
		darToInstall.clear();
	}

	public String getApplicationName() {
		return appName;
	}

	public void setApplicationName(String val) {
		appName = val;
	}

	public int getFileCount() {
		return darToInstall.size();
	}

	public List<ConfigurationError> getInfoLines() {
		return infoLines;
	}

	public void setInfoLines(List<ConfigurationError> infoLines) {
		this.infoLines = infoLines;
	}
}
