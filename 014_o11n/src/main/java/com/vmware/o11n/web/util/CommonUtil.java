/*
 * Static helpers for the web layer: an admin-rights gate on the current Spring Security
 * authentication, plugin lookup and enable/disable against the server configuration, reading a
 * file into memory, and finding a plugin archive's module name. The plugin lookups all go through
 * getServerConfiguration, which refreshes the plugin list from the SDK loader before any search.
 * The module-name lookup copies the archive's VSO-INF/vso.xml to a temporary directory and parses
 * it. If that descriptor is missing, it unpacks the whole archive instead.
 */
package com.vmware.o11n.web.util;

import ch.dunes.io.FileHelper;
import ch.dunes.log.IgnoredException;
import ch.dunes.model.users.VSOUser;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;
import ch.dunes.vso.configuration.web.commons.VSOConfiguration;
import ch.dunes.vso.configuration.web.commons.general.VSOAPPInstaller;
import ch.dunes.vso.configuration.web.commons.plugin.Config_Plugin;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElement;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationElementFactory;
import ch.dunes.vso.configuration.web.commons.plugin.config.PluginConfigurationLoader;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.xml.sax.SAXException;

public class CommonUtil {

	/**
	 * Passes only when the authentication is an AbstractVcoUserAuthenticationToken whose user has
	 * admin rights. A null authentication, any other token type, or a non-admin user all throw
	 * NotAuthorizedException.
	 */
	public static void checkAdminRights() throws NotAuthorizedException {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		boolean hasAdminRights = false;

		if (authentication instanceof AbstractVcoUserAuthenticationToken) {
			VSOUser vcoUser = ((AbstractVcoUserAuthenticationToken) authentication).getVcoUser();
			hasAdminRights = vcoUser.hasAdminRights();
		}

		if (!hasAdminRights) {
			throw new NotAuthorizedException();
		}
	}

	/**
	 * Each call re-runs plugin setup with every configuration element from the SDK loader, so the
	 * plugin list that callers read next reflects the loader's current state.
	 */
	public static VSOConfiguration getServerConfiguration() {
		VSOConfiguration vc = VSOConfiguration.getConfiguration();
		Config_Plugin cp = ((Config_Plugin) vc.getConfigurationEntry("plugins").getConfigElement());
		cp.setupPlugins(vc.getSdkLoader().getAllConfigurationElements());
		return vc;
	}

	/**
	 * Linear search with an exact, case-sensitive match on the configuration name; the first match
	 * wins. A null list or no match throws ResourceNotFoundException.
	 */
	public static PluginConfigurationElement getPluginConfigurationElement(
			String pluginName) {
		VSOConfiguration vc = getServerConfiguration();
		Config_Plugin cp = ((Config_Plugin) vc.getConfigurationEntry("plugins").getConfigElement());

		List<PluginConfigurationElement> pluginList = cp.getPluginList();
		if (pluginList != null) {
			for (PluginConfigurationElement element : pluginList) {
				if (element.getConfigurationName().equals(pluginName)) {
					return element;
				}
			}
		}
		throw new ResourceNotFoundException("Plugin '" + pluginName + "' not found.");
	}

	/**
	 * Returns false without saving when the plugin is already in the requested state, for example
	 * enabled=true on an enabled plugin. Otherwise it flips the flag, persists it through
	 * saveState and returns true. An unknown name throws ResourceNotFoundException.
	 */
	public static boolean changePluginState(String pluginName, boolean enabled) {
		VSOConfiguration vc = getServerConfiguration();
		Config_Plugin cp = ((Config_Plugin) vc.getConfigurationEntry("plugins").getConfigElement());

		List<PluginConfigurationElement> pluginList = cp.getPluginList();
		if (pluginList != null) {
			for (PluginConfigurationElement element : pluginList) {
				if (element.getConfigurationName().equals(pluginName)) {
					if (element.getEnabled() == enabled) {
						return false;
					} else {
						element.setEnabled(enabled);
						cp.saveState();
						return true;
					}
				}
			}
		}
		throw new ResourceNotFoundException("Plugin '" + pluginName + "' not found.");
	}

