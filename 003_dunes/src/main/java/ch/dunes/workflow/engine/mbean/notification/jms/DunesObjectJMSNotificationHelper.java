/*
 * Turns model object changes and admin notices into VcoMessage objects and posts them to the
 * VcoNotificationHandler given at construction. Each notify method fixes the owner id, change type
 * and whether the object is included, then calls postDunesObjectChanged, which fills a system
 * object message and posts it. In those methods any exception is logged and swallowed, so callers
 * never see a notification failure. sendAdminMessage builds an admin message instead and lets
 * exceptions propagate. Both paths take session, client and principal from the current security
 * context, or make up values when there is none.
 */
package ch.dunes.workflow.engine.mbean.notification.jms;

import ch.dunes.model.IModelObject;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.o11n.service.notification.AdminMessage;
import com.vmware.o11n.service.notification.SystemObjectMessage;
import com.vmware.o11n.service.notification.VcoMessage;
import com.vmware.o11n.service.notification.VcoNotificationHandler;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds object change and admin messages and posts them to the vco notification handler.
 */
public class DunesObjectJMSNotificationHelper {
    private Logger log = LoggerFactory.getLogger(this.getClass().getName());
    private VcoNotificationHandler notificationHandler;

    public DunesObjectJMSNotificationHelper(VcoNotificationHandler notificationHandler) {
        this.notificationHandler = notificationHandler;
    }

    // --ROOT type messages
    public void notifyDunesObjectInsertedInRoot(IModelObject object, boolean notifyLocalClient) {
        try {
            // Root-level changes use the fixed owner id _ROOT rather than the object's own id, and
            // they attach the object.
            postDunesObjectChanged("_ROOT", "ins-root", "this", object, notifyLocalClient, true);
        } catch (Exception ex) { // Unable to create SystemObject change message, fail only by logging
            log.error("Unable to notify insert root", ex);
        }

    }

    public void notifyDunesObjectRemovedInRoot(IModelObject object, boolean notifyLocalClient) {
        try {
            postDunesObjectChanged("_ROOT", "rm-root", "this", object, notifyLocalClient, true);
        } catch (Exception ex) { // Unable to create SystemObject change message, fail only by logging
            log.error("Unable to notify remove root", ex);
        }
    }

    public void notifyDunesObjectUpdated(IModelObject object, boolean notifyLocalClient) {
        try {
            // The catch also covers a null object, because getId() is called inside the try.
            postDunesObjectChanged(object.getId(), "edit", "this", object, notifyLocalClient, true);
        } catch (Exception ex) { // Unable to create SystemObject change message, fail only by logging
            log.error("Unable to notify update", ex);
        }
    }

    public void notifyDunesObjectInserted(IModelObject object, boolean notifyLocalClient) {
        try {
            postDunesObjectChanged(object.getId(), "ins", "this", object, notifyLocalClient, true);
        } catch (Exception ex) { // Unable to create SystemObject change message, fail only by logging
            log.error("Unable to notify update", ex);
        }
    }

    public void notifyDunesObjectDeleted(IModelObject object, boolean notifyLocalClient) {
        try {
            // Deletes pass false for addObjectToMessage, unlike inserts and updates. The object is
            // still set on the message, and the flag is carried into the JMS conversion.
            postDunesObjectChanged(object.getId(), "del", "this", object, notifyLocalClient, false);
        } catch (Exception ex) { // Unable to create SystemObject change message, fail only by logging
            log.error("Unable to notify delete", ex);
        }
    }

    public void notifyDunesParentObjectUpdated(IModelObject parent, boolean notifyLocalClient) {
        try {
            // Parent updates also pass false for addObjectToMessage.
            postDunesObjectChanged(parent.getId(), "edit", "this", parent, notifyLocalClient, false);
        } catch (Exception ex) { // Unable to create SystemObject change message, fail only by logging
            log.error("Unable to notify parent update", ex);
        }
    }

    public void notifyDunesParentObjectUpdated(String parentId, boolean notifyLocalClient) {
        try {
            // With only an id there is no object, so postDunesObjectChanged skips setObject and
            // the message carries just the owner id and change type.
            postDunesObjectChanged(parentId, "edit", "this", null, notifyLocalClient, false);
        } catch (Exception ex) { // Unable to create SystemObject change message, fail only by logging
            log.error("Unable to notify parent update", ex);
        }
    }

    // --- ADMIN messages
    public void sendAdminMessage(int mode, String text) throws
            RemoteException, DunesServerException {
        // Any type other than 100 yields an AdminMessage, so this cast holds.
        AdminMessage message = (AdminMessage) newSystemObjectMessage(301);
        message.setAdminMode(mode);
        message.setText(text);
        // Posted directly, so unlike the object change methods a failure here reaches the caller.
        notificationHandler.postNotification(message);
    }

    // -- private
    private void postDunesObjectChanged(String objectId, String op, String target, Serializable value, boolean notifyLocalClient, boolean addObjectToMessage) throws
            DunesServerException {

        SystemObjectMessage message = (SystemObjectMessage) newSystemObjectMessage(100);
        message.changeType(op).ownerObjectId(objectId).target(target);
        message.setAddObjectToMessage(addObjectToMessage);
        // A null value, as from the id-only parent update, leaves the message without an object.
        if (null != value) {
            try {
                message.setObject(value);
            } catch (Exception ex) {
                log.error("Cannot set object : " + value + " [" + value.getClass().getName() + "]", ex);
                throw new DunesServerException(ex.getMessage());
            }
        }
        notificationHandler.postNotification(message);

    }

    // 100 builds a system object message, any other type an admin message
    @SuppressWarnings("unchecked")
    private <T extends VcoMessage> T newSystemObjectMessage(int messageType) {
        // With no security context, a random UUID serves as both session and client id, and the
        // principal is internal.
        ServerSecurityContext conext = SecurityContextHolder.currentSecurityConext();
        final String sessionId;
        final String clientId;
        final String principal;
        if (null != conext) {
            sessionId = conext.getSessionId();
            clientId = conext.getClientId();
            // The user token's principal is cast to String, so a principal of any other type
            // throws ClassCastException.
            principal = (String) conext.getUserToken().getPrincipal();
        } else {
            sessionId = UUID.randomUUID().toString();
            clientId = sessionId;
            principal = "internal";
        }
        // The unchecked cast to T is only checked at the caller's assignment, so a caller
        // expecting AdminMessage must pass a type other than 100.
        T t = null;
        if (messageType == 100)
            t = (T) new SystemObjectMessage(sessionId, clientId, principal);
        else
            t = (T) new AdminMessage(sessionId, clientId, principal);
        return t;
    }

}
