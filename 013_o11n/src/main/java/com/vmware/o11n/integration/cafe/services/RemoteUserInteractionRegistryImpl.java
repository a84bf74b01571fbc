/*
 * Publishes new workflow user interactions to the remote designer service as interaction work
 * items. Once updateUserInteractionEngine installs this object as the engine's remote registry,
 * each registerNewUserInteraction call copies the token id, workflow id, requester and assignees
 * into an InteractionWorkItem and creates it on the executor thread, using a tenant-bound service
 * from the factory. The caller returns right after submitting, so remote failures never reach it
 * and are only logged. Setting the skip flag turns every registration into a no-op.
 */
package com.vmware.o11n.integration.cafe.services;

import ch.dunes.workflow.signal.userinteraction.RemoteUserInteractionRegistry;
import ch.dunes.workflow.signal.userinteraction.UserInteraction;
import ch.dunes.workflow.signal.userinteraction.UserInteractionEngine;

import com.vmware.vcac.designer.rest.stubs.InteractionWorkItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class RemoteUserInteractionRegistryImpl implements RemoteUserInteractionRegistry {
   private final Logger LOGGER = LoggerFactory.getLogger(RemoteUserInteractionRegistryImpl.class);
   private final CafeServicesFactory cafeServicesFactory;
   private final UserInteractionEngine interactionsEngine;
   /**
    * Runs the remote create calls so the caller's thread does not wait on the network.
    */
   private ThreadPoolTaskExecutor registrationExecutors;
   /**
    * When true, registerNewUserInteraction returns at once and nothing is submitted.
    */
   private boolean skipRemoteRegistration = false;

   public RemoteUserInteractionRegistryImpl(CafeServicesFactory cafeServicesFactory,
                                            UserInteractionEngine engine,
                                            ThreadPoolTaskExecutor executor) {
      this.cafeServicesFactory = cafeServicesFactory;
      this.interactionsEngine = engine;
      this.registrationExecutors = executor;
   }

   /**
    * Must be called for the engine to start using this registry; the constructor only keeps a
    * reference to the engine.
    */
   public void updateUserInteractionEngine() {
      interactionsEngine.setRemoteUserInteractionRegistry(this);
   }

   public void setSkipRemoteRegistration(boolean skipRemoteRegistration) {
      this.skipRemoteRegistration = skipRemoteRegistration;
   }

   @Override
   public void registerNewUserInteraction(final String tenantId, final String principal,
                                          final UserInteraction userInteraction) {
      // Checked on the calling thread before anything is queued, so flipping the flag does not
      // cancel tasks already submitted.
      if (skipRemoteRegistration) {
         return;
      }
      // The task reads userInteraction later on a pool thread, so it sees the object's state at
      // run time, not at submission.
      registrationExecutors.submit(new Runnable() {
         @Override
         public void run() {
            InteractionWorkItem remoteUserInteraction = new InteractionWorkItem();
            remoteUserInteraction.setWorkflowExecutionId(userInteraction.getWorkflowTokenId());
            remoteUserInteraction.setWorkflowId(userInteraction.getWorkflowId());
            remoteUserInteraction.setRequestedBy(principal);
            // Assignees are appended to the list the new work item already holds rather than
            // replacing it.
            remoteUserInteraction.getAssignees().addAll(userInteraction.getWorkItemFormattedAssignees());
            try {
               // A RuntimeException here is logged with the interaction and the task ends; there
               // is no retry.
               cafeServicesFactory.getInteractionWorkItemService(tenantId).createWorkItem(remoteUserInteraction);
            } catch (RuntimeException e) {
               LOGGER.error(String.format(
                     "Failed to register InteractionWorkItem[%s]",
                     userInteraction.toString()), e);
               return;
            }
            if (LOGGER.isDebugEnabled()) {
               LOGGER.debug(String.format(
                     "Registerred InteractionWorkItem[%s]",
                     userInteraction.toString()));
            }
         }
      });
      // This message only confirms the task was queued; it can be logged before or after the
      // remote create finishes.
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug(String.format(
               "InteractionWorkItem[%s] registration request submitted.",
               userInteraction.toString()));
      }
   }
}
