/*
 * SAX handler that turns config-entry elements into ConfigurationEntry objects bound to the given
 * panel, kept in document order. Each nested depends element is added as a dependency of the
 * enclosing entry. A start tag builds the current entry, and its end tag appends it and clears the
 * state, so depends must appear inside a config-entry.
 */
package ch.dunes.vso.configuration.web.commons.xml;

import ch.dunes.util.Localizator;
import ch.dunes.util.xml.BasicXmlReader;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ConfigurationPanel;
import ch.dunes.vso.configuration.web.commons.authentication.Config_Authentication;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlConfigurationReader extends BasicXmlReader
{
    /**
     * Title and description attributes are keys into this Configuration bundle, loaded through
     * Config_Authentication's class loader.
     */
    static Localizator _local = new Localizator(Config_Authentication.class.getClassLoader(),
					    "ch/dunes/vso/configuration/web/commons/resources/Configuration");

    private List<ConfigurationEntry> entries;
    
    private ConfigurationEntry currentEntry;
    private String currentEntryName;
    
    private ConfigurationPanel configPanel;
    
    public XmlConfigurationReader(ConfigurationPanel panel)
    {
	this.entries = new ArrayList<ConfigurationEntry>();
	
	this.configPanel = panel;
    }
    
    protected void preProcessDocument() throws SAXException
    {
	
    }

    protected void processEndElement(String elm) throws SAXException
    {
	if ("config-entry".equals(elm))
	{
	    this.entries.add(currentEntry);
	    currentEntry = null;
	    currentEntryName = null;
	}
    }

    protected void processStartElement(String elm, Attributes att) throws SAXException
    {
	if ("config-entry".equals(elm))
	{
	    // read element properties
	    String desc;
		
	    // name, title and java-class are required, and a missing one aborts parsing with a
	    // SAXException. description, validation and scrollable are optional.
	    currentEntryName = att.getValue("name");
	    if (currentEntryName == null)
		    throw new SAXException("name cannot be null for a 'config-entry' ");

	    String title = att.getValue("title");
	    if (title == null)
		throw new SAXException("title cannot be null for a 'config-entry' ");
	    title = _local.getResourceString(title);
	    
	    desc = att.getValue("description");
	    desc = _local.getResourceString(desc);
	    
	    String javaClass = att.getValue("java-class");
	    if (javaClass == null)
		throw new SAXException("javaClass cannot be null for a 'config-entry' ");
	    
	    String validate = att.getValue("validation");
	    String scrollable = att.getValue("scrollable");
	    // build the configuration entry
	    currentEntry = new ConfigurationEntry(configPanel, title);
	    currentEntry.setName(currentEntryName);
	    currentEntry.setElementClassName(javaClass);
	    currentEntry.setTooltip(desc);
	    currentEntry.setValidationModeString(validate);
	    // scrollable is set only when present. Boolean.parseBoolean makes "TRUE" true and any
	    // other text, such as "yes", false.
	    if (scrollable!=null)
		currentEntry.setScrollable(Boolean.parseBoolean(scrollable));
	}
	else if ("depends".equals(elm))
	{
	    String name = att.getValue("name");
	    if (name == null)
		throw new SAXException("name cannot be null for a 'depends' ");
		
	    currentEntry.addDependency(name);
	}
    }

    protected void postProcessDocument() throws SAXException
    {
	
    }
    
    /**
     * Returns a copy, so callers cannot change the reader's own list.
     */
    public List<ConfigurationEntry> getEnries()
    {
        return new ArrayList<ConfigurationEntry>(entries);
    }

}
