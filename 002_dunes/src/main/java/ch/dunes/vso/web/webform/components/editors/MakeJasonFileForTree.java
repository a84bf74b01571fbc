package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.vso.web.Util;

import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;

/**
 * To create the Jason-file, which the tree needs to display the informations they got.
 */

public abstract class MakeJasonFileForTree extends MakeJasonFile {

    @Persist("session")
    public abstract String getWidgetId();

    public abstract void setWidgetId(String widgetId);

    @Persist("session")
    public abstract String getObjectId();

    public abstract void setObjectId(String objectId);

    // called by the tapestry framework

    @Override
    public void pageBeginRender(PageEvent event) {
        // Every request overwrites both session values. If "data" lacks either key, parsing throws
        // before the page renders.
        String data = Util.getParameter("data", getRequest()); //get the id by every object and node
        setWidgetId(getObjectIdFromDataString(data, "widgetId"));
        setObjectId(getObjectIdFromDataString(data, "objectId"));
    }

    /**
     * Gets the id of the object.
     * @param data.
     * @param stringObject.
     * @return widgetId.
     */
    public String getObjectIdFromDataString(String data, String stringObject) {
        // Assumes data looks like {widgetId:'X',objectId:'Y'}. Splitting on the key name puts the
        // value after it. A key name that also occurs inside a value shifts the pieces.
        String[] objs = data.split(stringObject); //split after the param
        String widget = objs[1];
        String[] widgetObjs = widget.split(","); //cut the string at the "," and get the first "piece"
        String widgetId = widgetObjs[0].replaceAll("[\\s}]+$", ""); //drop the "}" closing the last value
        int beginIndex = widgetId.indexOf(":"); //get the index from the first ":"
        int endIndex = widgetId.length() - 1; //get the last index of the string
        // Skips ":" and the opening quote, then drops the last character (the closing quote). For
        // example, ":'abc'" (or ":'abc'}") becomes "abc". A value containing a comma is cut short at that comma.
        widgetId = widgetId.substring(beginIndex + 2, endIndex); //the widgetId is now between beginIndex+2 and endIndex
        return widgetId;
    }

    /**
     * Determines whether the given object is shown as a folder in the tree.
     * @param cat.
     * @return true/false.
     */
    public abstract boolean isSourceEmpty(Object cat);

}
