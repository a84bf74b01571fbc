package ch.dunes.vso.configuration.web.commons.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Classe qui permet de modifier les propriétés du Log.
 * 
 * @deprecated
 */

@Deprecated
public class FichierConfigurationLog {

    private static Logger log = LoggerFactory.getLogger(FichierConfigurationLog.class);

    /** the log level for the console */
    public String consoleLogLevel;

    /** the log level for the ch.dunes category */
    public String chDunesLogLevel;

    public String s;
    public Node _noeud;
    public Element attr;

    /** the date format for the output log */
    public String dateFormat;

    /**
     * Charge le fichier log4j.xml en DOM Document
     * 
     * @param file
     *            the file to load into a DOM Document
     * @return the resulting DOM Document
     */
    public Document chargementXML(String file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            factory.setValidating(false);
            try {
                // Turns off external entity resolution. A parser that rejects these features only
                // logs the failure and then parses with its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                log.debug("Error while disabling external entities", e);
            }
            DocumentBuilder builder = null;
            try {
                // If builder creation or opening the file fails, builder or fis stays null. The
                // parse below then throws NullPointerException, and the outer catch returns null.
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

            Document doc = null;
            try {
                doc = builder.parse(fis);
            } catch (SAXException e) {
                log.debug("Error while parsing " + file + " in DOM Document", e);
            } catch (IOException e) {
                log.debug("Error with the file : " + file, e);
            }
            return doc;
        } catch (Exception e) {
            log.debug("Error with the loading the file : " + file, e);
            return null;
        }
    }

    /**
     * Lit les niveau du Log affiche dans la console et pour le paquet ch.dunes et les ramene dans la
     * classe
     * 
     * @param doc
     *            the DOM Document to parse
     * @return the configured ch.dunes level
     */
    public String lectureXML(Document doc) {
        // A null document gives null. Otherwise the method returns the last priority value found
        // under the ch.dunes category, or the previous field value if there is none.
        if (doc != null) {

            Element racine = doc.getDocumentElement();

            // Enregistrement de l'appender du Log pour la console
            NodeList nl = racine.getElementsByTagName("appender");
            for (int i = 0; i < nl.getLength(); i++) {

                Element mbean = (Element) nl.item(i);
                String name = mbean.getAttribute("name");
                if (name.compareTo("CONSOLE") == 0) {

                    NodeList nl2 = mbean.getElementsByTagName("param");

                    for (int j = 0; j < nl2.getLength(); j++) {
                        Element attr = (Element) nl2.item(j);
                        String nameattr = attr.getAttribute("name");
                        if (nameattr.compareTo("Threshold") == 0) {
                            // Enregistrement du Log level
                            consoleLogLevel = attr.getAttribute("value");
                        } else if (nameattr.compareTo("ConversionPattern") == 0) {
                            // Enregistrement du format
                            String format = attr.getAttribute("value");
                            // Takes the text between "%d{" and the next "}". For example,
                            // "%d{ISO8601} %m" gives "ISO8601". Without "%d{...}" the date format
                            // stays as it was.
                            int indexStart = format.indexOf("%d{");
                            int indexEnd = format.indexOf("}", indexStart);
                            if (indexStart != -1 && indexEnd != -1) {
                                dateFormat = format.substring(indexStart + 3, indexEnd);
                            }
                        }
                    }
                }
            }

            // Enregistrement du Log level pour toutes les categories ch.dunes...
            NodeList nlcat = racine.getElementsByTagName("category");
            for (int k = 0; k < nlcat.getLength(); k++) {

                Element mbeancat = (Element) nlcat.item(k);
                String namecat = mbeancat.getAttribute("name");
                if (namecat.compareTo("ch.dunes") == 0) {

                    NodeList nlcat2 = mbeancat.getElementsByTagName("priority");
                    for (int l = 0; l < nlcat2.getLength(); l++) {

                        Element attrcat = (Element) nlcat2.item(l);
                        chDunesLogLevel = attrcat.getAttribute("value");

                    }
                }
            }
            return chDunesLogLevel;
        }
        return null;
    }

