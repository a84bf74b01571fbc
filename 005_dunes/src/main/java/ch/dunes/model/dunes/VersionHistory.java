package ch.dunes.model.dunes;

import ch.dunes.model.dunes.xml.XmlVersionHistoryReader;
import ch.dunes.model.dunes.xml.XmlVersionHistoryWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The version history of an object: the list of its versions (XML) and the content of each.
 */
public class VersionHistory extends DunesObject {

    private static final long serialVersionUID = 1L;

    private String dunesObjectId;
    private String xmlContent;
    private byte[] lastContentSignature;
    private String parentDunesObjectName;
    private Date deletionDate;

    public VersionHistory() {
        super();
    }

    public VersionHistory(String id) {
        super(id);
    }

    public String getDunesObjectId() {
        return dunesObjectId;
    }

    public void setDunesObjectId(String dunesObjectId) {
        this.dunesObjectId = dunesObjectId;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public byte[] getLastContentSignature() {
        return lastContentSignature;
    }

    public void setLastContentSignature(byte[] lastContentSignature) {
        this.lastContentSignature = lastContentSignature;
    }

    public String getParentDunesObjectName() {
        return parentDunesObjectName;
    }

    public void setParentDunesObjectName(String parentDunesObjectName) {
        this.parentDunesObjectName = parentDunesObjectName;
    }

    public Date getDeletionDate() {
        return deletionDate;
    }

    public void setDeletionDate(Date deletionDate) {
        this.deletionDate = deletionDate;
    }


    private static final Logger log = LoggerFactory.getLogger(VersionHistory.class);

    /**
     * Never null: the setter replaces null with an empty list.
     */
    private List<VersionHistoryItem> versionHistoryItems = new ArrayList<VersionHistoryItem>();

    /**
     * A history read from its XML form (items with their content).
     */
    public static VersionHistory newWithXmlContent(String xml) {
        VersionHistory history = null;
        // A reader failure is only logged. The caller then gets an empty history with a null id,
        // never an exception or null.
        try {
            history = new XmlVersionHistoryReader().readFromXml(xml);
        } catch (Exception e) {
            log.warn("Unable to read version history : " + e.getMessage());
        }
        if (history == null) {
            history = new VersionHistory(null);
        }
        // The given XML is kept even when it could not be parsed, so it is not lost when written
        // back.
        history.setXmlContent(xml);
        return history;
    }

    public List<VersionHistoryItem> getVersionHistoryItems() {
        return versionHistoryItems;
    }

    public void setVersionHistoryItems(List<VersionHistoryItem> versionHistoryItems) {
        this.versionHistoryItems = versionHistoryItems != null ? versionHistoryItems : new ArrayList<VersionHistoryItem>();
    }

    /**
     * The item of the given version, or null.
     */
    public VersionHistoryItem findVersion(String version) {
        for (VersionHistoryItem item : versionHistoryItems) {
            // An item with a null version never matches, so findVersion(null) returns null. Only
            // the first match is returned.
            if (item.getVersion() != null && item.getVersion().equals(version)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds an item, replacing the one of the same version.
     */
    public void insertVersionHistoryItem(VersionHistoryItem item) {
        // Removing first keeps at most one item per version. The new item goes at the end of the
        // list, not where the replaced one was. The item must be non-null.
        removeVersionHistoryItem(item.getVersion());
        versionHistoryItems.add(item);
    }

    public void removeVersionHistoryItem(String version) {
        VersionHistoryItem item = findVersion(version);
        if (item != null) {
            // VersionHistoryItem does not override equals, so this removes that very instance.
            versionHistoryItems.remove(item);
        }
    }

    /**
     * The content of an item: the one it carries, else the stored one read through the factory.
     */
    public String getItemContent(VersionHistoryItem item) {
        // Content carried by the item wins. Without a factory, the item's own content is returned
        // even when it is null.
        if (item.getElementContent() != null || getVSOFactory() == null) {
            return item.getElementContent();
        }
        try {
            return getVSOFactory().getVersionHistoryContent(this, item.getVersion());
        } catch (Exception e) {
            log.warn("Unable to read version '" + item.getVersion() + "' of '" + dunesObjectId + "' : " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the content of every item that does not carry it yet.
     */
    public void loadItemsContent() {
        for (VersionHistoryItem item : versionHistoryItems) {
            if (item.getElementContent() == null) {
                // A failed read leaves the content null, so the item is tried again on the next
                // call.
                item.setElementContent(getItemContent(item));
            }
        }
    }

    /**
     * Rewrites the XML form from the items (without their content).
     */
    public void fillXmlContentFromVersionHistoryItems() {
        try {
            // Unlike reading, a write failure is rethrown as IllegalStateException naming the
            // object id.
            xmlContent = new XmlVersionHistoryWriter().XmlContentFromVersionHistory(this, false);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write the version history of '" + dunesObjectId + "'", e);
        }
    }

}
