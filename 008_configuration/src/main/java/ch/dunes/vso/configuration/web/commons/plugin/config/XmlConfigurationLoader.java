/*
 * Parses the plugin descriptor at /VSO-INF/vso.xml under a base URL and records what it declares
 * into one PluginConfigurationElement. loadByUrl builds a SAX parser with this object as its
 * content handler. processStartElement then fills the element from module, configuration,
 * finder-datasource, installation and action tags, while the end-tag and document hooks do
 * nothing. The element is either the one given to the constructor or a new one, and passing the
 * same element to several loaders makes them all write into it. Read it with
 * getPluginConfigurationElement after loadByUrl returns.
 */
package ch.dunes.vso.configuration.web.commons.plugin.config;

import ch.dunes.io.FileHelper;
import ch.dunes.net.URLHelper;
import ch.dunes.util.xml.BasicXmlReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlConfigurationLoader extends BasicXmlReader {

	public static final String BASE_XML_FILE = "/VSO-INF/vso.xml";
	
	private StringBuffer buffer;
	
	private PluginConfigurationElement currentConfigurationElement;

	/**
	 * A null argument is replaced by a fresh element, so the getter never returns null.
	 */
	public XmlConfigurationLoader(PluginConfigurationElement configurationElement) {
		currentConfigurationElement = configurationElement;
		if (currentConfigurationElement == null)
			currentConfigurationElement = new PluginConfigurationElement();
	}
	
	/**
	 * The descriptor path is appended to the given URL. A missing file or a parse error propagates
	 * to the caller. The stream is closed whether parsing succeeds or fails, and failures on close
	 * are ignored.
	 */
	public void loadByUrl(URL baseURl) throws FileNotFoundException, SAXException, IOException {
		URL xmlUrl = URLHelper.appendPath(baseURl, BASE_XML_FILE);
		parser = XMLReaderFactory.createXMLReader();
		// do not resolve external entities from the plugin descriptor
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setContentHandler(this);		
		InputStream in = null;
		
		try {
		    in = xmlUrl.openStream();
			input = new InputSource(in);		
			parser.parse(input);
		}
		finally {
			if (in != null) {
				try { in.close(); } catch (Exception ex) {}
			}
		}

	}
	
	/**
	 * @return the currentConfigurationElement
	 */
	public PluginConfigurationElement getPluginConfigurationElement() {
		return currentConfigurationElement;
	}

	@Override
	protected void processStartElement(String elm, Attributes att)
			throws SAXException {
		
		// A module must have a name. display-name falls back to the name, and a missing or
		// non-numeric build-number is stored as -1, e.g. "abc" gives -1 and "1234" gives 1234.
		if (elm.equals("module")) {
			// read module attributes
			String name = att.getValue("name");
			String displayName = att.getValue("display-name");
			String version = att.getValue("version");
			String buildNumberString = att.getValue("build-number");

			if (displayName == null)
				displayName = name;
			
			if (name == null)
				throw new SAXException("Module has no 'name'");
			
			currentConfigurationElement.setName(name);
			currentConfigurationElement.setVersion(version);
			currentConfigurationElement.setDisplayName(displayName);
			currentConfigurationElement.setVersion(version);
			
			if (buildNumberString != null) {
				try {
					currentConfigurationElement.setBuildNumber(Long.parseLong(buildNumberString));
				}
				catch (NumberFormatException ex) {
					currentConfigurationElement.setBuildNumber(-1);
				}
			}
			else currentConfigurationElement.setBuildNumber(-1);
		}
		else if (elm.equals("configuration")) {
			// A configuration tag without attributes changes nothing. With any attribute it marks
			// the plugin as having configuration, even if none of the three known attributes is
			// present.
			if (att.getLength() > 0) {
				String adaptorClass = att.getValue("adaptor-class");
				String validation = att.getValue("validation");
				String configWar = att.getValue("configuration-war");
				
				currentConfigurationElement.setConfigurationAdaptorClassName(adaptorClass);
				
				// configuration-war loses its extension and gains a leading slash: "config.war"
				// becomes "config" and then "/config".
				if (configWar != null) 
					configWar = FileHelper.getNameWithoutExtension(configWar);
				if (configWar != null && !configWar.startsWith("/")) configWar = "/" + configWar;
				
				currentConfigurationElement.setConfigurationWar(configWar);
				currentConfigurationElement.setHasConfiguration(true);
				
				// Only a case-insensitive "enabled" turns validation on; any other value leaves
				// the current setting untouched.
				if (validation != null && "enabled".equalsIgnoreCase(validation)) 
					currentConfigurationElement.setValidationEnabled(true);
			}
		}
		else if (elm.equals("finder-datasource")) {
			String name = att.getValue("name");
			String className = att.getValue("adaptor-class");
			
			currentConfigurationElement.addDatasource(name, className);
		}
		else if (elm.equals("installation")) {
			currentConfigurationElement.setHasInstallActions(true);
		}
		else if (elm.equals("action")) {
			// Each action tag adds one InstallationAction in document order, with the resource
			// path reduced by FileHelper.getFileName.
			String type = att.getValue("type");
			String name = att.getValue("resource");
			
			name = FileHelper.getFileName(name);
			InstallationAction action = new InstallationAction();
			action.setType(type);
			action.setName(name);
			
			currentConfigurationElement.installationActions.add(action);
		}
		
	}

	@Override
	protected void processEndElement(String elm) throws SAXException {

	}

	@Override
	protected void postProcessDocument() throws SAXException {

		
	}

	@Override
	protected void preProcessDocument() throws SAXException {

	}

	@Override
	public void characters (char[] chars, int start, int length)
		    throws SAXException
	{
		// Character data is kept only while buffer is non-null.
		if (buffer != null){
	        buffer.append(chars,start,length);
	    }
	}
}
