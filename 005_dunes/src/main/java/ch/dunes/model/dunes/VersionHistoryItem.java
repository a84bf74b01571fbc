package ch.dunes.model.dunes;

import java.io.Serializable;
import java.util.Date;

/**
 * One version of an object in its version history: version number, date, comment, user and content.
 */
public class VersionHistoryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String version;
    private Date date;
    private String comment;
    private String user;
    private String elementContent;

    /**
     * Leaves the date null, unlike the three-argument constructor, which stamps the current time.
     */
    public VersionHistoryItem() {
    }

    public VersionHistoryItem(String version, String comment, String user) {
        this.version = version;
        this.comment = comment;
        this.user = user;
        this.date = new Date();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getElementContent() {
        return elementContent;
    }

    public void setElementContent(String elementContent) {
        this.elementContent = elementContent;
    }


    /**
     * A copy of this item carrying the given content.
     */
    public VersionHistoryItem cloneWith(String content) {
        // The constructor stamps a new date, which the next line overwrites so the copy keeps this
        // item's date.
        VersionHistoryItem copy = new VersionHistoryItem(version, comment, user);
        // The copy shares the same mutable Date instance, so changing it through one item changes
        // the other.
        copy.setDate(date);
        copy.setElementContent(content);
        return copy;
    }

}
