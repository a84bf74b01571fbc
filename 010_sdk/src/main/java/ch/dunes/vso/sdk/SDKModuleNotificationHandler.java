/*
 * Turns a module's element notifications and messages into JMS messages tied to one session. The
 * public methods build a module-qualified type and id, and the two private post methods create the
 * message through SDKMessageHelper and publish it. Nothing is sent when no publisher was given,
 * and JMS failures are logged rather than thrown.
 */
package ch.dunes.vso.sdk;

import ch.dunes.jms.LocalPublisher;
import ch.dunes.messaging.SDKMessageHelper;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.vso.sdk.api.ErrorLevel;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import java.io.Serializable;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes element change notifications and messages of an SDK module
 * for a given session through the notification publisher.
 */
public class SDKModuleNotificationHandler implements IPluginNotificationHandler
{
  private static final Logger log = LoggerFactory.getLogger(SDKModuleNotificationHandler.class);
  
  private LocalPublisher notificationPublisher;
  private SDKSession session;
  private SDKModuleDescription module;

  public SDKModuleNotificationHandler(SDKModuleDescription module, SDKSession session, LocalPublisher notificationPublisher)
  {
    this.session = session;
    this.notificationPublisher = notificationPublisher;
    this.module = module;
  }

  private FinderResult createNotificationObject(String type, String id)
  {
    // The type becomes module:type, or just 'module:' when type is null; for example, module 'm'
    // with type 'Host' gives 'm:Host'.
    String realType = module.getModuleName() + ":";
    if (type != null)
    {
      realType += type;
    }
    return new FinderResult(realType, id);
  }

  public void notifyElementUpdated(String type, String id)
  {
    // Any exception, including runtime errors from building the result, is only logged as a
    // warning and never reaches the caller.
    try
    {
      FinderResult result = createNotificationObject(type, id);
      postObjectChanged(result.getDunesId(), result.getType(), "sdk-edit", "this", result);      
    } 
    catch (Exception e)
    {
      log.warn("Notification for module '" + module.getModuleName() + "' cannot post 'notifyElementUpdated', reason : '" + e.getMessage() + "'");
    }
  }

  public void notifyElementDeleted(String type, String id)
  {
    // Unlike the update path, the id is built from the bare type, no object is attached, and there
    // is no try block, so runtime exceptions reach the caller; a null type appears as 'null' in
    // the type string.
    postObjectChanged(FinderResult.toDunesId(type, id), module.getModuleName() + ":" + type, "sdk-del", "this", null);
  }

  public void notifyElementInvalidate(String type, String id)
  {
    // A null id invalidates the whole module: the module name is sent as the object id and
    // 'module:' as the type.
    if (id == null)
    {
      postObjectChanged(module.getModuleName(), module.getModuleName() + ":", "sdk-invalidate", "this", null);
    }
    else
    {
      // For a single element the raw id and type are sent, with a FinderResult carrying the
      // module-qualified type attached as the value.
      FinderResult magicFinderResult = createNotificationObject(type, id);
      postObjectChanged(id, type, "sdk-invalidate", "this", magicFinderResult);
    }  
  }

  public String getSessionID()
  {
    return session.getId();
  }
  
  public void notifyMessage(ErrorLevel severity, String type, String id, String message)
  {
    try
    {
      FinderResult result = createNotificationObject(type, id);
      postMessage(module.getModuleName(), result.getDunesId(), result.getType(), severity, message);      
    } 
    catch (Exception e)
    {
      log.warn("Notification for module '" + module.getModuleName() + "' cannot post 'notifyMessage', reason : '" + e.getMessage() + "'");
    }
  }

  private void postObjectChanged(String objectId, String objectType, String op, String target, Serializable value)
  {
    if (notificationPublisher != null)
    {
      try
      {
        log.debug("-- notify sdk element changed : '" + op + "' on object '" + objectId + "', session '" + getSessionID() + "'");
        String sessionId = session.getId();

        Message mess = SDKMessageHelper.createSDKElementChangedMessage(sessionId, notificationPublisher.getSession(), objectId, objectType, op,
            value);

        // The message is non-persistent, has priority 5 and lives for 600000 ms (ten minutes),
        // after which JMS may discard it undelivered.
        notificationPublisher.publish(mess, DeliveryMode.NON_PERSISTENT, 5, 600000L);
      }
      catch (JMSException e)
      {
        // The error is only logged, so the caller cannot tell whether the notification went out.
        log.error("JMS Error : Cannot deliver object to client , reason : " + e, e);
      }
    }
  }

  private void postMessage(String moduleName, String objectId, String objecttype, ErrorLevel level, String message)
  {
    if (notificationPublisher != null)
    {
      try
      {
        log.debug("-- notify sdk message : '" + level + "' text : " + message);
        String sessionId = session.getId();

        // The ErrorLevel is passed on as its severity value along with the module name.
        Message mess = SDKMessageHelper.createSDKMessage(sessionId, notificationPublisher.getSession(), moduleName, objectId, objecttype, level
            .getSeverity(), message);

        // Uses the same delivery mode, priority and ten-minute lifetime as object-change
        // notifications.
        notificationPublisher.publish(mess, DeliveryMode.NON_PERSISTENT, 5, 600000L);
      }
      catch (JMSException e)
      {
        log.error("JMS Error : Cannot deliver object to client , reason : " + e, e);
      }
    }
  }
}
