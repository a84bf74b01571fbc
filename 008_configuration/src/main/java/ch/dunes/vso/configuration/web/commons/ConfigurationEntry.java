/*
 * Holds one configuration section and validates it on a background daemon thread. doValidation
 * first refreshes the enabled flag, then starts either validate(), which asks the
 * ConfigurationElement for ValidationElements, or dependencyValidation(), which takes the worst
 * state of the entries this one depends on. The state field moves from NOT_YET_TESTED to TESTING
 * and then to a result. The lower the result, the worse it is: OK 1, WARNING -1, ERROR -2. Results
 * are pushed to the ConfigurationPanel through addErrors. A call that arrives during a run is not
 * dropped: it sets needRevalidate, and the run starts one more validation when it ends.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;
import ch.dunes.vso.configuration.web.commons.authentication.Config_SSO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationEntry
{
	private static Logger log = LoggerFactory.getLogger(ConfigurationEntry.class);

	public final static int STATE_TESTING = 100;
	public final static int STATE_NOT_YET_TESTED = 0;
	public final static int STATE_TESTING_OK = 1;
	public final static int STATE_TESTING_WARNING = -1;
	public final static int STATE_TESTING_ERROR = -2;

	public final static int STATE_DISABLED = 1000;

	public final static int MODE_NONE = 0;
	public final static int MODE_SELF = 1;
	public final static int MODE_DEPENDS = 2;

	/**
	 * Set when doValidation is called while a run is in progress. The run clears it and validates
	 * again once it finishes.
	 */
	private boolean needRevalidate = false;
	private String title;
	private String tooltip;
	private ConfigurationElement configElement;
	private ConfigurationPanel configurationPanel;
	/**
	 * Holds one of the STATE_ constants. hasChanged, resetValidation and applyChanges set it back
	 * to NOT_YET_TESTED, and a running validation checks for this before it does its work.
	 */
	private int state;

	/**
	 * Also used as the lock around each validation body, so that validate and dependencyValidation
	 * for this entry run one at a time.
	 */
	private final List<ValidationElement> validationElements = new ArrayList<ValidationElement>();
	/**
	 * Guards the check-and-set of TESTING and the needRevalidate flag, so that two callers cannot
	 * both start a thread.
	 */
	private final Object validateLocker = new Object();

	private String elementClassName;

	private String name;
	private String displayName;

	/**
	 * Entry names resolved through the panel. The special name "_plugins" stands for every plugin
	 * entry.
	 */
	private List<String> dependencies = new ArrayList<String>();
	protected int validationMode = MODE_SELF;

	private boolean plugin;
	private String description;

	private boolean scrollable = false;

	private boolean enabled = true;

	private boolean remote = false;
	private String webapp;

	public ConfigurationEntry(ConfigurationPanel panel, String title, ConfigurationElement element)
	{
		this.title = title;
		this.configElement = element;
		configurationPanel = panel;
	}

	/**
	 * The enabled flag is refreshed even in MODE_NONE. A plugin takes it from its plugin status
	 * and any other entry from its element, so a non-plugin entry needs a non-null element here.
	 */
	public void doValidation()
	{
		if (isPlugin())
		{
			setEnabled(ConfigurationUtils.isPluginEnabled(getName()));
		}
		else
		{
			setEnabled(configElement.getEnabled());
		}

		if (validationMode == MODE_NONE)
		{
			return;
		}

		if (validationMode == MODE_SELF)
		{
			synchronized (validateLocker)
			{
				// A run is in progress, so only mark that another one is needed. Starting a second
				// thread here would run two validations of this entry at once.
				if (state == STATE_TESTING)
				{
					needRevalidate = true;
				}
				else
				{
					// State is set before the thread starts, so callers polling getFinalState see
					// TESTING at once.
					state = STATE_TESTING;
					Runnable r = new Runnable()
					{
						@Override
						public void run()
						{
							validate();
						}
					};

					Thread t = new Thread(r, "Validation : " + getTitle());
					// As a daemon thread, a pending validation never keeps the JVM alive.
					t.setDaemon(true);
					t.start();
				}
			}
		}
		else if (validationMode == MODE_DEPENDS)
		{
			synchronized (validateLocker)
			{
				if (state == STATE_TESTING)
				{
					needRevalidate = true;
				}
				else
				{
					state = STATE_TESTING;
					Runnable r = new Runnable()
					{
						@Override
						public void run()
						{
							dependencyValidation();
						}
					};

					Thread t = new Thread(r, "Validation : " + getTitle());
					t.setDaemon(true);
					t.start();
				}
			}
		}
	}

	/**
	 * Runs on its own thread. It sets this entry's state to the worst state among its enabled
	 * dependencies whose mode is not MODE_NONE, and it may start their validation and wait for
	 * them.
	 */
	private void dependencyValidation()
	{
		synchronized (validationElements)
		{
			// If a reset happened before this thread got the lock, the run is abandoned. In that
			// case no errors are reported and no revalidation is done.
			if (state != STATE_TESTING)
			{
				return;
			}

			if (configElement != null)
			{
				configElement.willStartValidation();
			}
			validationElements.clear();

			// Example: dependencies ending in OK (1), WARNING (-1) and ERROR (-2) give an
			// errorType of -2, and owner is the ERROR entry. With equal states, the first entry in
			// the list stays owner, because the test is strictly less-than.
			int errorType = STATE_TESTING_OK;
			ConfigurationEntry owner = null;
			List<ConfigurationEntry> entries = getDependencyEntries();
			for (ConfigurationEntry ve : entries)
			{
				boolean wait = false;
				if (ve.getValidationMode() != MODE_NONE && ve.isEnabled())
				{
					// A dependency never tested yet is started here, and this thread then polls it
					// every 100 ms until it leaves the testing states, starting it again when it was
					// reset meanwhile.
					if (ve.state == STATE_NOT_YET_TESTED)
					{
						ve.doValidation();
						wait = true;
					}
					else if (ve.state == STATE_TESTING)
					{
						wait = true;
					}

					if (wait)
					{
						try
						{
							while ((ve.state == STATE_TESTING || ve.state == STATE_NOT_YET_TESTED))
							{
								if (ve.state == STATE_NOT_YET_TESTED)
								{
									ve.doValidation();
								}
								Thread.sleep(100);
							}
						}
						catch (Exception ex)
						{
						}
					}

					if (ve.state < errorType)
					{
						errorType = ve.state;
						owner = ve;
					}
				}
			}

			// With no dependencies, or only ones that are skipped, the result is OK and no
			// ValidationElement is created.
			this.state = errorType;
			if (errorType == STATE_TESTING_WARNING)
			{
				// Create a warning ValidationElements
				createWarningValidationElement(validationElements,
						"Warning(s) found on configuration : " + owner.getTitle(), "Check configuration component");
			}
			else if (errorType == STATE_TESTING_ERROR)
			{
				// Create Errors
				createErrorValidationElement(validationElements,
						"Error(s) found on configuration : " + owner.getTitle(), "Check configuration component");
			}
		}

		// This runs after the validationElements lock has been released. The new run's thread can
		// then take that lock without waiting on this one.
		synchronized (validateLocker)
		{
			if (needRevalidate)
			{
				needRevalidate = false;
				doValidation();
			}
		}

		// Errors are reported after any revalidation has been started, so the panel may get this
		// run's list while the next run clears and refills it.
		configurationPanel.addErrors(validationElements);
	}

	/**
	 * A disabled entry is marked OK without calling its element and without reporting anything to
	 * the panel.
	 */
	private void validate()
	{
		if (!isEnabled())
		{
			state = STATE_TESTING_OK;
			return;
		}

		synchronized (validationElements)
		{
			if (state != STATE_TESTING)
			{
				return;
			}

			try
			{
				validationElements.clear();
				if (configElement != null)
				{
					configElement.willStartValidation();
					List<ValidationElement> errors = configElement.validateConfiguration(this);
					if (errors != null)
					{
						validationElements.addAll(errors);
					}
				}

				// Takes the lowest type found, starting from OK. Example: elements of types 10, -1
				// and 10 give WARNING (-1). Info elements (type 10) rank above OK, so they never
				// lower the result, and an empty list stays OK.
				int treshold = STATE_TESTING_OK;
				for (ValidationElement ve : validationElements)
				{
					if (ve.getType() < treshold)
						treshold = ve.getType();
				}
				this.state = treshold;
			}
			catch (Throwable ex)
			{
				// Any failure in the element, even an Error, is logged and turns the entry into
				// ERROR. Elements added before the failure are kept and still reported.
				log.error(ex.getMessage(), ex);
				this.state = STATE_TESTING_ERROR;
			}
		}

		synchronized (validateLocker)
		{
			if (needRevalidate)
			{
				needRevalidate = false;
				doValidation();
			}
		}

		configurationPanel.addErrors(validationElements);
	}

	/**
	 * Only marks the entry as needing a test. Nothing is validated until doValidation is called.
	 */
	public void hasChanged()
	{
		this.state = STATE_NOT_YET_TESTED;
	}

	public ConfigurationEntry(ConfigurationPanel panel, String title)
	{
		this(panel, title, null);
	}

	public ConfigurationElement getConfigElement()
	{
		return configElement;
	}

	public void setConfigElement(ConfigurationElement configElement)
	{
		this.configElement = configElement;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	public void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;
	}

	/*
	 * Convenience method for creating an Information ValidationElement
	 */
	public ValidationElement createInfoValidationElement(List<ValidationElement> append, String title,
			String description)
	{
		// Type 10 is higher than STATE_TESTING_OK, so info elements do not change the state worked
		// out in validate.
		ValidationElement ve = new ValidationElement(10);
		ve.setTitle(title);
		ve.setDescription(description);
		if (append != null)
		{
			append.add(ve);
		}
		return ve;
	}

	/*
	 * Convenience method for creating a Warning ValidationElement
	 */
	public ValidationElement createWarningValidationElement(List<ValidationElement> append, String title,
			String description)
	{
		// Type -1 matches STATE_TESTING_WARNING, so this element makes validate report at most
		// WARNING.
		ValidationElement ve = new ValidationElement(-1);
		ve.setTitle(title);
		ve.setDescription(description);
		if (append != null)
		{
			append.add(ve);
		}
		return ve;
	}

	/*
	 * Convenience method for creating an Error ValidationElement
	 */
	public ValidationElement createErrorValidationElement(List<ValidationElement> append, String title,
			String description)
	{
		// Type -2 matches STATE_TESTING_ERROR, the lowest value, so this element makes validate
		// report ERROR.
		ValidationElement ve = new ValidationElement(-2);
		ve.setTitle(title);
		ve.setDescription(description);
		if (append != null)
		{
			append.add(ve);
		}
		return ve;
	}

	public ConfigurationPanel getConfigurationPanel()
	{
		return configurationPanel;
	}

	public void setConfigurationPanel(ConfigurationPanel configurationPanel)
	{
		this.configurationPanel = configurationPanel;
	}

	/**
	 * A disabled entry is only reset. An enabled one saves its element and has the panel validate
	 * it again together with every entry that depends on it.
	 */
	public void applyChanges()
	{
		this.state = STATE_NOT_YET_TESTED;
		if (isEnabled())
		{
			configElement.saveState();
			configurationPanel.revalidateEntry(this);
		}
	}

	public String getElementClassName()
	{
		return elementClassName;
	}

	public void setElementClassName(String elementClassName)
	{
		this.elementClassName = elementClassName;
	}

	/**
	 * Builds a new list on each call. Names that match no entry are skipped, and "_plugins" (in
	 * any case) adds the plugin entries not already in the list.
	 */
	public List<ConfigurationEntry> getDependencyEntries()
	{
		List<ConfigurationEntry> entries = new ArrayList<ConfigurationEntry>();
		for (String entryName : dependencies)
		{
			if (entryName.equalsIgnoreCase("_plugins"))
			{
				configurationPanel.appendPluginConfigurationEntry(entries);
			}
			else
			{
				ConfigurationEntry entry = configurationPanel.getConfigurationEntry(entryName);
				if (entry != null)
				{
					entries.add(entry);
				}
			}
		}
		return entries;
	}

	public List<String> getDependencies()
	{
		return dependencies;
	}

	public void setDependencies(List<String> dependencies)
	{
		this.dependencies = dependencies;
	}

	/**
	 * A name that is already listed is ignored, so each name appears at most once.
	 */
	public void addDependency(String entryName)
	{
		if (!dependencies.contains(entryName))
		{
			dependencies.add(entryName);
		}
	}

	public void removeDenpendency(String entryName)
	{
		dependencies.remove(entryName);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getValidationMode()
	{
		return validationMode;
	}

	public void setValidationMode(int mode)
	{
		this.validationMode = mode;
	}

	/**
	 * Matching ignores case. Any other text, null included, selects MODE_SELF.
	 */
	public void setValidationModeString(String mode)
	{
		if ("none".equalsIgnoreCase(mode))
		{
			this.validationMode = MODE_NONE;
		}
		else if ("depends".equalsIgnoreCase(mode))
		{
			this.validationMode = MODE_DEPENDS;
		}
		else
		{
			this.validationMode = MODE_SELF;
		}
	}

	public void resetValidation()
	{
		this.state = STATE_NOT_YET_TESTED;
	}

	public boolean isPlugin()
	{
		return plugin;
	}

	public void setplugin(boolean flag)
	{
		this.plugin = flag;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Example: a plugin entry named "foo" with a plain element gives "Plugin/foo". A non-plugin
	 * entry with a Config_SSO element gives "VSO/sso". Config_SSO is tested first, so it wins over
	 * Config_Authentication.
	 */
	public String getConfigurationExportName()
	{
		String configName = getName();
		if (configElement instanceof Config_SSO)
		{
			configName = "sso";
		}
		else if (configElement instanceof Config_Authentication)
		{
			configName = "ldap";
		}

		if (isPlugin())
		{
			return "Plugin/" + configName;
		}
		else
			return "VSO/" + configName;
	}

	public void saveConfiguration(OutputStream stream) throws IOException
	{
		configElement.saveToStream(stream);
	}

	/**
	 * The caller's stream is read to its end into memory, 256 bytes at a time, and is not closed
	 * here. The element then gets a byte stream that holds the whole content.
	 */
	public void loadConfiguration(InputStream stream) throws IOException
	{
		ByteArrayOutputStream readStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int len = stream.read(buffer); len != -1; len = stream.read(buffer))
		{
			readStream.write(buffer, 0, len);
		}
		ByteArrayInputStream toSend = new ByteArrayInputStream(readStream.toByteArray());
		configElement.loadFromStream(toSend);
	}

	public int getState()
	{
		return state;
	}

	/**
	 * Polls every 100 ms while TESTING. If the thread is interrupted, the interrupt is logged and
	 * the loop stops, so the value returned can still be STATE_TESTING.
	 */
	public int getFinalState()
	{
		// Wait until a running validation has finished
		while (true)
		{
			if (state == STATE_TESTING)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					log.error(e.getMessage(), e);
					break;
				}
			}
			else
			{
				break;
			}
		}

		return state;
	}

	public boolean isScrollable()
	{
		return scrollable;
	}

	public void setScrollable(boolean scrollable)
	{
		this.scrollable = scrollable;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isRemote()
	{
		return remote;
	}

	public void setRemote(boolean remote)
	{
		this.remote = remote;
	}

	public String getWebapp()
	{
		return webapp;
	}

	public void setWebapp(String webapp)
	{
		this.webapp = webapp;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
}