    /**
     * Modifie le niveau du Log pour l'appender de la console et la categorie ch.dunes...
     * 
     * @param valeur
     *            the new configured level
     * @param doc
     *            the DOM Document needing to be modified
     */
    public void modificationXML(String valeur, Document doc) {
        // Compares against the level last read or written. When the value is unchanged, the
        // document is left alone. A null valeur throws NullPointerException.
        if (!valeur.equals(chDunesLogLevel)) {

            Element racine = doc.getDocumentElement();

            // Enregistrement de l'appender du Log pour la console
            NodeList nl = racine.getElementsByTagName("appender");
            for (int i = 0; i < nl.getLength(); i++) {

                Element mbean = (Element) nl.item(i);
                String name = mbean.getAttribute("name");
                // Both CONSOLE and FILE appenders get the new threshold, while lectureXML reads
                // only CONSOLE.
                if (name.compareTo("CONSOLE") == 0 || name.compareTo("FILE") == 0) {
                    boolean found = false;
                    NodeList nl2 = mbean.getElementsByTagName("param");
                    for (int j = 0; j < nl2.getLength(); j++) {

                        Element attr = (Element) nl2.item(j);
                        String nameattr = attr.getAttribute("name");
                        if (nameattr.compareTo("Threshold") == 0) {
                            // Enregistrement du Log level
                            attr.setAttribute("value", valeur);
                            consoleLogLevel = valeur;
                            found = true;
                        }
                    }
                    // Appenders without a Threshold param get one appended, so every CONSOLE or
                    // FILE appender ends up with the level.
                    if (!found) {
                        // no level defined for the appender, we have to add it
                        Element thElement = doc.createElement("param");
                        thElement.setAttribute("name", "Threshold");
                        thElement.setAttribute("value", valeur);
                        mbean.appendChild(thElement);
                    }
                }
            }

            // Enregistrement du Log level pour la categorie ch.dunes
            NodeList nlcat = racine.getElementsByTagName("category");
            for (int k = 0; k < nlcat.getLength(); k++) {

                Element mbeancat = (Element) nlcat.item(k);
                String namecat = mbeancat.getAttribute("name");
                if (namecat.compareTo("ch.dunes") == 0) {

                    NodeList nlcat2 = mbeancat.getElementsByTagName("priority");
                    // A ch.dunes category without a priority element is not given one, and
                    // chDunesLogLevel then stays unchanged.
                    for (int l = 0; l < nlcat2.getLength(); l++) {

                        Element attrcat = (Element) nlcat2.item(l);
                        attrcat.setAttribute("value", valeur);
                        chDunesLogLevel = valeur;
                    }
                }
            }
        }
    }

    /**
     * Extrait le contenu du fichier log (en String) permettant de recuperer differentes infos sur la
     * config (Memoire, ajout de plugins...)
     * 
     * @param file
     *            the file to read
     * @return the content of the file as a String
     */
    public String getServerBootLog(String file) {
        // Reads the file one character at a time with the platform default charset. If opening
        // fails, the reader is null, the read throws, and the outer catch makes the method return
        // null.
        try {
            // Ouverture du fichier
            File fichier = new File(file);
            FileReader fluxLectureTexte = null;
            try {
                fluxLectureTexte = new FileReader(fichier);
            } catch (FileNotFoundException e) {
                log.debug("Error while loading file : " + file, e);
            }
            StringBuffer contenu = new StringBuffer();
            try {
                int car;
                while ((car = fluxLectureTexte.read()) != -1) {
                    contenu.append((char) car);
                }
            } catch (IOException e) {
                log.debug("Error while loading file in the StringBuffer", e);
            }

            try {
                fluxLectureTexte.close();
            } catch (IOException e) {
                log.debug("Error while closing file : " + file, e);
            }
            return contenu.toString();
        } catch (Exception e) {
            log.debug("Error, cannot find the file :" + file, e);
        }
        return null;
    }

    /**
     * Creée une nouvelle version du fichier log4j.xml
     * 
     * @param file
     *            the file name to change
     * @param doc
     *            the DOM Document with the new values
     */
    public void enregistrementXML(String file, Document doc) {
        Source source = new DOMSource(doc);
        Result resultat = new StreamResult(file);
        TransformerFactory fabrique = TransformerFactory.newInstance();
        Transformer trans = null;

        try {
            // If creating the transformer fails, trans stays null and the next line throws
            // NullPointerException to the caller.
            trans = fabrique.newTransformer();
        } catch (TransformerConfigurationException e) {
            log.debug("Error while transforming the Dom Document", e);
        }
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // Writes a DOCTYPE that refers to log4j.dtd, so the saved file keeps its DTD reference.
        trans.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "log4j.dtd");

        try {
            trans.transform(source, resultat);
        } catch (TransformerException e) {
            log.debug("Error while transforming the Dom Document in xml file", e);
            throw new IllegalStateException("The log configuration could not be written to " + file, e);
        }
    }

    /**
     * Get the console log level
     * 
     * @return consoleLogLevel the console log level
     */
    public String getConsoleLogLevel() {
        return consoleLogLevel;
    }

    /**
     * Get the date format
     * 
     * @return dateFormat the date format
     */
    public String getDateFormat() {
        return dateFormat;
    }
}
