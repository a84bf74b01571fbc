/*
 * Keeps the configuration entries, one per name, and drives their validation: all entries, only
 * plugins, or one entry plus the entries that depend on it. Each entry starts its own validation
 * thread and sends its ValidationElements back through addErrors, which gathers them in one shared
 * list.
 */
package ch.dunes.vso.configuration.web.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConfigurationPanel
{
	private List<ConfigurationEntry> configurationEntries = new ArrayList<ConfigurationEntry>();
	private ArrayList<ValidationElement> validationErrors = new ArrayList<ValidationElement>();

	/**
	 * An entry with the same name replaces the old one, which moves it to the end of the list. The
	 * new entry's element must be non-null, because it is initialized here.
	 */
	public void addConfigurationEntry(ConfigurationEntry entry)
	{
		this.configurationEntries.remove(getConfigurationEntry(entry.getName()));
		this.configurationEntries.add(entry);
		entry.getConfigElement().initialize(entry);
	}

	public void validateAll()
	{
		for (ConfigurationEntry entry : configurationEntries)
		{
			entry.resetValidation();
			entry.doValidation();
		}
	}

	public void validatePlugins()
	{
		for (ConfigurationEntry entry : configurationEntries)
		{
			if (entry.isPlugin())
			{
				entry.resetValidation();
				entry.doValidation();
			}
		}
	}

	/**
	 * Dependents are collected before the reset. Every one of them is then reset and validated
	 * again, so they pick up this entry's new result.
	 */
	public void revalidateEntry(ConfigurationEntry entry)
	{
		List<ConfigurationEntry> depends = getDependentEntries(entry);

		entry.resetValidation();
		entry.doValidation();

		for (ConfigurationEntry dep : depends)
		{
			dep.resetValidation();
			dep.doValidation();
		}
	}

	/**
	 * An entry that lists the given one twice is added twice.
	 */
	public List<ConfigurationEntry> getDependentEntries(ConfigurationEntry entry)
	{
		List<ConfigurationEntry> back = new ArrayList<ConfigurationEntry>();
		for (ConfigurationEntry ce : configurationEntries)
		{
			List<ConfigurationEntry> depends = ce.getDependencyEntries();
			for (ConfigurationEntry entry2 : depends)
			{
				if (entry2.equals(entry))
				{
					back.add(ce);
				}
			}
		}

		return back;
	}

	/**
	 * Elements are only ever added here, so repeated validations keep adding to the same list.
	 */
	public void addErrors(List<ValidationElement> elements)
	{
		validationErrors.addAll(elements);
	}

	public void startup()
	{
		validateAll();
	}

	public String getDoNotCloseReason()
	{
		return null;
	}

	public Iterator<ConfigurationEntry> entriesIterator()
	{
		return this.configurationEntries.iterator();
	}

	/**
	 * Exact, case-sensitive match, which needs every stored entry to have a non-null name. Returns
	 * null when no entry matches.
	 */
	public ConfigurationEntry getConfigurationEntry(String entryName)
	{
		for (ConfigurationEntry entry : configurationEntries)
		{
			if (entry.getName().equals(entryName))
				return entry;
		}

		return null;
	}

	public Collection<ConfigurationEntry> getConfigurationEntries()
	{
		return Collections.unmodifiableCollection(configurationEntries);
	}

	public int getStatus()
	{
		int base = ConfigurationEntry.STATE_TESTING_OK;
		return base;
	}

	/**
	 * applyChanges has already revalidated each enabled entry. validateAll then resets and starts
	 * every entry once more.
	 */
	public void saveAll()
	{
		for (ConfigurationEntry entry : configurationEntries)
		{
			entry.applyChanges();
		}

		validateAll();
	}

	public void appendPluginConfigurationEntry(List<ConfigurationEntry> entries)
	{
		for (ConfigurationEntry entry : configurationEntries)
		{
			if (entry.isPlugin() && entries.contains(entry) == false)
			{
				entries.add(entry);
			}
		}
	}

	/**
	 * Requires an entry named "server". Plugin entries are dropped from its dependencies and
	 * removed.
	 */
	public void removePluginElements()
	{
		ConfigurationEntry pluginsEntry = getConfigurationEntry("server");
		Iterator<ConfigurationEntry> iter = configurationEntries.iterator();
		while (iter.hasNext())
		{
			ConfigurationEntry ce = iter.next();
			if (ce.isPlugin())
			{
				pluginsEntry.removeDenpendency(ce.getName());
				iter.remove();
			}
		}
	}

	/**
	 * After this call, doValidation on any entry only refreshes its enabled flag.
	 */
	public void setNoValidation()
	{
		for (ConfigurationEntry entry : configurationEntries)
		{
			entry.setValidationMode(ConfigurationEntry.MODE_NONE);
		}
	}
}
