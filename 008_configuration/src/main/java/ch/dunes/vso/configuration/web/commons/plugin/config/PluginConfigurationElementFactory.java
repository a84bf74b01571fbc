/*
 * Builds a plug-in element from a base URL: the XML loader fills in its definition, then
 * initialize() builds its class loader, and elements with a configuration adaptor are marked
 * configurable.
 */
package ch.dunes.vso.configuration.web.commons.plugin.config;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.SAXException;

public class PluginConfigurationElementFactory {

	
	
	public PluginConfigurationElement createFromUrl(URL baseUrl) throws SAXException, IOException, ClassNotFoundException {
		PluginConfigurationElement element = new PluginConfigurationElement( baseUrl );
		
		XmlConfigurationLoader loader = new XmlConfigurationLoader( element );
		loader.loadByUrl( baseUrl );
		
		if( !element.hasConfiguration() ) {
		}
		
		// Must run after loadByUrl, because initialize() builds the class loader from the
		// classpath entries the loader collected.
		element.initialize();
		
		if( element.hasConfiguration() ) {
			element.setConfigurable(true);
		}
		return element;
	}

}
