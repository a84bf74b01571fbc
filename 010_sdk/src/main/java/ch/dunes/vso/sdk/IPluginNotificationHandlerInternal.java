/*
 * Declares the callbacks a plugin uses to report updated, deleted or invalidated elements and to
 * send leveled messages, plus a way to read the session id.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.ErrorLevel;

public interface IPluginNotificationHandlerInternal
{
    public void notifyElementUpdated(Object mapObjectToId);
    public void notifyElementDeleted(Object mapToObjectId);
    public void notifyElementInvalidate(Object mapToObjectId);

    public String getSessionID();

    public void notifyMessage(String from, Object to, ErrorLevel level,
                              String message);
}
