/*
 * Stores and manages workflow runs (tokens), the links between parent and child runs, pending
 * user-input requests and the stored content of each, and starts, debugs or cancels runs for a
 * user. Start and debug calls first turn the caller's token into an authenticated session through
 * extecuteAs, then check Execute rights on the workflow, and only then reach the engine, which is
 * fetched lazily. Cancelling a run and changing its credentials do not touch the run itself; each
 * is saved as an operation row tied to the token. Writes convert model objects to entities with
 * fromModel, read back with toModel, and then send update or delete notifications for the object
 * and for its parents. Most persistence methods catch exceptions, log them and return null, an
 * empty collection or zero rather than throwing.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.task.Task;
import ch.dunes.model.util.PolicyConstants;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.model.workflow.SubWorkflowTokenContent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowInputContent;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenContent;
import ch.dunes.model.workflow.WorkflowTokenHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.util.PasswordEncryptor;
import ch.dunes.util.StringUtil;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.workflow.engine.mbean.notification.jms.DunesObjectJMSNotificationHelper;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.annotations.AccessRightsActions;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.service.cluster.IClusterFailoverService;
import com.vmware.o11n.service.cluster.VcoServerInstanceIdHolder;
import com.vmware.o11n.service.domain.VmoSubworkflowtoken;
import com.vmware.o11n.service.domain.VmoSubworkflowtokencontent;
import com.vmware.o11n.service.domain.VmoWorkflowinput;
import com.vmware.o11n.service.domain.VmoWorkflowinputcontent;
import com.vmware.o11n.service.domain.VmoWorkflowtoken;
import com.vmware.o11n.service.domain.VmoWorkflowtokencontent;
import com.vmware.o11n.service.domain.VmoWorkflowtokenoperation;
import com.vmware.o11n.service.repository.SubWorkflowTokenContentRepository;
import com.vmware.o11n.service.repository.SubWorkflowTokenRepository;
import com.vmware.o11n.service.repository.WorkflowInputContentRepository;
import com.vmware.o11n.service.repository.WorkflowInputRepository;
import com.vmware.o11n.service.repository.WorkflowTokenContentRepository;
import com.vmware.o11n.service.repository.WorkflowTokenOperationRepository;
import com.vmware.o11n.service.repository.WorkflowTokenRepository;
import com.vmware.o11n.service.repository.WorkflowTokenSpecs;
import com.vmware.o11n.service.security.AccessRightsVerifier;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;
import com.vmware.o11n.service.support.AuthenticationHelper;
import com.vmware.o11n.service.support.DunesObjectConvertor;
import com.vmware.o11n.service.workflow.runtime.IWorkflowEngine;
import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.xml.security.utils.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("workflowRuntimeService")
@Transactional
public class WorkflowRuntimeServiceImpl implements IWorkflowRuntimeService {

   protected final Logger log = LoggerFactory.getLogger(this.getClass());

   /**
    * Fallback parent id. getParentId returns it when an execution stack cannot be parsed, and
    * deleteComplete will not send a parent-token notification for it.
    */
   private static final String SERVER_OBJECT_ID = "_ROOT";
   /**
    * Not injected; getWorkflowEngine fills it on first use and reuses it afterwards.
    */
   private IWorkflowEngine workflowEngine;

   @Autowired
   private DunesObjectJMSNotificationHelper notificationHelper;

   @Autowired
   private AuthenticationHelper authenticationHelper;

   @Autowired
   private AccessRightsVerifier verifier;

   @Autowired
   private VcoSecurityService securityService;

   @Autowired
   private WorkflowTokenRepository tokenRepository;

   @Autowired
   private WorkflowTokenOperationRepository workflowTokenOperationRepository;

   @Autowired
   private WorkflowTokenContentRepository contentRepository;

   @Autowired
   private WorkflowInputRepository inputRepository;

   @Autowired
   private WorkflowInputContentRepository inputContentRepository;

   @Autowired
   private SubWorkflowTokenRepository subTokenRepository;

   @Autowired
   private SubWorkflowTokenContentRepository subTokenContentRepository;

   @Autowired
   private IClusterFailoverService clusterFailoverService;

   @Autowired
   private VcoServerInstanceIdHolder instanceIdHolder;

   /**
    * These setters replace the autowired collaborators, so code that builds the service by hand
    * can supply its own repositories and helpers.
    */
   public void setWorkflowTokenOperationRepository(WorkflowTokenOperationRepository repository) {
      this.workflowTokenOperationRepository = repository;
   }

   public void setSecurityService(VcoSecurityService securityService) {
      this.securityService = securityService;
   }

   public void setAuthenticationHelper(AuthenticationHelper helper) {
      this.authenticationHelper = helper;
   }

   public void setTokenRepository(WorkflowTokenRepository tokenRepository) {
      this.tokenRepository = tokenRepository;
   }

   public void setNotificationHelper(DunesObjectJMSNotificationHelper notificationHelper) {
      this.notificationHelper = notificationHelper;
   }

   /**
    * A non-blank triggeredByTaskId sends the call to the engine's task-triggered entry point. No
    * preset token id is passed in that case.
    */
   @Override
   public WorkflowToken executeWorkflow(String workflowId, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken, String triggeredByTaskId) throws DunesServerException {
      return doExecuteWorkflow(workflowId, null, parameters, userToken, triggeredByTaskId);
   }

   /**
    * A null workflow is rejected here, before any authentication takes place. Otherwise only the
    * workflow id is forwarded, with a null token id and no task id.
    */
   public WorkflowToken executeWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken) throws DunesServerException {
      if (workflow != null) {
         return doExecuteWorkflow(workflow.getId(), null, parameters, userToken, null);
      }
      log.error("Can't execute workflow, workflow is null");
      throw new DunesServerException("Can't execute workflow, workflow is null");
   }

   /**
    * The caller-supplied newWorkflowTokenId is forwarded to the engine's executeNewWorkflow
    * unchanged. It is only used on the path without a task id.
    */
   @Override
   public WorkflowToken executeWorkflow(String workflowId, String newWorkflowTokenId, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken) throws DunesServerException {
      return doExecuteWorkflow(workflowId, newWorkflowTokenId, parameters, userToken, null);
   }

   public WorkflowToken executeWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken, String title) throws DunesServerException {
      if (workflow != null) {
         return doExecuteWorkflow(workflow.getId(), null, parameters, userToken, null);
      }
      log.error("Can't execute workflow, workflow is null");
      throw new DunesServerException("Can't execute workflow, workflow is null");
   }

   /**
    * Shared path for every executeWorkflow overload. It validates the id, authenticates the caller
    * through extecuteAs, checks Execute rights and then starts the run on the engine.
    */
   private WorkflowToken doExecuteWorkflow(String workflowId, String workflowTokenId, final Collection<WorkflowTokenAttribute> parameters, IUserToken userToken,
         final String triggerdByTaskId) throws DunesServerException {
      log.debug("--executeWorkflow() called.");
      // The id is checked before extecuteAs, so a blank id fails without opening or releasing a
      // session.
      if (StringUtil.isBlank(workflowId)) {
         log.error("Can't execute workflow, workflowId is null");
         throw new DunesServerException("Can't execute workflow, workflowId is null");
      }

      // The callback receives the resolved IVcoUserToken rather than the raw caller token. The
      // rights check and the engine call therefore see the authenticated identity and its session.
      return extecuteAs(userToken, new UserAwareCallback<WorkflowToken>() {
         @Override
         public WorkflowToken executeAs(IVcoUserToken userToken) throws DunesServerException {
            executeWorkflowSecurityCheck(workflowId, userToken);

            try {
               // A blank task id, whether null or only whitespace, means a plain start with an
               // optional token id. Any other value starts the run as triggered by that task, with
               // no preset token id.
               if (StringUtil.isBlank(triggerdByTaskId)) {
                  return getWorkflowEngine().executeNewWorkflow(workflowId, workflowTokenId, parameters, userToken);
               } else {
                  return getWorkflowEngine().executeNewWorkflowFromTask(workflowId, parameters, userToken, triggerdByTaskId);
               }
            } catch (DunesServerException ex) {
               log.error("Can't execute workflow (Exception in MBean)", ex);
               throw new DunesServerException("Can't execute workflow (Exception in MBean, see server log for more details)");
            }
         }
      });
   }

   /**
    * Rights are checked against a handle of type "Workflow" with the given id and the Execute
    * action. On refusal the message names the caller's vCO user.
    */
   private void executeWorkflowSecurityCheck(String workflowId, IVcoUserToken userToken) throws NotAuthorizedException {
      if (!verifier.hasRights(new ModelObjectHandle("Workflow", workflowId), userToken, AccessRightsActions.Execute)) {
         throw new NotAuthorizedException(String.format("User '%s' doesn't have rights to execute the workflow",
                                                        userToken.getVcoUser()));
      }
   }

   /**
    * Same null handling as executeWorkflow. The debug options pass through to the engine
    * untouched.
    */
   @Override
   public WorkflowToken debugWorkflow(Workflow workflow, Collection<WorkflowTokenAttribute> parameters, IUserToken userToken, DebugOptions options) throws DunesServerException {
      if (workflow != null) {
         return doDebugWorkflow(workflow.getId(), parameters, userToken, options);
      }
      log.error("Can't debug workflow, workflow is null");
      throw new DunesServerException("Can't debug workflow, workflow is null");
   }

   /**
    * Mirrors doExecuteWorkflow: it validates the id, authenticates, checks Execute rights (not a
    * separate debug right), then calls debugNewWorkflow.
    */
   private WorkflowToken doDebugWorkflow(String workflowId, final Collection<WorkflowTokenAttribute> parameters, IUserToken userToken,
         final DebugOptions debugOptions) throws DunesServerException {
      log.debug("--debugWorkflow() called.");
      if (StringUtil.isBlank(workflowId)) {
         log.error("Can't debug workflow, workflowId is null");
         throw new DunesServerException("Can't debug workflow, workflowId is null");
      }

      return extecuteAs(userToken, new UserAwareCallback<WorkflowToken>() {
         @Override
         public WorkflowToken executeAs(IVcoUserToken userToken) throws DunesServerException {
            executeWorkflowSecurityCheck(workflowId, userToken);

            try {
               return getWorkflowEngine().debugNewWorkflow(workflowId, parameters, userToken, debugOptions);
            } catch (DunesServerException ex) {
               log.error("Can't debug workflow", ex);
               throw new DunesServerException("Can't debug workflow (See server log for more details)");
            }
         }
      });
   }

   /**
    * Runs a callback as an authenticated vCO user. An existing session is reused when the token
    * carries one and the security service can load it. Otherwise the token is authenticated, which
    * creates a session that lives only for this call. Only such a temporary session is invalidated
    * afterwards; a reused session is left open for its owner.
    */
   private <T> T extecuteAs(IUserToken userToken, UserAwareCallback<T> callback) throws DunesServerException {
      // A null token is refused before any session work, so nothing needs releasing.
      if (userToken == null) {
         log.error("Can't execute workflow, no user token");
         throw new DunesServerException("Can't execute workflow, no user token");
      }

      String sessionToRelease = null;
      IVcoUserToken token = null;

      // Only IVcoUserToken instances can carry a session id. Any other IUserToken always goes
      // through authentication.
      if (userToken instanceof IVcoUserToken) {
         IVcoUserToken vcoToken = (IVcoUserToken) userToken;
         if (null != vcoToken.getSessionId()) {
            token = securityService.loadTokenForSession(vcoToken.getSessionId());
         }
      }

      // This branch runs both when there was no session id and when loading the session returned
      // null. In either case the newly created session is marked for release.
      if (null == token) {
         try {
            token = securityService.authenticate(userToken, true);
            sessionToRelease = token.getSessionId();
         } catch (BadCredentialsException e) {
            throw new ch.dunes.util.BadCredentialsException(e.getMessage());
         } catch (RuntimeException e) {
            throw new DunesServerException(e.getMessage(), e);
         }
      }

      // The finally block releases the temporary session even when the callback throws, so failed
      // calls do not leave sessions open.
      try {
         return callback.executeAs(token);
      } finally {
         if (null != sessionToRelease) {
            securityService.invalidateUserSession(sessionToRelease, null);
         }
      }
   }

   /**
    * A null token is ignored without an error; otherwise the call goes to the id-based overload.
    */
   @Override
   public void cancelWorkflow(WorkflowToken token, IUserToken userToken) throws DunesServerException {
      if (token != null) {
         cancelWorkflow(token.getId(), userToken);
      }
   }

   /**
    * Cancellation is a request, not an immediate stop. A "cancel" operation row is saved against
    * the token, and nothing else is done to the token here. A null id is ignored, and the user is
    * still authenticated through extecuteAs before any lookup.
    */
   @Override
   public void cancelWorkflow(final String tokenId, IUserToken userToken) throws DunesServerException {
      log.trace("--cancelWorkflow() called.");
      if (tokenId != null) {
         extecuteAs(userToken, new UserAwareCallback<Object>() {
            @Override
            public Object executeAs(IVcoUserToken userToken) throws DunesServerException {
               VmoWorkflowtoken token = tokenRepository.findOne(tokenId);
               // A token that is already in a finished state gets no operation row, so cancelling
               // a finished run is a no-op.
               if (token.toModel().isFinishedState()) {
                  return null;
               }

               VmoWorkflowtokenoperation operation = new VmoWorkflowtokenoperation();
               operation.setOperation("cancel");
               // The operation records the vCO user's display name when one exists. Otherwise it
               // records the principal's string form.
               if (userToken.getVcoUser() != null) {
                  operation.setUserId(userToken.getVcoUser().getDisplayName());
               } else {
                  operation.setUserId(userToken.getPrincipal().toString());
               }
               operation.setWorkflowToken(token);

               // saveAndFlush writes the operation row at once, inside the current transaction.
               workflowTokenOperationRepository.saveAndFlush(operation);

               return null;
            }
         });
      }
   }

   /**
    * Checks run in a fixed order: the input id first, then the attributes, each with its own
    * error. The engine call then receives the user name and tenant as given, with no session
    * handling in this class.
    */
   @Override
   public void answerWorkflowInput(String wfInputId, Collection<WorkflowTokenAttribute> attributes, String userName, String tenantId)
         throws DunesServerException {
      if (wfInputId != null) {
         if (attributes != null) {
            try {
               getWorkflowEngine().answerWorkflowInput(wfInputId, attributes, userName, tenantId);
            } catch (DunesServerException ex) {
               log.error("Can't answer workflow input (Exception in MBean)", ex);
               throw new DunesServerException("Can't answer workflow input (Exception in MBean, see server log for more details)");
            }
         } else {
            log.error("Can't answer workflow input, no attribute");
            throw new DunesServerException("Can't answer workflow input, no attribute");
         }
      } else {
         log.error("Can't answer workflow input, no workflow input");
         throw new DunesServerException("Can't answer workflow input, no workflow input");
      }
   }

   /**
    * A null id or an unknown id both yield null, because findWorkflowTokenForId skips the lookup
    * for a null id.
    */
   @Override
   @Transactional(readOnly = true)
   public WorkflowToken getWorkflowTokenForId(String id) throws DunesServerException {
      WorkflowToken retToken = null;

      VmoWorkflowtoken entity = findWorkflowTokenForId(id);
      if (entity != null) {
         retToken = entity.toModel();
      }

      return retToken;
   }

   /**
    * Returns only the stored current item state string of the token, without converting the whole
    * entity; it is null when no token matches.
    */
   @Override
   public String getWorkflowTokenStateForId(String id) throws DunesServerException {
      VmoWorkflowtoken entity = findWorkflowTokenForId(id);
      if (entity != null) {
         return entity.getCurrentItemState();
      }

      return null;
   }

   /**
    * Saves the token, then a content row linked to the saved token's id whose attribute stacks are
    * copied from the given content. It then notifies the workflow the token belongs to and, for a
    * child run, its parent token. Any failure, including a null content argument, is logged and
    * yields null. A null token returns null without any database work.
    */
   @Override
   public WorkflowToken insertWorkflowToken(WorkflowToken token, WorkflowTokenContent content) throws DunesServerException {
      WorkflowToken retToken = null;

      if (token != null) {
         try {
            VmoWorkflowtoken entity = new VmoWorkflowtoken();
            entity.fromModel(token);

            // The entity returned by saveAndFlush replaces the local one, and its id is what links
            // the new content row.
            entity = tokenRepository.saveAndFlush(entity);

            // A fresh content object is built instead of saving the caller's one. Only its
            // attribute stacks are carried over, and its token id is set to the saved entity's.
            WorkflowTokenContent newContent = new WorkflowTokenContent("_none_");
            newContent.setWorkflowTokenId(entity.getId());
            newContent.setXmlAttributeStacks(content.getXmlAttributeStacks());

            VmoWorkflowtokencontent wtc = new VmoWorkflowtokencontent();

            wtc.fromModel(newContent);

            contentRepository.saveAndFlush(wtc);

            retToken = entity.toModel();

            // The first notification goes to the id at the head of the token's execution stack, or
            // to the fallback root id when that cannot be read.
            notificationHelper.notifyDunesParentObjectUpdated(getParentId(entity), true);

            // getWorkflowTokenParentId only finds a parent when a sub-workflow link row for this
            // token already exists. For a root run it returns null and the second notification is
            // skipped.
            String parentWfTokenId = getWorkflowTokenParentId(entity);
            if (parentWfTokenId != null) {
               notificationHelper.notifyDunesParentObjectUpdated(parentWfTokenId, true);
            }
         } catch (Exception ex) {
            retToken = null;
            log.warn("Unable to insert a WorkflowToken / WorkflowTokenContent", ex);
         }
      }

      return retToken;
   }

   /**
    * Updates only the token row; the content row is left untouched. When no row has the token's
    * id, nothing is saved or notified. Failures are logged, not thrown, so callers cannot tell a
    * failed update from a successful one.
    */
   @Override
   public void updateWorkflowTokenOnly(WorkflowToken token) throws DunesServerException {
      if (token != null) {
         try {
            VmoWorkflowtoken entity = findWorkflowTokenForId(token.getId());
            if (entity != null) {
               entity.fromModel(token);
               tokenRepository.saveAndFlush(entity);
               notificationHelper.notifyDunesObjectUpdated(token, false);
            }
         } catch (Exception ex) {
            log.warn("Unable to update a WorkflowToken", ex);
         }
      }
   }

   /**
    * Copies only the display item stack onto the stored entity; every other stored field keeps its
    * value. The notification still carries the caller's full model token.
    */
   @Override
   public void updateWorkflowTokenStackForDisplayOnly(WorkflowToken token) throws DunesServerException {
      if (token != null) {
         try {
            VmoWorkflowtoken entity = findWorkflowTokenForId(token.getId());
            if (entity != null) {
               entity.setItemStackForDisplay(token.getItemStackForDisplay());
               tokenRepository.saveAndFlush(entity);
               notificationHelper.notifyDunesObjectUpdated(token, false);
            }
         } catch (Exception ex) {
            log.warn("Unable to update a WorkflowToken", ex);
         }
      }
   }

   /**
    * Deletion cascades through deleteComplete. It removes the token's input requests, its finished
    * child runs and their links, its content and operations, then notifies. Errors are logged and
    * swallowed.
    */
   @Override
   public void deleteWorkflowToken(WorkflowToken token) throws DunesServerException {
      if (token != null) {
         try {
            VmoWorkflowtoken entity = findWorkflowTokenForId(token.getId());
            if (entity != null) {
               deleteComplete(entity, false);
            }
         } catch (Exception ex) {
            log.warn("Unable to delete WorkflowToken ('" + token.getId() + "')", ex);
         }
      }
   }

   /**
    * Matches every token whose execution stack starts with the workflow id and that has a start
    * date. Unlike most methods here there is no try/catch, so a failure part way stops the loop
    * and propagates.
    */
   @Override
   public void deleteTokensForWorkflow(String workflowId) throws DunesServerException {
      List<VmoWorkflowtoken> tokens = findWorkflowTokensForWorkflowId(workflowId);
      for (VmoWorkflowtoken token : tokens) {
         deleteComplete(token, false);
      }
   }

   /**
    * A null task id returns null, not an empty collection, while a query failure returns an empty
    * list. Callers must handle both.
    */
   @Override
   @Transactional(readOnly = true)
   public Collection<WorkflowToken> getWorkflowTokensForTaskId(String taskId) throws DunesServerException {
      Collection<WorkflowToken> retCol = null;

      if (taskId != null) {
         try {
            List<VmoWorkflowtoken> tokens = tokenRepository.findByTaskId(taskId);
            retCol = DunesObjectConvertor.convertEntityToModelObjects(tokens);
         } catch (Exception ex) {
            retCol = new ArrayList<WorkflowToken>();
            log.warn("Unable to find all workflow tokens for a task id", ex);
         }
      }

      return retCol;
   }

   /**
    * Child runs are found through sub-workflow link rows whose parent is this token; each link's
    * own token id is then loaded. Links pointing at missing or unloadable tokens are skipped. The
    * result is sorted by start date, oldest first.
    */
   @Override
   @Transactional(readOnly = true)
   public Collection<WorkflowToken> getWorkflowTokensForParentWorkflowTokenId(String id) throws DunesServerException {
      List<WorkflowToken> retTokens = new ArrayList<WorkflowToken>();

      Collection<VmoSubworkflowtoken> subTokens = findSubWorkflowTokensForParentWorkflowTokenId(id);
      if (subTokens != null) {
         for (VmoSubworkflowtoken subToken : subTokens) {
            try {
               VmoWorkflowtoken linkedToken = tokenRepository.findOne(subToken.getWorkflowTokenId());
               if (linkedToken != null) {
                  retTokens.add(linkedToken.toModel());
               }
            } catch (Exception ex) {
               log.warn("Can't load linked token", ex);
            }
         }
      }

      Collections.sort(retTokens, new Comparator<WorkflowToken>() {
         @Override
         public int compare(WorkflowToken o1, WorkflowToken o2) {
            return o1.getStartDate().compareTo(o2.getStartDate());
         }
      });

      return retTokens;
   }

   /**
    * Uses the same prefix-and-start-date query as deleteTokensForWorkflow, so the list comes back
    * ordered by start date. A null id returns null.
    */
   @Override
   @Transactional(readOnly = true)
   public Collection<WorkflowToken> getWorkflowTokensForRootWorkflowId(String id) throws DunesServerException {
      Collection<WorkflowToken> retCol = null;

      if (id != null) {
         try {
            retCol = DunesObjectConvertor.convertEntityToModelObjects(findWorkflowTokensForWorkflowId(id));
         } catch (Exception ex) {
            retCol = new ArrayList<WorkflowToken>();
            log.warn("Unable to find all workflow tokens for a root workflow id", ex);
         }
      }

      return retCol;
   }

   /**
    * Only tokens whose execution stack starts with the id and that are in a finished state are
    * removed. Each deletion is attempted on its own, so one failure is logged and the rest
    * continue. A single parent notification follows the loop.
    */
   @Override
   public void deleteCompletedWorkflowTokensForRootWorkflowId(String id) throws DunesServerException {
      if (id != null) {
         try {
            List<VmoWorkflowtoken> tokens = tokenRepository.findAll(Specifications.where(WorkflowTokenSpecs.tokenExecutionStackStartsWith(id)).and(WorkflowTokenSpecs.tokenIsInFinishedState()));

            if (tokens != null) {
               for (VmoWorkflowtoken token : tokens) {
                  try {
                     deleteComplete(token, false);
                  } catch (Exception ex) {
                     log.error("Unable to remove a WorkflowToken (Ex : " + ex + ")");
                  }
               }

               notificationHelper.notifyDunesParentObjectUpdated(id, false);
            }
         } catch (Exception ex) {
            log.warn("Unable to delete all completed workflow tokens for a root workflow id", ex);
         }
      }
   }

   /**
    * A null id, an unknown id or a lookup failure all give null, since findSubWorkflowTokenForId
    * swallows exceptions.
    */
   @Override
   @Transactional(readOnly = true)
   public SubWorkflowToken getSubWorkflowTokenForId(String id) throws DunesServerException {
      SubWorkflowToken retSubToken = null;

      VmoSubworkflowtoken entity = findSubWorkflowTokenForId(id);
      if (entity != null) {
         retSubToken = entity.toModel();
      }

      return retSubToken;
   }

   /**
    * Unlike insertWorkflowToken this uses save rather than saveAndFlush and sends no notification.
    * The content row takes the attribute stacks from the given content and is linked to the saved
    * link's id. Any failure, including a null content, yields null.
    */
   @Override
   public SubWorkflowToken insertSubWorkflowToken(SubWorkflowToken token, SubWorkflowTokenContent content) throws DunesServerException {
      SubWorkflowToken retSubToken = null;

      if (token != null) {
         try {
            VmoSubworkflowtoken entity = new VmoSubworkflowtoken();
            entity.fromModel(token);

            entity = subTokenRepository.save(entity);

            VmoSubworkflowtokencontent newContent = new VmoSubworkflowtokencontent();
            newContent.setSubWorkflowTokenId(entity.getId());
            newContent.setXmlContent(content.getXmlAttributeStacks());

            subTokenContentRepository.save(newContent);

            retSubToken = entity.toModel();
         } catch (Exception ex) {
            retSubToken = null;
            log.warn("Unable to insert a SubWorkflowToken / SubWorkflowTokenContent", ex);
         }
      }

      return retSubToken;
   }

   /**
    * Same pattern as updateWorkflowTokenOnly for link rows. When no row matches, nothing is saved
    * or notified, and failures are only logged.
    */
   @Override
   public void updateSubWorkflowTokenOnly(SubWorkflowToken token) throws DunesServerException {
      if (token != null) {
         try {
            VmoSubworkflowtoken entity = findSubWorkflowTokenForId(token.getId());
            if (entity != null) {
               entity.fromModel(token);
               subTokenRepository.save(entity);
               notificationHelper.notifyDunesObjectUpdated(token, false);
            }
         } catch (Exception ex) {
            log.warn("Unable to update a SubWorkflowToken", ex);
         }
      }
   }

   /**
    * deleteWithContent removes the link's content row and then the link, and notifies with
    * local-client notification turned off.
    */
   @Override
   public void deleteSubWorkflowToken(SubWorkflowToken token) throws DunesServerException {
      if (token != null) {
         try {
            VmoSubworkflowtoken entity = findSubWorkflowTokenForId(token.getId());
            if (entity != null) {
               deleteWithContent(entity, false);
            }
         } catch (Exception ex) {
            log.warn("Unable to delete SubWorkflowToken ('" + token.getId() + "')", ex);
         }
      }
   }

   /**
    * The three finders below differ only in the repository query: by workflow id, by the child
    * token id, or by the parent token id. Each turns a failure into an empty list.
    */
   @Override
   @Transactional(readOnly = true)
   public Collection<SubWorkflowToken> getAllSubWorkflowTokens() throws DunesServerException {
      Collection<SubWorkflowToken> retCol = null;
      try {
         retCol = DunesObjectConvertor.convertEntityToModelObjects(subTokenRepository.findAll());
      } catch (Exception ex) {
         retCol = new ArrayList<SubWorkflowToken>();
         log.warn("Unable to find all sub workflow tokens", ex);
      }
      return retCol;
   }

   @Override
   @Transactional(readOnly = true)
   public Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowId(String id) throws DunesServerException {
      Collection<SubWorkflowToken> retCol = null;
      try {
         retCol = DunesObjectConvertor.convertEntityToModelObjects(subTokenRepository.findByWorkflowId(id));
      } catch (Exception ex) {
         retCol = new ArrayList<SubWorkflowToken>();
         log.warn("Unable to find all sub workflow tokens", ex);
      }
      return retCol;
   }

   @Override
   @Transactional(readOnly = true)
   public Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowTokenId(String id) throws DunesServerException {
      Collection<SubWorkflowToken> retCol = null;
      try {
         retCol = DunesObjectConvertor.convertEntityToModelObjects(subTokenRepository.findByWorkflowTokenId(id));
      } catch (Exception ex) {
         retCol = new ArrayList<SubWorkflowToken>();
         log.warn("Unable to find all sub workflow tokens", ex);
      }
      return retCol;
   }

   @Override
   @Transactional(readOnly = true)
   public Collection<SubWorkflowToken> getSubWorkflowTokensForParentWorkflowTokenId(String id) throws DunesServerException {
      Collection<SubWorkflowToken> retCol = null;
      try {
         retCol = DunesObjectConvertor.convertEntityToModelObjects(subTokenRepository.findByParentWfTokenId(id));
      } catch (Exception ex) {
         retCol = new ArrayList<SubWorkflowToken>();
         log.warn("Unable to find all sub workflow tokens", ex);
      }
      return retCol;
   }

   /**
    * A null token, a missing content row or a failure all return null.
    */
   @Override
   @Transactional(readOnly = true)
   public SubWorkflowTokenContent getSubWorkflowTokenContent(SubWorkflowToken token) throws DunesServerException {
      SubWorkflowTokenContent retSubTokenContent = null;

      if (token != null) {
         try {
            VmoSubworkflowtokencontent content = subTokenContentRepository.findBySubWorkflowTokenId(token.getId());
            if (content != null) {
               retSubTokenContent = content.toModel();
            }
         } catch (Exception ex) {
            retSubTokenContent = null;
            log.warn("Unable to get sub workflow token content for subWorkflowTokenId '" + token.getId() + "'", ex);
         }
      }

      return retSubTokenContent;
   }

   /**
    * The link row and the content row are each updated only if found, but the notification is sent
    * in any case. Nothing happens when content is null, even if the token is not.
    */
   @Override
   public void updateSubWorkflowTokenWithContent(SubWorkflowToken token, SubWorkflowTokenContent content) throws DunesServerException {
      if (content != null) {
         try {

            VmoSubworkflowtoken entity = findSubWorkflowTokenForId(token.getId());
            if (entity != null) {
               entity.fromModel(token);
               subTokenRepository.save(entity);
            }

            VmoSubworkflowtokencontent contentEntity = findSubWorkflowTokenContentForId(content.getId());
            if (contentEntity != null) {
               contentEntity.fromModel(content);
               subTokenContentRepository.save(contentEntity);
            }

            notificationHelper.notifyDunesObjectUpdated(token, false);
         } catch (Exception ex) {
            log.warn("Unable to update sub workflow token content for id '" + content.getId() + "'", ex);
         }
      }
   }

   /**
    * Null when the id is null, unknown or the lookup fails.
    */
   @Override
   @Transactional(readOnly = true)
   public WorkflowInput getWorkflowInputForId(String id) throws DunesServerException {
      WorkflowInput retWorkflowInput = null;

      VmoWorkflowinput entity = findWorkflowInputForId(id);
      if (entity != null) {
         retWorkflowInput = entity.toModel();
      }

      return retWorkflowInput;
   }

   /**
    * Loads every input request, then loads each one's token separately. The input's workflow id is
    * set to the first id of that token's execution stack. Inputs whose token no longer exists are
    * left out. Any exception discards the partial result and returns an empty list.
    */
   @Override
   @Transactional(readOnly = true)
   public Collection<WorkflowInput> getAllWorkflowInputs() throws DunesServerException {
      Collection<WorkflowInput> result = null;

      try {
         Collection<WorkflowInput> wfInputs = DunesObjectConvertor.convertEntityToModelObjects(inputRepository.findAll());
         result = new ArrayList<WorkflowInput>(wfInputs.size());

         for (WorkflowInput wfInput : wfInputs) {
            // This is a direct call on this instance, so it runs inside the current read-only
            // transaction, and it costs one token query per input.
            WorkflowToken wfToken = getWorkflowTokenForId(wfInput.getWorkflowTokenId());
            if (wfToken != null) {
               String wfId = wfToken.getExecutionStack().getFirstStackId();
               wfInput.setWorkflowId(wfId);
               result.add(wfInput);
            }
         }
      } catch (Exception ex) {
         result = new ArrayList<WorkflowInput>();
         log.warn("Unable to find all workflow inputs", ex);
      }

      return result;
   }

   /**
    * Loads every input request and keeps those whose token's first execution-stack id equals the
    * given workflow id. Inputs without a token are skipped. Any exception, including one from a
    * null first id, turns the whole result into an empty list.
    */
   @Override
   @Transactional(readOnly = true)
   public Collection<WorkflowInput> getAllWorkflowInputsForWorkflowId(String workflowId) throws DunesServerException {
      Collection<WorkflowInput> result = null;

      try {
         Collection<WorkflowInput> wfInputs = DunesObjectConvertor.convertEntityToModelObjects(inputRepository.findAll());
         result = new ArrayList<WorkflowInput>(wfInputs.size());

         for (WorkflowInput wfInput : wfInputs) {
            WorkflowToken wfToken = getWorkflowTokenForId(wfInput.getWorkflowTokenId());
            if (wfToken == null) {
               continue;
            }
            String wfId = wfToken.getExecutionStack().getFirstStackId();
            if (wfId.equals(workflowId)) {
               result.add(wfInput);
            }
         }
      } catch (Exception ex) {
         result = new ArrayList<WorkflowInput>();
         log.warn("Unable to find all workflow inputs", ex);
      }

      return result;
   }

   /**
    * A null or empty id list short-circuits to an immutable empty list with no query. A query
    * failure returns a new, modifiable empty list instead.
    */
   @Transactional(readOnly = true)
   public List<WorkflowInput> getWorkflowInputForIds(List<String> ids) throws DunesServerException {
      if (ids == null || ids.isEmpty()) {
         return Collections.emptyList();
      }

      List<WorkflowInput> retCol = null;
      try {
         retCol = DunesObjectConvertor.convertEntityToModelObjects(inputRepository.findAllByIds(ids));
      } catch (Exception ex) {
         retCol = new ArrayList<WorkflowInput>();
         log.warn("Unable to find all workflow inputs", ex);
      }

      return retCol;
   }

   @Override
   @Transactional(readOnly = true)
   public Collection<WorkflowInput> getWorkflowInputs(int state) throws DunesServerException {
      Collection<WorkflowInput> retCol = null;
      try {
         retCol = DunesObjectConvertor.convertEntityToModelObjects(inputRepository.findByInputState(new BigDecimal(state)));
      } catch (Exception ex) {
         retCol = new ArrayList<WorkflowInput>();
         log.warn("Unable to find all workflow inputs", ex);
      }
      return retCol;
   }

   /**
    * When several inputs share the token, only the first one the repository returns is used. No
    * match, a null id or a failure all give null.
    */
   @Override
   @Transactional(readOnly = true)
   public WorkflowInput getWorkflowInputForWorkflowTokenId(String tokenId) throws DunesServerException {
      WorkflowInput retWfInput = null;
      if (tokenId != null) {
         try {
            List<VmoWorkflowinput> inputs = inputRepository.findByWorkflowTokenId(tokenId);
            if (inputs != null && !inputs.isEmpty()) {
               retWfInput = inputs.iterator().next().toModel();
            }
         } catch (Exception ex) {
            retWfInput = null;
            log.warn("Unable to find workflow inputs for a workflow token", ex);
         }
      }
      return retWfInput;
   }

   /**
    * Both arguments are required; otherwise null is returned with no writes. The passed content
    * object is changed in place: its input id is set to the saved input's id before it is copied
    * into the entity. A failure anywhere returns null.
    */
   @Override
   public WorkflowInput insertNewWorkflowInput(WorkflowInput wfInput, WorkflowInputContent wfInputContent) throws DunesServerException {
      WorkflowInput retWfInput = null;

      if (wfInput != null && wfInputContent != null) {
         try {
            VmoWorkflowinput input = new VmoWorkflowinput();
            input.fromModel(wfInput);
            input = inputRepository.saveAndFlush(input);

            VmoWorkflowinputcontent wic = new VmoWorkflowinputcontent();

            wfInputContent.setWorkflowInputId(input.getId());
            wic.fromModel(wfInputContent);

            inputContentRepository.saveAndFlush(wic);

            // getParentId(VmoWorkflowinput) builds the IdStack from the input's workflow token id,
            // and its first element becomes the notified parent. Parsing failures fall back to the
            // root id.
            notificationHelper.notifyDunesParentObjectUpdated(getParentId(input), false);

            retWfInput = input.toModel();
         } catch (Exception ex) {
            retWfInput = null;
            log.warn("Unable to insert a WorkflowInput / WorkflowInputContent", ex);
         }
      }

      return retWfInput;
   }

   /**
    * Updates only the input row. When no row matches nothing happens, and failures are logged.
    */
   @Override
   public void updateWorkflowInputOnly(WorkflowInput wfInput) throws DunesServerException {
      if (wfInput != null) {
         try {
            VmoWorkflowinput entity = findWorkflowInputForId(wfInput.getId());
            if (entity != null) {
               entity.fromModel(wfInput);
               inputRepository.saveAndFlush(entity);
               notificationHelper.notifyDunesObjectUpdated(wfInput, false);
            }
         } catch (Exception ex) {
            log.warn("Unable to update a WorkflowInput", ex);
         }
      }
   }

   /**
    * Removes the input's content row first and then the input, through delete(VmoWorkflowinput).
    * Errors, including those from a lookup that found nothing, are logged and swallowed.
    */
   @Override
   public void deleteWorkflowInput(WorkflowInput wfInput) throws DunesServerException {
      if (wfInput != null) {
         try {
            VmoWorkflowinput entity = findWorkflowInputForId(wfInput.getId());
            delete(entity);
         } catch (Exception ex) {
            log.warn("Unable to delete WorkflowInput ('" + wfInput.getId() + "')", ex);
         }
      }
   }

   /**
    * A null input, no content row or a failure all return null.
    */
   @Override
   @Transactional(readOnly = true)
   public WorkflowInputContent getWorkflowInputContent(WorkflowInput wfInput) throws DunesServerException {
      WorkflowInputContent retContent = null;

      if (wfInput != null) {
         try {
            VmoWorkflowinputcontent content = inputContentRepository.findByWorkflowInputId(wfInput.getId());

            if (content != null) {
               retContent = content.toModel();
            }
         } catch (Exception ex) {
            retContent = null;
            log.warn("Unable to find workflow input content for a workflow input", ex);
         }
      }

      return retContent;
   }

   /**
    * Only a null content skips the update. The input row and the content row are each updated when
    * found, and the notification is sent either way.
    */
   @Override
   public void updateWorkflowInputWithContent(WorkflowInput wfInput, WorkflowInputContent wfInputContent) throws DunesServerException {
      if (wfInputContent != null) {
         try {

            VmoWorkflowinput entity = findWorkflowInputForId(wfInput.getId());
            if (entity != null) {
               entity.fromModel(wfInput);
               inputRepository.saveAndFlush(entity);
            }

            VmoWorkflowinputcontent contentEntity = findWorkflowInputContentForId(wfInputContent.getId());
            if (contentEntity != null) {
               contentEntity.fromModel(wfInputContent);
               inputContentRepository.save(contentEntity);
            }

            notificationHelper.notifyDunesObjectUpdated(wfInput, false);
         } catch (Exception ex) {
            log.warn("Unable to update workflow input content for id '" + wfInputContent.getId() + "'", ex);
         }
      }
   }

   /**
    * A null token, a missing content row or a failure all return null.
    */
   @Override
   @Transactional(readOnly = true)
   public WorkflowTokenContent getWorkflowTokenContent(WorkflowToken wfToken) throws DunesServerException {
      WorkflowTokenContent retTokenContent = null;

      if (wfToken != null) {
         try {
            VmoWorkflowtokencontent content = contentRepository.findByWorkflowTokenId(wfToken.getId());
            if (content != null) {
               retTokenContent = content.toModel();
            }
         } catch (Exception ex) {
            retTokenContent = null;
            log.warn("Unable to get workflow token content for workflowTokenId '" + wfToken.getId() + "'", ex);
         }
      }

      return retTokenContent;
   }

   /**
    * Same shape as the input variant: each row is updated only if found, and the notification
    * always follows. Both rows are flushed at once here.
    */
   @Override
   public void updateWorkflowTokenWithContent(WorkflowToken token, WorkflowTokenContent wfTokenContent) throws DunesServerException {
      if (wfTokenContent != null) {
         try {
            VmoWorkflowtoken entity = findWorkflowTokenForId(token.getId());
            if (entity != null) {
               entity.fromModel(token);
               tokenRepository.saveAndFlush(entity);
            }

            VmoWorkflowtokencontent contentEntity = findWorkflowTokenContentForId(wfTokenContent.getId());
            if (contentEntity != null) {
               contentEntity.fromModel(wfTokenContent);
               contentRepository.saveAndFlush(contentEntity);
            }

            notificationHelper.notifyDunesObjectUpdated(token, false);
         } catch (Exception ex) {
            log.warn("Unable to update workflow token content for id '" + wfTokenContent.getId() + "'", ex);
         }
      }
   }

   /**
    * Verifies the new credentials by logging them in first, and a failed login aborts with its
    * reason. On success the run itself is unchanged. A "change_credentials" operation is saved
    * whose parameters hold the user token, Java-serialized, Base64-encoded and then encrypted. A
    * null id or user, or an unknown token, does nothing.
    */
   @Override
   public void changeWorkflowTokenCredential(String wfTokenId, IUserToken user) throws DunesServerException {
      if (wfTokenId != null && user != null) {
         String username = String.valueOf(user.getPrincipal());
         try {
            VmoWorkflowtoken entity = findWorkflowTokenForId(wfTokenId);
            if (entity != null) {
               Exception loginError = null;

               try {
                  authenticationHelper.authenticateUser(user);
               } catch (Exception e) {
                  loginError = e;
               }

               // The login error is kept and rethrown after the try block so its message can be
               // added to the exception. A missing message gives the shorter form that names only
               // the user.
               if (loginError != null) {
                  if (loginError.getMessage() == null) {
                     throw new DunesServerException("Unable to login new credential '" + username + "'");
                  } else {
                     throw new DunesServerException("Unable to login new credential '" + username + "', reason : "
                           + loginError.getMessage());
                  }
               } else {
                  VmoWorkflowtokenoperation operation = new VmoWorkflowtokenoperation();
                  operation.setOperation("change_credentials");

                  // Closing the object stream before reading the buffer flushes every serialized
                  // byte into it, so toByteArray sees the complete object.
                  ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                  ObjectOutputStream objStream = new ObjectOutputStream(outStream);

                  objStream.writeObject(user);
                  objStream.close();

                  String serializedUser = Base64.encode(outStream.toByteArray());
                  operation.setParameters(PasswordEncryptor.encrypt(serializedUser));
                  operation.setWorkflowToken(entity);

                  workflowTokenOperationRepository.saveAndFlush(operation);
               }
            }
         } catch (DunesServerException ex) {
            throw ex;
         } catch (Exception ex) {
            log.warn("Unable to change WorkflowToken credential", ex);
            throw new DunesServerException("Unable to change credential to '" + username + "'");
         }
      }
   }

   /**
    * Counts runs whose execution stack starts with the workflow id and that have a start date, the
    * same filter findWorkflowTokensForWorkflowId uses. A null workflow or id, or a failure, gives
    * 0.
    */
   @Override
   @Transactional(readOnly = true)
   public long getChildsCountForWorkflow(Workflow workflow) throws DunesServerException {
      long result = 0;
      if (workflow != null && workflow.getId() != null) {
         try {
            result = tokenRepository.count(Specifications.where(WorkflowTokenSpecs.tokenExecutionStackStartsWith(workflow.getId()))
                                                         .and(WorkflowTokenSpecs.tokenStartDateIsNotNull()));
         } catch (Exception ex) {
            result = 0;
            log.warn("Unable to get childs counts for a workflow", ex);
         }
      }

      return result;
   }

   /**
    * Counts sub-workflow link rows whose parent is this token, not the token rows themselves.
    */
   @Override
   @Transactional(readOnly = true)
   public long getChildsCountForWorkflowToken(WorkflowToken token) throws DunesServerException {
      long result = 0;
      if (token != null && token.getId() != null) {
         try {
            result = subTokenRepository.count(WorkflowTokenSpecs.subTokenHasParentWfTokenId(token.getId()));
         } catch (Exception ex) {
            result = 0;
            log.warn("Unable to get childs counts for a workflow token", ex);
         }
      }

      return result;
   }

   /**
    * Counts token rows linked to the task id. A null task or id, or a failure, gives 0.
    */
   @Override
   @Transactional(readOnly = true)
   public long getChildsCountForTask(Task task) throws DunesServerException {
      long result = 0;
      if (task != null && task.getId() != null) {
         try {
            result = tokenRepository.count(WorkflowTokenSpecs.tokenIsForTask(task.getId()));
         } catch (Exception ex) {
            result = 0;
            log.warn("Unable to get childs counts for a workflow token", ex);
         }
      }

      return result;
   }

   /**
    * Passes the paging arguments straight to the repository. There is no error handling or
    * validation here.
    */
   @Override
   public List<String> findCompletedWorkflowTokenIdsOrderedByStartDate(String workflowId, int from, int count) {
      return tokenRepository.findCompletedWorkflowTokenIdsOrderedByStartDate(workflowId, from, count);
   }

   @Override
   public void purgeWorkflowTokensByDistinctWorkflowId() throws DunesServerException {
      // NOOP
   }

   /**
    * REQUIRED joins the caller's transaction if one exists and starts a new one otherwise. The
    * returned count comes from deleteWorkflowTokenInBatch.
    */
   @Override
   @Transactional(propagation = Propagation.REQUIRED)
   public int purgeWorkflowTokens(List<String> tokenIds) throws DunesServerException {
      return deleteWorkflowTokenInBatch(tokenIds);
   }

   public void purgeWorkflowTokens(String workflowId, long tokenToRemoveCount) throws DunesServerException {
      throw new UnsupportedOperationException();
   }

   /**
    * Builds a map from execution id to the number of finished runs above the configured limit. For
    * example, with a limit of 100 and a row reporting 130 finished runs, the entry is 30. A limit
    * of 0 or less gives an empty map. Errors are logged, and whatever entries were added before
    * the failure are still returned.
    */
   @Override
   @Transactional(readOnly = true)
   public Map<String, Long> findWorkflowIdByDistinctWorkflowIdForDelete() throws DunesServerException {
      Map<String, Long> executionIdsToDelete = new HashMap<>();

      try {
         log.info("Search for workflowTokens to purge ...");
         long before = System.currentTimeMillis();

         // Can purge only finished workflow token that are over 'maxTokens'
         int maxTokens = PolicyConstants.getMaxTaskWorkflowTokens();
         if (maxTokens > 0) {
            List<Object[]> executionIds = tokenRepository.findDistinctWorkflowIdStacksForFinishedTokens(maxTokens);

            if (executionIds != null && executionIds.size() > 0) {
               log.info("Found " + executionIds.size() + " distinct candidate execution ids");
               for (Object[] objects : executionIds) {
                  // Each row is read positionally: index 0 is the execution id as a String, and
                  // index 1 is the finished-run count as a Long.
                  String executionId = (String) objects[0];
                  long count = (Long) objects[1];
                  log.debug("Adding executionId '" + executionId + "', for delete");
                  long tokenToRemoveCount = count - maxTokens;
                  executionIdsToDelete.put(executionId, tokenToRemoveCount);
               }
            }
         } else {
            log.info("Workflow tokens wont' be purged, 'ch.dunes.task.max-workflow-tokens' property is <= 0");
         }

         long after = System.currentTimeMillis();
         log.info("Search for workflowTokens to purge done (in " + TimeHelper.formatDuration(after - before, true, false) + ").");
      } catch (Exception ex) {
         log.error("Unable to purge workflow tokens by distinct workflow id", ex);
      }

      return executionIdsToDelete;
   }

   /**
    * Unlike the other find helpers, repository exceptions are not caught here and reach the
    * caller. Only a null id is turned into null.
    */
   private VmoWorkflowtoken findWorkflowTokenForId(String anId) {
      VmoWorkflowtoken entity = null;
      if (anId != null) {
         entity = tokenRepository.findOne(anId);
      }
      return entity;
   }

   /**
    * A null id, no match or any repository exception all produce null.
    */
   private VmoWorkflowtokencontent findWorkflowTokenContentForId(String anId) {
      VmoWorkflowtokencontent entity = null;
      if (anId != null) {
         try {
            entity = contentRepository.findOne(anId);
         } catch (Exception ex) {
            entity = null;
         }
      }
      return entity;
   }

   private VmoSubworkflowtoken findSubWorkflowTokenForId(String anId) {
      VmoSubworkflowtoken entity = null;
      if (anId != null) {
         try {
            entity = subTokenRepository.findOne(anId);
         } catch (Exception ex) {
            entity = null;
         }
      }
      return entity;
   }

   private VmoSubworkflowtokencontent findSubWorkflowTokenContentForId(String anId) {
      VmoSubworkflowtokencontent entity = null;
      if (anId != null) {
         try {
            entity = subTokenContentRepository.findOne(anId);
         } catch (Exception ex) {
            entity = null;
         }
      }
      return entity;
   }

   private VmoWorkflowinput findWorkflowInputForId(String anId) {
      VmoWorkflowinput entity = null;
      if (anId != null) {
         try {
            entity = inputRepository.findOne(anId);
         } catch (Exception ex) {
            entity = null;
         }
      }
      return entity;
   }

   private VmoWorkflowinputcontent findWorkflowInputContentForId(String anId) {
      VmoWorkflowinputcontent entity = null;
      if (anId != null) {
         try {
            entity = inputContentRepository.findOne(anId);
         } catch (Exception ex) {
            entity = null;
         }
      }
      return entity;
   }

   /**
    * The initial empty list is returned when the id is null or the query fails, so callers never
    * see null from this helper.
    */
   private Collection<VmoWorkflowinput> findWorkflowInputsForWorkflowTokenId(String tokenId) {
      Collection<VmoWorkflowinput> col = new ArrayList<VmoWorkflowinput>();
      if (tokenId != null) {
         try {
            col = inputRepository.findByWorkflowTokenId(tokenId);
         } catch (Exception ex) {
            log.warn("Can't load user interactions for token:[" + tokenId + "]", ex);
         }
      }
      return col;
   }

   /**
    * Returns null both for a null id and on failure, so callers must check for null before
    * iterating.
    */
   private Collection<VmoSubworkflowtoken> findSubWorkflowTokensForParentWorkflowTokenId(String tokenId) {
      Collection<VmoSubworkflowtoken> col = null;
      if (tokenId != null) {
         try {
            col = subTokenRepository.findByParentWfTokenId(tokenId);
         } catch (Exception ex) {
            col = null;
         }
      }
      return col;
   }

   /**
    * Behaves like findWorkflowInputsForWorkflowTokenId: an empty list on a null id or failure, and
    * a warning is logged only for failures.
    */
   private Collection<VmoSubworkflowtoken> findSubWorkflowTokensForWorkflowTokenId(String tokenId) {
      Collection<VmoSubworkflowtoken> col = new ArrayList<VmoSubworkflowtoken>();
      if (tokenId != null) {
         try {
            col = subTokenRepository.findByWorkflowTokenId(tokenId);
         } catch (Exception ex) {
            log.warn("Can't load subTokens for token:[" + tokenId + "]", ex);
         }
      }

      return col;
   }

   /**
    * The Sort uses Spring Data's default ascending direction, so the oldest start date comes
    * first. Tokens without a start date are excluded.
    */
   private List<VmoWorkflowtoken> findWorkflowTokensForWorkflowId(String wfId) {
      return tokenRepository.findAll(Specifications.where(WorkflowTokenSpecs.tokenExecutionStackStartsWith(wfId))
                                                   .and(WorkflowTokenSpecs.tokenStartDateIsNotNull()), new Sort("startDate"));
   }

   /**
    * The parent token id is looked up before deletion, since it depends on the run's own
    * sub-workflow link, which deleting a parent may remove.
    */
   private void deleteComplete(VmoWorkflowtoken entity, boolean notifyLocalClient) throws DunesServerException {
      deleteComplete(entity, getWorkflowTokenParentId(entity), notifyLocalClient);
   }

   /**
    * Deletes the run's input requests, then its child runs, then the run itself, and finally sends
    * the notifications. parentTokenId is the run that started this one, or null for a root run.
    */
   private void deleteComplete(VmoWorkflowtoken entity, String parentTokenId, boolean notifyLocalClient) throws DunesServerException {
      String tokenId = entity.getId();

      Collection<VmoWorkflowinput> wfInputs = findWorkflowInputsForWorkflowTokenId(tokenId);
      if (wfInputs != null && !wfInputs.isEmpty()) {
         for (VmoWorkflowinput wfInput : wfInputs) {
            delete(wfInput);
         }
      }

      // Sub-workflow tokens started by this token
      Collection<VmoSubworkflowtoken> subTokens = findSubWorkflowTokensForParentWorkflowTokenId(tokenId);
      // Each link row is removed even when its child run is still active. Only finished children
      // are deleted, recursively, with this run as their parent and local-client notification
      // turned on.
      if (subTokens != null) {
         for (VmoSubworkflowtoken subToken : subTokens) {
            try {
               VmoWorkflowtoken linkedToken = tokenRepository.findOne(subToken.getWorkflowTokenId());
               if (linkedToken != null && WorkflowTokenHelper.isStateFinished(linkedToken.getGlobalState())) {
                  deleteComplete(linkedToken, tokenId, true);
               }
            } catch (Exception ex) {
               log.warn("Can't load linked token", ex);
            }
            deleteWithContent(subToken, true);
         }
      }

      // The parent id and the model copy are taken before delete, because the entity is removed
      // right after and the notifications need both.
      String parentId = getParentId(entity);

      WorkflowToken wfToken = entity.toModel();
      delete(entity);

      notificationHelper.notifyDunesObjectDeleted(wfToken, notifyLocalClient);
      notificationHelper.notifyDunesParentObjectUpdated(parentId, true);
      // The parent token is notified only for a real token id, not for the root fallback. The task
      // that triggered the run, if any, is notified as well.
      if (parentTokenId != null && !parentTokenId.equals(SERVER_OBJECT_ID)) {
         notificationHelper.notifyDunesParentObjectUpdated(parentTokenId, true);
      }
      if (wfToken.getTaskId() != null) {
         notificationHelper.notifyDunesParentObjectUpdated(wfToken.getTaskId(), true);
      }
   }

   /**
    * Deletes token rows, then content rows, then operation rows for the given ids in bulk. Only
    * the token row count is returned. A null or empty list deletes nothing and returns 0.
    */
   private int deleteWorkflowTokenInBatch(List<String> tokenIds) {
      int tknCount = 0;
      if (CollectionUtils.isNotEmpty(tokenIds)) {

         tknCount = tokenRepository.deleteByWorkflowTokenId(tokenIds);
         contentRepository.deleteByWorkflowTokenId(tokenIds);
         workflowTokenOperationRepository.deleteByWorkflowTokenId(tokenIds);
      }

      return tknCount;
   }

   private void delete(VmoWorkflowtoken token) {
      // The content row is found by token id before the token is deleted, then removed if present.
      // All operation rows for the token are then deleted in one batch.
      VmoWorkflowtokencontent content = contentRepository.findByWorkflowTokenId(token.getId());
      tokenRepository.delete(token);

      if (null != content) {
         contentRepository.delete(content);
      }

      List<VmoWorkflowtokenoperation> operations = workflowTokenOperationRepository.findAllOperationsByTokenId(token.getId());
      if (operations.size() > 0) {
         workflowTokenOperationRepository.deleteInBatch(operations);
      }
   }

   private void delete(VmoWorkflowinput wfInput) {
      // The content row is removed before the input row that it points to.
      VmoWorkflowinputcontent content = inputContentRepository.findByWorkflowInputId(wfInput.getId());
      if (null != content) {
         inputContentRepository.delete(content);
      }
      inputRepository.delete(wfInput);
   }

   private void deleteWithContent(VmoSubworkflowtoken entity, boolean notifyLocalClient) throws DunesServerException {
      // The model is built before the row is deleted so the delete notification can still describe
      // it.
      SubWorkflowToken subToken = entity.toModel();

      VmoSubworkflowtokencontent content = subTokenContentRepository.findBySubWorkflowTokenId(entity.getId());
      if (null != content) {
         subTokenContentRepository.delete(content);
      }

      subTokenRepository.delete(entity);
      notificationHelper.notifyDunesObjectDeleted(subToken, notifyLocalClient);
   }

   /**
    * The first id of the token's execution stack is used as its parent, which is the workflow that
    * the run belongs to. If the stack cannot be parsed, the fallback root id is returned and a
    * warning is logged.
    */
   private String getParentId(VmoWorkflowtoken entity) {
      String parentId = SERVER_OBJECT_ID;
      try {
         IdStack idStack = new IdStack(entity.getWfExecutionStack());
         parentId = idStack.getFirstStackId();
      } catch (Exception ex) {
         parentId = SERVER_OBJECT_ID;
         log.warn("Unable to get workflow id for a workflow token (Ex : " + ex + ")");
      }

      return parentId;
   }

   /**
    * The input's workflow token id is parsed as an IdStack, and its first element is returned.
    * Parse failures fall back to the root id.
    */
   private String getParentId(VmoWorkflowinput entity) {
      String parentId = SERVER_OBJECT_ID;
      try {
         IdStack idStack = new IdStack(entity.getWorkflowTokenId());
         parentId = idStack.getFirstStackId();
      } catch (Exception ex) {
         parentId = SERVER_OBJECT_ID;
         log.warn("Unable to get workflow token id for a workflow input (Ex : " + ex + ")");
      }

      return parentId;
   }

   /**
    * Get the parent workflow token id for a workflow token
    * used in insert to send a notify update for sub-workflow...
    * @param wfToken the workflow token to look up
    * @return parent id or null for root workflow token or error...
    */
   private String getWorkflowTokenParentId(VmoWorkflowtoken wfToken) {
      // Only the first link row found for the token is used. The parent is returned only when the
      // token row it names still exists, so a dangling link yields null.
      String parentId = null;
      try {
         Collection<VmoSubworkflowtoken> subTokens = findSubWorkflowTokensForWorkflowTokenId(wfToken.getId());

         if (subTokens != null && !subTokens.isEmpty()) {
            VmoSubworkflowtoken subToken = subTokens.iterator().next();

            VmoWorkflowtoken linkedToken = null;
            try {
               linkedToken = tokenRepository.findOne(subToken.getParentWfTokenId());
            } catch (Exception ex) {
               linkedToken = null;
            }

            if (linkedToken != null) {
               parentId = linkedToken.getId();
            }
         }
      } catch (Exception ex) {
         parentId = null;
         log.warn("Unable to get workflow token id for a workflow token (Ex : " + ex + ")");
      }

      return parentId;
   }

   @Override
   public boolean updateWorkflowTokenRunningInstanceIdIfNotSet(String tokenId, String runningInstanceId) {
      // The repository update changes at most the rows still lacking a running instance. Exactly
      // one changed row means this instance claimed the token, and any other count returns false.
      int updatedCount = tokenRepository.updateRunningInstanceIdIfNotSet(tokenId, runningInstanceId);
      if (updatedCount == 1) {
         // This token is now on this instance
         return true;
      } else {
         // Nothing updated, the running instance id was already set
         log.warn("Unable to update a WorkflowToken runningInstanceId for token " + tokenId + " and instanceId "
               + runningInstanceId + ".");
         return false;
      }
   }

   /**
    * The first call fetches the engine bean from Bootstrap and caches it in workflowEngine, so
    * later calls skip the lookup.
    */
   protected IWorkflowEngine getWorkflowEngine() {
      if (null == workflowEngine) {
         workflowEngine = Bootstrap.getBean(IWorkflowEngine.class);
      }

      return workflowEngine;
   }

   @Override
   public boolean adoptWorkflowToken(String tokenId, String newInstnceId, String oldInstanceId) {
      // Success requires exactly one updated row. Zero means the token's running instance no
      // longer matched the old id the caller expected.
      int updatedCount = tokenRepository.adoptWorkflowToken(tokenId, newInstnceId, oldInstanceId);
      if (updatedCount == 1) {
         // This token is now on this instance
         return true;
      } else {
         // Nothing updated, the token has been already adopted
         log.warn("Unable to update a WorkflowToken runningInstanceId for token " + tokenId + " from " + oldInstanceId
               + " to " + newInstnceId + ".");
         return false;
      }
   }

   /**
    * The input is adopted only if it appears in the cluster failover service's current orphan
    * list. Even then, success requires the update to touch at least one row. Any exception is
    * logged and reported as false.
    */
   @Override
   public boolean adoptWorkflowInput(String wfInputId, String nodeInstanceId) {
      try {
         Collection<WorkflowInput> orphanedWorkflowInputs = clusterFailoverService.getWorkflowInputsOrphaned();
         if (!isOrphaned(wfInputId, orphanedWorkflowInputs)) {
            return false;
         }

         int updated = inputRepository.adoptWorkflowInput(wfInputId, nodeInstanceId);

         if (updated > 0) {
            return true;
         }
      } catch (Exception ex) {
         log.warn("Unable to adopt workflow input: " + wfInputId, ex);
      }

      return false;
   }

   /**
    * A linear scan that compares each orphan's id with equals. A null or absent id returns false.
    */
   private boolean isOrphaned(String wfInputId, Collection<WorkflowInput> orphanedWorkflowInputs) {
      for (WorkflowInput wfInput : orphanedWorkflowInputs) {
         if (wfInput.getId().equals(wfInputId)) {
            return true;
         }
      }
      return false;
   }

   public void setInstanceIdHolder(VcoServerInstanceIdHolder instanceIdHolder) {
      this.instanceIdHolder = instanceIdHolder;
   }

   public VcoServerInstanceIdHolder getInstanceIdHolder(VcoServerInstanceIdHolder instanceIdHolder) {
      return this.instanceIdHolder;
   }

   /**
    * A unit of work that extecuteAs runs with the resolved, authenticated user token. It may throw
    * DunesServerException, which extecuteAs passes on after releasing any temporary session.
    */
   private interface UserAwareCallback<T> {
      public T executeAs(IVcoUserToken userToken) throws DunesServerException;
   }
}