	/**
	 * Loads the whole file into memory, with the output buffer pre-sized to the file length.
	 * Returns null when the file cannot be opened or read, because those exceptions are swallowed.
	 */
	public static byte[] readFileContent(File darFile) {
		InputStream input = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream((int) darFile.length());
		byte[] buffer = new byte[32768];
		try {
			input = new BufferedInputStream(new FileInputStream(darFile));
			int bytesRead = 0;
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
				if (bytesRead > 0) {
					out.write(buffer, 0, bytesRead);
				}
			}
			return out.toByteArray();
		} catch (FileNotFoundException e) {
			IgnoredException.ignore(e);
		} catch (IOException e) {
			IgnoredException.ignore(e);
		} finally {
			// Closing in finally releases the file handle on success and on failure alike; an
			// error while closing is ignored.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return null;

	}
	
	/**
	 * Only ResourceNotFoundException counts as absence; any other exception from the lookup
	 * propagates to the caller.
	 */
	public static boolean pluginExists(String pluginName) {
		boolean found =true;
		try { 
			getPluginConfigurationElement(pluginName);

		} catch (ResourceNotFoundException e) {
			found=false;
		}
		return found;
	}

	/**
	 * Returns the configuration name parsed from the archive's descriptor, or null if parsing
	 * fails, after logging the cause. An IOException from extraction propagates instead.
	 */
	public static String getPluginModuleName(File darFile) throws IOException{
		
		URL url = extractVsoXmlFile(darFile);
		
		try {
			PluginConfigurationElementFactory configurationElementFactory = ConfigurationBootstrap
					.getBean(PluginConfigurationElementFactory.class);
			// Falls back to a fresh factory when the bootstrap has no registered bean.
			if (configurationElementFactory == null)
				configurationElementFactory = new PluginConfigurationElementFactory();
				
			PluginConfigurationElement plugin = configurationElementFactory
					.createFromUrl(url);
			return plugin.getConfigurationName();

		} catch (SAXException e1) {
			LoggerFactory.getLogger(VSOAPPInstaller.class).error("Unable to load VCO module file : " + url, e1);
		} catch (ClassNotFoundException e) {
			LoggerFactory.getLogger(VSOAPPInstaller.class).error(
					"Error in VCO plug-in file unable to find class: '"
							+ e.getMessage() + "' in classpath ! file: "
							+ url, e);
		} catch (Exception e) {
			LoggerFactory.getLogger(VSOAPPInstaller.class).error(
					"Error in VCO plug-in, file: " + url, e);
		}
		return null;	
	}
	
	/**
	 * Writes VSO-INF/vso.xml to tmp/vsoxml<uuid>/VSO-INF/vso.xml and returns a file URL for the
	 * vsoxml<uuid> root, not for the XML file itself. The random UUID gives each call its own
	 * directory.
	 */
	private static URL extractVsoXmlFile(File darFile)
			throws IOException {
		URL url = null;

		if (darFile.isFile()) {
			ZipFile zip = new ZipFile(darFile, ZipFile.OPEN_READ);
			ZipEntry entry = zip.getEntry("VSO-INF/vso.xml");
			if (entry != null) {
				// Uses server.temp.dir when that property is set, otherwise the JVM temp
				// directory.
				String tmpDir = System.getProperty("server.temp.dir");
				if (tmpDir == null)
					tmpDir = System.getProperty("java.io.tmpdir");

				String entryRootName = FileHelper.appendToPath(tmpDir, "vsoxml"+ UUID.randomUUID());
				String entryFileName = FileHelper.appendToPath(entryRootName,	entry.getName());
				String entryDir = FileHelper.getDirectory(entryFileName);

				File entryDirFile = new File(entryDir);
				if (!entryDirFile.exists()) {
					// Creates the VSO-INF parent so the FileOutputStream below can open the target
					// path.
					entryDirFile.mkdirs();
				}

				InputStream in = zip.getInputStream(entry);

				FileOutputStream out = new FileOutputStream(entryFileName);
				try {
					int len = 0;
					// Copies one byte at a time until read returns -1 at the end of the entry.
					while ((len = in.read()) != -1) {
						out.write(len);
					}
					url = new URL("file", null, entryRootName);
				} finally {
					out.close();
				}
			}
			zip.close();
		}
		// No descriptor extracted: unpack the whole archive instead
		if (url == null)
			url = PluginConfigurationLoader.unarchive(darFile);

		// A path that is not a regular file also ends up here through the unarchive branch.
		return url;
	}

}
