/*
 * Converts the web policy item model, as received in a request, into the SDK PolicyItem together
 * with its event handlers and event source. createPolicyItem is the public entry. It builds the
 * handler list, which converts each handler in turn and then, for scheduled-task sources, rewrites
 * the event id.
 */
package com.vmware.o11n.web.policy;

import com.vmware.o11n.sdk.policy.PolicyEventHandler;
import com.vmware.o11n.sdk.policy.PolicyEventSource;
import com.vmware.o11n.sdk.policy.PolicyItem;
import com.vmware.o11n.web.policy.model.WsPolicyEventHandler;
import com.vmware.o11n.web.policy.model.WsPolicyItem;
import com.vmware.o11n.web.policy.model.WsScheduledTaskEventSource;

import java.util.ArrayList;
import java.util.List;

public class PolicyControllerUtil {

    /**
     * The type must be non-null because its int value is read directly. The workflow id is copied
     * only when a workflow object is present; otherwise it is not set.
     */
    private static PolicyEventHandler createPolicyEventHandler(WsPolicyEventHandler eventHandler) {
        PolicyEventHandler handler = new PolicyEventHandler();

        handler.setType(eventHandler.getType().value);
        handler.setEventId(eventHandler.getEventId());
        handler.setScript(eventHandler.getScript());

        if (eventHandler.getWorkflow() != null) {
            handler.setWorklflowId(eventHandler.getWorkflow().getId());
        }

        return handler;
    }

    public static PolicyItem createPolicyItem(WsPolicyItem wsPolicyItem) {
        PolicyItem item = new PolicyItem();
        item.setName(wsPolicyItem.getName());
        item.setDescription(wsPolicyItem.getDescription());
        item.setEventHandlers(PolicyControllerUtil.createPolicyEventHandlers(wsPolicyItem, wsPolicyItem.getEventHandlers()));
        item.setEventSource(PolicyEventSource.createInstance(wsPolicyItem.getEventSource()));

        return item;
    }

    private static List<PolicyEventHandler> createPolicyEventHandlers(WsPolicyItem item, List<WsPolicyEventHandler> eventHandlers) {

        List<PolicyEventHandler> result = new ArrayList<PolicyEventHandler>();

        // A missing handler list yields an empty, modifiable list, so the item never gets null
        // handlers.
        if (eventHandlers == null) {
            return result;
        }

        for (WsPolicyEventHandler eventHandler : eventHandlers) {
            PolicyEventHandler handler = PolicyControllerUtil.createPolicyEventHandler(eventHandler);

            // This runs after createPolicyEventHandler has copied the sent event id. For a
            // schedule source, any client value such as "foo" is therefore replaced by
            // "OnExecute".
            if (item.getEventSource() instanceof WsScheduledTaskEventSource) {
                handler.setEventId("OnExecute");
            }

            result.add(handler);
        }

        return result;
    }
}
