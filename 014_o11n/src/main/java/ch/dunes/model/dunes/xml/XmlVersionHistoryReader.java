package ch.dunes.model.dunes.xml;

import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a version history from the XML written by {@link XmlVersionHistoryWriter}.
 */
public class XmlVersionHistoryReader {

    public XmlVersionHistoryReader() {
    }

    /**
     * The history read from the XML; an empty history for empty XML. Unreadable XML raises an
     * IllegalArgumentException.
     */
    public VersionHistory readFromXml(String xml) {
        // Null or blank XML gives a history with an empty item list, never a null list.
        VersionHistory history = new VersionHistory();
        List<VersionHistoryItem> items = new ArrayList<VersionHistoryItem>();
        if (xml != null && xml.trim().length() > 0) {
            Document doc = parse(xml);
            // A new formatter per call: SimpleDateFormat is not thread-safe, and it must match the
            // writer's pattern and UTC zone.
            SimpleDateFormat format = XmlVersionHistoryWriter.dateFormat();
            // All item elements below the root are read, in document order.
            NodeList nodes = doc.getDocumentElement().getElementsByTagName(XmlVersionHistoryWriter.ITEM);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                VersionHistoryItem item = new VersionHistoryItem();
                item.setVersion(attribute(element, XmlVersionHistoryWriter.ATT_VERSION));
                item.setUser(attribute(element, XmlVersionHistoryWriter.ATT_USER));
                String date = attribute(element, XmlVersionHistoryWriter.ATT_DATE);
                // A missing date leaves the item date unset; a date in another format stops the
                // whole read.
                if (date != null) {
                    try {
                        item.setDate(format.parse(date));
                    } catch (ParseException e) {
                        throw new IllegalArgumentException("Invalid date '" + date + "' in version history", e);
                    }
                }
                item.setComment(childText(element, XmlVersionHistoryWriter.COMMENT));
                item.setElementContent(childText(element, XmlVersionHistoryWriter.CONTENT));
                items.add(item);
            }
        }
        history.setVersionHistoryItems(items);
        return history;
    }

    private static Document parse(String xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // A DOCTYPE makes parsing throw, which surfaces as IllegalArgumentException.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to read version history : " + e.getMessage(), e);
        }
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * First matching element anywhere below the item, or null.
     */
    private static String childText(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent();
    }
}
