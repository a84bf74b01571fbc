package ch.dunes.vso.sdk.api;

/**
 * Lets a plug-in tell the clients of its session that objects changed, or send them a message.
 */
public interface IPluginNotificationHandler {

    /**
     * type and id name the changed object. notifyMessage also takes an ErrorLevel severity.
     */
    public void notifyElementUpdated(String type, String id);

    public void notifyElementDeleted(String type, String id);

    public void notifyElementInvalidate(String type, String id);

    public String getSessionID();

    public void notifyMessage(ErrorLevel severity, String type, String id, String message);
}
