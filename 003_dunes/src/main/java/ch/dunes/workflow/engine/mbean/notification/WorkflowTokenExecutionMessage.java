/*
 * Workflow token notification. The constructor stores the token as the message object and uses its
 * id as the owner object id. It uses the given operation as the change type and always asks for
 * the object to be included. The user name goes in as the principal, which getUserName returns.
 */
package ch.dunes.workflow.engine.mbean.notification;

import ch.dunes.model.workflow.WorkflowToken;

import com.vmware.o11n.service.notification.SystemObjectMessage;

public class WorkflowTokenExecutionMessage extends SystemObjectMessage {

    public WorkflowTokenExecutionMessage(String userName, String sessionId, String clientId, WorkflowToken token, String operation) {
        super(sessionId, clientId, userName);
        this.setObject(token);
        this.target("this");
        this.changeType(operation);
        this.ownerObjectId(token.getId());
        this.setAddObjectToMessage(true);
    }

    public String getUserName() {
        return getPrincipal();
    }

    public WorkflowToken getToken() {
        return (WorkflowToken) getObject();
    }
}
