package com.vmware.o11n.web.serverconfig.model;

import ch.dunes.log.IgnoredException;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.authentication.Config_SSO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.security.crypto.codec.Base64;
import org.springframework.util.StringUtils;

/**
 * A helper builder for generating the {@link ConfigEntryList} XML structure.
 */
public class ConfigEntryBuilder {
	/**
	 * The list with all configuration entries
	 * 
	 * @see ConfigurationEntry
	 */
	private List<ConfigurationEntry> entries = new ArrayList<ConfigurationEntry>();

	/**
	 * Add a new entry to the list.
	 */
	public void append(ConfigurationEntry configurationEntry) {
		entries.add(configurationEntry);
	}

	/**
	 * Build the list. Should be called once all entries were added (via
	 * {@link #append(ConfigurationEntry)}.
	 * 
	 * @return the list with all entries, aggregated into a
	 *         {@link ConfigEntryList} instance.
	 */
	public ConfigEntryList build() {
		ConfigEntryList result = new ConfigEntryList();

		// Entries are copied in the order they were appended, so the XML keeps that order.
		for (ConfigurationEntry entry : entries) {
			ConfigEntry ce = new ConfigEntry();
			ce.setTitle(entry.getTitle());
			ce.setName(entry.getName());
			ce.setDisplayName(entry.getDisplayName());
			ce.setDescription(entry.getDescription());
			ce.setPlugin(entry.isPlugin());
			ce.setEnabled(entry.isEnabled());
			ce.setRemote(entry.isRemote());
			ce.setTooltip(entry.getTooltip());
			ce.setDependencies(getDependencies(entry));

			appendProperties(ce, entry);

			result.getEntries().add(ce);
		}

		return result;
	}

	/**
	 * Joins the list of {@link ConfigurationEntry} dependencies with a comma.
	 */
	private String getDependencies(ConfigurationEntry entry) {
		List<String> dependencies = entry.getDependencies();
		if (dependencies == null) {
			// A null dependency list stays null, which is not the same as the empty string an
			// empty list gives.
			return null;
		}

		// For example, dependencies ["a", "b"] become "a,b".
		return StringUtils.collectionToCommaDelimitedString(dependencies);
	}

	/**
	 * Invoke the corresponding {@link ConfigurationEntry#saveConfiguration(java.io.OutputStream)}
	 * method for the entry and start collecting its configuration values. If
	 * its {@link Config_SSO} the data is base64-encoded
	 */
	private void appendProperties(ConfigEntry ce, ConfigurationEntry entry) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			// saveConfiguration writes into an in-memory buffer, so all of its output is held
			// before it is turned into text for the entry.
			entry.saveConfiguration(baos);

			// Only Config_SSO data is Base64-encoded; every other element is stored as the
			// buffer's raw text.
			if (entry.getConfigElement() instanceof Config_SSO) {
				byte[] b64data = Base64.encode(baos.toByteArray());
				// Base64 output is plain ASCII, so decoding it as UTF-8 gives back the same
				// characters on any platform.
				ce.setData(new String(b64data, "UTF-8"));
			} else {
				// This uses the platform default charset, so non-ASCII bytes may read differently
				// from host to host.
				ce.setData(baos.toString());
			}

		} catch (IOException e) {
			// On an IOException the entry keeps no data but is still added to the result by
			// build().
			IgnoredException.ignore(e);
		}
	}
}
