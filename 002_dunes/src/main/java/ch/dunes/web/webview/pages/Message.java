package ch.dunes.web.webview.pages;

import ch.dunes.web.webview.WebviewPage;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.PageRedirectException;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;

/**
 * The Webview Message page is a generic webview page that sends a message to the client.
 * To send a message, the Message Page must be returned as following:
 * 
 * <pre>
 * IRequestCycle cycle = getPage().getRequestCycle();
 * String wvFolder = WebviewHelper.getWebviewFolder(this.getPage());
 * 
 * Message messagePage = (Message) cycle.getPage("vco:" + wvFolder + "/Message");
 * messagePage.setMessageTitle("FAILURE");
 * messagePage.setMessageDescription("This is a error description.");
 * throw new PageRedirectException(messagePage);
 * </pre>
 * 
 * or {@link #throwMessage(String, String, IRequestCycle, String)} could be invoked.
 */

public abstract class Message extends WebviewPage implements PageValidateListener {

    /**
     * getMessageTitle
     * @return String
     */
    public abstract String getMessageTitle();

    /**
     * setMessageTitle
     * @param messageTitle String
     */
    public abstract void setMessageTitle(String messageTitle);

    /**
     * getMessageDescription
     * @return String
     */
    public abstract String getMessageDescription();

    /**
     * setMessageDescription
     * @param messageDescription String
     */
    public abstract void setMessageDescription(String messageDescription);

    /**
     * pageValidate
     * @param event PageEvent
     */
    public void pageValidate(PageEvent event) {

    }

    /**
     * Redirects to the Message page of the webview with the given title and description.
     * @param title String
     * @param description String
     * @param cycle IRequestCycle
     * @param wvFolder String
     * @throws PageRedirectException always
     */
    public static void throwMessage(String title, String description, IRequestCycle cycle, String wvFolder) {

        Message messagePage = null;
        messagePage = (Message) cycle.getPage("vco:" + wvFolder + "/Message");
        messagePage.setMessageTitle(title);
        messagePage.setMessageDescription(description);       
        throw new PageRedirectException(messagePage);
    }
}
