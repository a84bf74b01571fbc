package ch.dunes.model.dunes.xml;

import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a version history as XML: one item per version (version, date, user, comment and, when asked, the
 * content of that version).
 */
public class XmlVersionHistoryWriter {

    /**
     * Names shared with XmlVersionHistoryReader; changing one breaks reading XML already written.
     */
    static final String ROOT = "version-history";
    static final String ITEM = "item";
    static final String ATT_VERSION = "version";
    static final String ATT_DATE = "date";
    static final String ATT_USER = "user";
    static final String COMMENT = "comment";
    static final String CONTENT = "content";
    /**
     * The Z is a literal, not a zone pattern; it matches the time only because dateFormat() sets
     * UTC. Milliseconds are kept, three digits.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public XmlVersionHistoryWriter() {
    }

    /**
     * The XML of the history with the content of each version.
     */
    public String writeAsXml(VersionHistory history) {
        // Full history, each version's content included.
        return XmlContentFromVersionHistory(history, true);
    }

    /**
     * The XML of the history; the content of each version is written only when withContent is set.
     */
    public String XmlContentFromVersionHistory(VersionHistory history, boolean withContent) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(ROOT);
            doc.appendChild(root);
            SimpleDateFormat format = dateFormat();
            // Items are written in list order; a null version, date or user leaves its attribute
            // out, and a null comment or content leaves its element out.
            for (VersionHistoryItem item : history.getVersionHistoryItems()) {
                Element element = doc.createElement(ITEM);
                if (item.getVersion() != null) {
                    element.setAttribute(ATT_VERSION, item.getVersion());
                }
                if (item.getDate() != null) {
                    element.setAttribute(ATT_DATE, format.format(item.getDate()));
                }
                if (item.getUser() != null) {
                    element.setAttribute(ATT_USER, item.getUser());
                }
                if (item.getComment() != null) {
                    Element comment = doc.createElement(COMMENT);
                    comment.appendChild(doc.createCDATASection(item.getComment()));
                    element.appendChild(comment);
                }
                // Without content only the metadata of each version is written.
                if (withContent && item.getElementContent() != null) {
                    Element content = doc.createElement(CONTENT);
                    content.appendChild(doc.createCDATASection(item.getElementContent()));
                    element.appendChild(content);
                }
                root.appendChild(element);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("Unable to write version history", e);
        } catch (TransformerException e) {
            throw new IllegalStateException("Unable to write version history", e);
        }
    }

    /**
     * A new formatter each time since SimpleDateFormat keeps state; the reader uses it too, so
     * both sides stay in step.
     */
    static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
