package ch.dunes.vso.configuration.web.commons.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Read and modify the xml file configuration of the log file in order to 
 * determine the log level of the output console.
 */

public class LogFileConfiguration {
	private static Logger log = LoggerFactory.getLogger(LogFileConfiguration.class);
	public String consoleLogLevel;
	public String chDunesLogLevel;
	public String s;
	public Element attr;
	public String dateFormat;
	
	/**
	 * Load and parse the xml file.
	 * @return the xml file as a Dom Document
	 * @param file : file path
	 */
	public Document loadXML(String file){
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// External entities are not needed to read the log configuration
			try {
				// Turning off external general and parameter entities stops the parser from
				// fetching outside resources; a parser that rejects these features only logs it
				// and parsing goes on.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				log.debug("External entities could not be disabled", e);
			}
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				log.debug("Error while parsing", e);
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(file));
			} catch (FileNotFoundException e) {
				log.debug("Error while loading the file :" + file, e);
			}
			Document docu = null;
			try {
				// If the builder could not be created or the file could not be opened, builder or
				// fis is null here; the NullPointerException this raises is caught by the outer
				// catch and the method returns null.
				docu = builder.parse(fis);
			} catch (SAXException e) {
				log.debug("Error while parsing " + file + " in DOM Document", e);
			} catch (IOException e) {
				log.debug("Error with the file : "+ file, e);
			}
			doc = docu;
		} catch (Exception e) {
			log.debug("Error with the loading the file : " + file, e);
		}
		// Every failure is only logged at debug level and leaves the result null, so callers must
		// treat a null Document as "could not load"; readXML already returns null for it.
		return doc;
	}
	
	/**
	 * Read the different appenders he finds and picks the one with the corresponding name.
	 * When he has found it, he is record the value of the loglevel, and does it 
	 * for each param he find in it.
	 * @param doc : DOM document that you want to read
	 */
	public String readXML(Document doc) {
		if (doc != null) {
			Element root = doc.getDocumentElement(); // Get the doc root
			NodeList nl = root.getElementsByTagName("appender");
			for (int i = 0; i < nl.getLength(); i++) {
				Element mbean = (Element) nl.item(i);
				String name = mbean.getAttribute("name");
				// Only the appender named exactly CONSOLE is read; compareTo is case sensitive, so
				// "console" is skipped and consoleLogLevel keeps its previous value.
				if (name.compareTo("CONSOLE") == 0) {
					NodeList nl2 = mbean.getElementsByTagName("param");
					for (int j = 0; j < nl2.getLength(); j++) {
						Element attr = (Element) nl2.item(j);
						String nameattr = attr.getAttribute("name");
						if (nameattr.compareTo("Threshold") == 0) {
							consoleLogLevel = attr.getAttribute("value");
						}
						else if (nameattr.compareTo("ConversionPattern") == 0) {
							String format = attr.getAttribute("value");
							// Takes the pattern between "%d{" and the next "}", e.g. "%d{ISO8601}
							// %-5p %m%n" gives "ISO8601"; a bare %d without braces leaves
							// dateFormat unchanged.
							int indexStart = format.indexOf("%d{");
							int indexEnd = format.indexOf("}", indexStart);
							if (indexStart >= 0 && indexEnd > indexStart) {
								dateFormat = format.substring(indexStart+3, indexEnd);
							}
						}
					}					
				}
			}
			NodeList nlcat = root.getElementsByTagName("category");
			for (int k = 0; k < nlcat.getLength(); k++) {
				Element mbeancat = (Element) nlcat.item(k);
				String namecat = mbeancat.getAttribute("name");
				if (namecat.compareTo("ch.dunes") == 0) {
					NodeList nlcat2 = mbeancat.getElementsByTagName("priority");
					for (int l = 0; l < nlcat2.getLength(); l++) {
						Element attrcat = (Element) nlcat2.item(l);
						// When several priority elements exist under the category, the last one
						// wins.
						chDunesLogLevel = attrcat.getAttribute("value");
					}
				}
			}
			// The returned value is the ch.dunes category level, not the console threshold; it may
			// be null when no such category exists.
			return chDunesLogLevel;		
		}
		return null;	
	}

	/** 
	 * read the different appenders he finds, and picks them who has the good name.
	 * When he finds it he is replacing their <I>Threshold</I> by the value given in parameter
	 * and if he doesn't find any Threshold attribute he is adding it.
	 * @param value : Value of the Log level.
	 * @param doc : Dom document you want to modify.
	 */
	public void modifyXML(String value, Document doc) {
		// Nothing changes when the value equals the cached chDunesLogLevel, so readXML must run
		// first for this cache to match the file; a null value throws NullPointerException.
		if (!value.equals(chDunesLogLevel)) {
			Element root = doc.getDocumentElement(); // Get the doc root
			NodeList nl = root.getElementsByTagName("appender");
			for (int i = 0; i < nl.getLength(); i++) {
				Element mbean = (Element) nl.item(i);
				String name = mbean.getAttribute("name");
				// Both CONSOLE and FILE appenders get the new threshold, although only CONSOLE is
				// read back by readXML.
				if ((name.compareTo("CONSOLE") == 0) || (name.compareTo("FILE") == 0)) {
					boolean found = false;
					NodeList nl2 = mbean.getElementsByTagName("param");
					for (int j = 0; j < nl2.getLength(); j++) {
						Element attr = (Element) nl2.item(j);
						String nameattr = attr.getAttribute("name");
						if (nameattr.compareTo("Threshold") == 0) {
							attr.setAttribute("value", value);
							consoleLogLevel = value;
							found = true;
						}
					}
					// An appender with no Threshold param gets one appended, so later reads find
					// it; consoleLogLevel is not updated on this path.
					if (found == false) {
						Element thElement = doc.createElement("param");
						thElement.setAttribute("name", "Threshold");
						thElement.setAttribute("value", value);
						mbean.appendChild(thElement);
					}					
				}
			}
			NodeList nlcat = root.getElementsByTagName("category");
			for (int k = 0; k < nlcat.getLength(); k++) {
				Element mbeancat = (Element) nlcat.item(k);
				String namecat = mbeancat.getAttribute("name");
				if (namecat.compareTo("ch.dunes") == 0) {
					NodeList nlcat2 = mbeancat.getElementsByTagName("priority");
					for (int l = 0; l < nlcat2.getLength(); l++) {
						Element attrcat = (Element) nlcat2.item(l);
						attrcat.setAttribute("value", value);
						// chDunesLogLevel only changes when a ch.dunes category with a priority
						// element exists, so the early-exit check above stays tied to what the
						// file holds.
						chDunesLogLevel = value;
					}
				}
			}
		}		
	}
	
	/** 
	 * Transform the new DOM document in a XML file.
	 * Overwrite the old file and set the doctype to log4j doctype.
	 * @param file : Path of the file you want to write.
	 * @param doc : The DOM Document that it will transform in xml file.
	 */
	public void saveXML(String file, Document doc) {
		Source source = new DOMSource(doc);
		Result result = new StreamResult(file);
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer trans = null;
		try {
			trans = factory.newTransformer();
		} catch (TransformerConfigurationException e) {
			log.debug("Error while transforming the Dom Document", e);
		}
		// If newTransformer failed, trans is null and this throws NullPointerException, which is
		// not caught here.
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// The output gets a DOCTYPE with system id log4j.dtd so log4j can validate the rewritten
		// file; the existing file at that path is overwritten.
		trans.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "log4j.dtd");
		try {
			trans.transform(source, result);
		} catch (TransformerException e) {
			log.debug("Error while transforming the Dom Document in xml file", e);
		}
	}
	
	/**
	 * Get the Console Log Level.
	 * @return The Console Log Level in a String.
	 */
	public String getConsoleLogLevel() {
		return consoleLogLevel;
		
	}
	
	/**
	 * Get the date format.
	 * @return String of the date format.
	 */
	public String getDateFormat() {
		return dateFormat;
	}
}
