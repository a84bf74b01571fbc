/*
 * Serves GET /interactions. It asks WorkflowService for every user interaction and turns each one
 * into a link named "interaction" through UserInteractionControllerUtils. The links are returned
 * with their count in a UserInteractionsList.
 */
package com.vmware.o11n.web.interactions;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.workflow.WorkflowService;
import com.vmware.o11n.sdk.workflow.adapter.UserInteractionAdapter;
import com.vmware.o11n.sdk.workflow.model.UserInteraction;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.presentation.model.UserInteractionsList;

import java.rmi.RemoteException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/interactions")
public class UserInteractionController extends BaseController {

   @Autowired
   private WorkflowService workflowService;

   @RequestMapping(value = "", method = RequestMethod.GET)
   @ResponseBody
   public UserInteractionsList getAllUserInteractions(HttpServletRequest request) throws RemoteException,
         DunesServerException {

      UserInteractionsList interactionList = new UserInteractionsList();
      List<UserInteraction> userInteractions = workflowService.getAllUserInteractions();

      // A null list is reported as not found, but an empty list is not; it yields zero links and a
      // count of 0.
      if (userInteractions == null) {
         throw new ResourceNotFoundException();
      }

      Link link;
      for (UserInteraction userInteraction : userInteractions) {
         // The adapter type is needed because it supplies the workflow id and execution id used to
         // build the href.
         link = UserInteractionControllerUtils.buildUserInteractionLink(request, (UserInteractionAdapter) userInteraction, "interaction");
         interactionList.addLink(link);
      }

      // The count equals the number of links added, one for each interaction.
      interactionList.setCount(userInteractions.size());

      return interactionList;
   }
}
