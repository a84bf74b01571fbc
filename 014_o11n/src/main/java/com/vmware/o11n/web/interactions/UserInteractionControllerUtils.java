/*
 * Builds the link for one user interaction. Its href is the interaction resource nested under the
 * workflow execution, and it carries the interaction's name, state and id as attributes.
 */
package com.vmware.o11n.web.interactions;

import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.workflow.adapter.UserInteractionAdapter;
import com.vmware.o11n.sdk.workflow.model.UserInteraction;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.workflow.WorkflowControllerUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class UserInteractionControllerUtils {
   
   private static final String NAME  = "name";
   private static final String STATE = "state";
   private static final String ID    = "id";

   public static Link buildUserInteractionLink(HttpServletRequest request, UserInteractionAdapter userInteraction, String relationName) {

      // The execution href is built first because the interaction href is derived from it; both
      // the workflow id and the execution id come from the adapter.
      String wfExecutionHRef = WorkflowControllerUtils.buildWorkflowExecutionHref(request, userInteraction.getWorkflowId(), userInteraction.getExecutionId());
      Link link = new Link(relationName, WorkflowControllerUtils.buildUserInteractionHref(wfExecutionHRef));

      List<Attribute> attributes = buildInteractionAttributes(userInteraction);

      for (Attribute attribute : attributes) {
         link.addAttribute(new WsAttribute(attribute));
      }

      return link;
   }

   /**
    * Attributes are added in a fixed order, name then state then id, so every link lists them the
    * same way.
    */
   private static List<Attribute> buildInteractionAttributes(UserInteraction userInteraction) {
      List<Attribute> attributes = new ArrayList<Attribute>();

      attributes.add(new Attribute(NAME, userInteraction.getName()));
      attributes.add(new Attribute(STATE, userInteraction.getState()));
      attributes.add(new Attribute(ID, userInteraction.getId()));

      return attributes;
   }
}
