package ch.dunes.vso.sdk.install;

import ch.dunes.model.client.IVSOFactoryClient;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Base for install steps: properties are filled from XML attributes by the factory, then
 * performInstallation runs.
 */
public abstract class AbstractInstallationAction
{
	protected Logger log = LoggerFactory.getLogger(getClass());
	private Properties properties = new Properties();
	/**
	 * Must be set before getResourceStream is called, otherwise that call throws a
	 * NullPointerException.
	 */
	private ClassLoader pluginClassLoader;

	/**
	 * Executes the installation action (implementation class defined).
	 */
	public abstract boolean performInstallation(String moduleName, IVSOFactoryClient factory) throws InstallationException;

	public void setProperty(String key, String value)
	{
		this.properties.setProperty(key, value);
	}

	public String getProperty(String key)
	{
		return this.properties.getProperty(key);
	}

	/**
	 * This method can be used to initialize the action from its XML attributes.
	 * 
	 * @throws SAXException
	 */
	public void initFromXml() throws SAXException
	{

	}

	public ClassLoader getPluginClassLoader()
	{
		return pluginClassLoader;
	}

	public void setPluginClassLoader(ClassLoader pluginClassLoader)
	{
		this.pluginClassLoader = pluginClassLoader;
	}

	public InputStream getResourceStream(String key)
	{
		// Returns null when the resource is absent; callers check for that themselves.
		return getPluginClassLoader().getResourceAsStream(key);
	}

	public String getDisplayName()
	{
		// we return the class name by default
		return this.getClass().getCanonicalName();
	}
}
