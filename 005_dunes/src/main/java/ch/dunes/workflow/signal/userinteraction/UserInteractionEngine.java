/*
 * Keeps an in-memory cache of pending user interactions keyed by workflow token id, and turns
 * answers, timeouts and stale entries into scheduler signals, deletions or cache removals.
 * addUserInteraction and resumeUserInteraction fill the map. onMessage drops an answered entry and
 * signals the scheduler. checkUserInteractions fires timeout signals for expired entries, then
 * drops entries whose workflow input no longer exists, along with their workflow handler.
 * removeUserInteraction deletes the stored workflow input through the factory client.
 * Collaborators arrive through setters and, apart from the remote registry, are used without null
 * checks.
 */
package ch.dunes.workflow.signal.userinteraction;

import ch.dunes.ejb.client.VSOServerFactoryClient;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.util.DunesServerException;
import ch.dunes.workflow.engine.mbean.helper.WorkflowHandlerCleaner;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;

import com.vmware.o11n.integration.initialization.NodeService;
import com.vmware.o11n.messaging.workflow.jms.WorkflowSignalMessage;
import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserInteractionEngine implements IUserInteractionService {

    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    private VSOServerFactoryClient factory;
    private IWorkflowSignalScheduler signalScheduler;

    /**
     * Keyed by workflow token id. Single puts and removes are thread safe through
     * ConcurrentHashMap. The synchronized blocks below lock this same object for multi-step work,
     * but they only exclude each other, since the plain put and remove calls elsewhere take no
     * lock.
     */
    private final Map<String, UserInteraction> userInteractionsMap = new ConcurrentHashMap<String, UserInteraction>();

    private IWorkflowRuntimeService workflowRuntimeService;
    private WorkflowHandlerCleaner wfHandlerCleaner;

    /**
     * Optional: when it is null, new interactions are only cached locally.
     */
    private RemoteUserInteractionRegistry remoteUserInteractionRegistry;
    private NodeService nodeService;

    public void setSignalScheduler(IWorkflowSignalScheduler signalScheduler) {
        this.signalScheduler = signalScheduler;
    }

    /**
     * No startup work is needed, because the map starts empty and every collaborator comes from a
     * setter.
     */
    @Override
    public void start()
            throws Exception {
    }

    @Override
    public void stop() {
    }

    @Override
    public void addUserInteraction(String tenantId, String principal, UserInteraction userInteraction) {
        // A second interaction for the same token replaces the cached one.
        userInteractionsMap.put(userInteraction.getWorkflowTokenId(), userInteraction);

        if (remoteUserInteractionRegistry != null) {
            remoteUserInteractionRegistry.registerNewUserInteraction(tenantId, principal, userInteraction);
        }
    }

    @Override
    public void resumeUserInteraction(String tenantId, String principal, UserInteraction userInteraction) {
        // Unlike addUserInteraction, resuming only re-caches the entry and does not notify the
        // remote registry.
        userInteractionsMap.put(userInteraction.getWorkflowTokenId(), userInteraction);
    }

    @Override
    public boolean removeUserInteraction(String wfTokenId) {
        synchronized (userInteractionsMap) {
            UserInteraction toRemove = userInteractionsMap.remove(wfTokenId);
            try {

                if (null != toRemove) {
                    log.debug("Removing WorkflowInput '" + toRemove.getWorkflowInputId() + "'");
                    // A cached entry already carries the input id, so the delete can look the
                    // input up directly by id.
                    deleteWorkflowInput(toRemove.getWorkflowInputId());
                } else {
                    // Not cached: look up the workflow input by its token instead
                    log.debug("Removing WorkflowInput '" + wfTokenId + "'");
                    deleteWorkflowInputFor(wfTokenId);
                }
                // This returns true even when the fallback finds no input, so true means no
                // exception was raised rather than that something was deleted.
                return true;
            } catch (Exception ex) {
                // Logs whichever identifier was used for the failed delete.
                String inputRef = (toRemove != null) ? toRemove.getWorkflowInputId() : wfTokenId;
                log.warn("Unable to delete WorkflowInput '" + inputRef + "' (Reason : "
                        + ex.getMessage() + ")");
                log.debug("Unable to delete WorkflowInput '" + inputRef + "'", ex);
            }
            return false;
        }
    }

    public void deleteWorkflowInput(String wfInputId)
            throws DunesServerException {
        // A null id makes this a no-op.
        if (wfInputId != null) {
            WorkflowInput wfInput = null;
            try {
                wfInput = getFactory().getWorkflowInputForId(wfInputId);
            } catch (Exception ex) {
                log.error("Can't find workflow input (Unable to load WorkflowInput entity)", ex);
                // The cause is logged here and only a generic message is rethrown, so callers see
                // DunesServerException in both failure cases.
                throw new DunesServerException("Can't delete workflow input (see server LOGGER for more details)");
            }

            // The lookup and the delete are in separate try blocks, so the log shows which of the
            // two steps failed.
            try {
                getFactory().deleteWorkflowInput(wfInput);
            } catch (Exception ex) {
                log.error("Can't delete workflow input", ex);
                throw new DunesServerException("Can't delete workflow input (see server LOGGER for more details)");
            }
        }
    }

    public void deleteWorkflowInputFor(String tokenId)
            throws DunesServerException {
        if (tokenId != null) {
            WorkflowInput wfInput = null;
            try {
                wfInput = getFactory().getWorkflowInputForWorkflowTokenId(tokenId);
            } catch (Exception ex) {
                log.error("Can't find workflow input (Unable to load WorkflowInput entity)", ex);
                throw new DunesServerException("Can't delete workflow input (see server LOGGER for more details)");
            }

            try {
                // Unlike deleteWorkflowInput, a token with no stored input is skipped silently
                // rather than handed to the delete.
                if (null != wfInput) {
                    getFactory().deleteWorkflowInput(wfInput);
                }
            } catch (Exception ex) {
                log.error("Can't delete workflow input", ex);
                throw new DunesServerException("Can't delete workflow input (see server LOGGER for more details)");
            }
        }
    }

    public void onMessage(WorkflowSignalMessage.WorkflowInputAnsweredSignalMessage message) {
        try {
            if (message != null) {
                try {
                    String wfTokenId = message.getWorkflowTokenId();
                    UserInteraction interaction = null;
                    // Removing before signalling means a repeated message for the same token
                    // misses the cache and goes through the runtime-service lookup instead.
                    interaction = userInteractionsMap.remove(wfTokenId);
                    if (null != interaction) {
                        signalScheduler.userInteractionAnswered(wfTokenId);
                    } else {
                        // A token that is not cached is still signalled as answered if the runtime
                        // service holds a workflow input for it. Only a token with no input at all
                        // is reported as unknown.
                        WorkflowInput wfInput = getWorkflowRuntimeService().getWorkflowInputForWorkflowTokenId(
                                wfTokenId);
                        if (wfInput != null) {
                            log.debug("Answering user interaction: {} for workflow token: {} ...", wfInput.getId(),
                                    wfTokenId);
                            signalScheduler.userInteractionAnswered(wfTokenId);
                        } else {
                            log.warn("Received a user interaction answered message for an unknown token '"
                                    + wfTokenId + "'");
                        }
                    }
                } catch (Exception ex) {
                    // Errors are logged and swallowed, so one bad message does not propagate out
                    // of the listener.
                    log.warn("Error while treating user interaction answered message", ex);
                }
            }
        } catch (Exception ex) {
            log.warn("Error in user interaction listener run loop", ex);
        }
    }

    public void checkUserInteractions() {
        // When the node is not running, no timeouts fire and no stale entries are pruned until a
        // later call.
        if (!nodeService.isNodeRunning()) {
            return; // nothing to do while the node is not running
        }

        try {
            List<UserInteraction> interactionsToCheck = null;

            synchronized (userInteractionsMap) {
                List<String> toRemove = new ArrayList<String>();

                Collection<UserInteraction> userInteractions = userInteractionsMap.values();
                // One timestamp is taken for the whole pass. With a timeout of 10:00:00, a check
                // at 10:00:01 fires the timeout, but a check at exactly 10:00:00 does not, because
                // after() is strict.
                Date now = new Date();
                for (UserInteraction userInteraction : userInteractions) {
                    Date timeoutDate = userInteraction.getTimeoutDate();
                    if ((timeoutDate != null) && (now.after(timeoutDate))) {
                        // The scheduler is signalled while the map lock is still held, before the
                        // entry is removed.
                        signalScheduler.userInteractionHasTimeout(userInteraction.getWorkflowTokenId());
                        // Token ids are collected and removed after the loop, so the map is not
                        // modified while its values view is being iterated.
                        toRemove.add(userInteraction.getWorkflowTokenId());
                    }
                }

                for (String id : toRemove) {
                    userInteractionsMap.remove(id);
                }

                // The snapshot is copied under the lock so that the remote input lookup below runs
                // without holding it. Entries removed above are already excluded.
                interactionsToCheck = new ArrayList<>(userInteractionsMap.values());
            }

            // Only entries that did not time out are checked for staleness.
            cleanIfObsoleteInteraction(interactionsToCheck);
        } catch (Exception ex) {
            log.warn("Error in user interaction listener run loop", ex);
        }
    }

    /**
     * Removes cached user interactions that are no longer associated to any
     * {@link WorkflowInput}, together with their workflow handlers.
     */
    private void cleanIfObsoleteInteraction(List<UserInteraction> interactionsToCheck) {
        if (interactionsToCheck.isEmpty()) { // avoid useless remote call
            return;
        }

        try {
            // Retrieve existing corresponding WorkflowInputs
            Set<String> fetchedWfInputs = getFetchedWfInputs(interactionsToCheck);

            // Remove obsolete user interactions
            for (UserInteraction userInteraction : interactionsToCheck) {
                String wfInputId = userInteraction.getWorkflowInputId();
                // Example: the snapshot holds inputs A and B and the fetch returns only A, so B's
                // handler and cache entry are removed and A stays.
                if (!fetchedWfInputs.contains(wfInputId)) {
                    String wfTokenId = userInteraction.getWorkflowTokenId();
                    log.debug("Removing obsolete user interaction: {} & workflow handler for workflow token: {}",
                            wfInputId, wfTokenId);

                    // Remove the workflow handler of this obsolete user interaction
                    wfHandlerCleaner.removeHandler(wfTokenId, false);

                    // This removal happens outside the map lock, working from the snapshot taken
                    // earlier.
                    userInteractionsMap.remove(wfTokenId);
                }
            }
        } catch (DunesServerException e) {
            // If the fetch fails, every entry is kept and gets checked again on the next call.
            log.warn("Unable to get workflow inputs to check: ", e);
        }
    }

    private Set<String> getFetchedWfInputs(List<UserInteraction> interactionsToCheck)
            throws DunesServerException {
        // Retrieve the WorkflowInput ids of the interactions
        List<String> idsToCheck = getIdsToCheck(interactionsToCheck);

        // Try to retrieve corresponding WorkflowInput, remote call
        List<WorkflowInput> fetchedWfInputs = getWorkflowRuntimeService().getWorkflowInputForIds(idsToCheck);
        // A set gives constant-time membership tests in the loop of cleanIfObsoleteInteraction.
        Set<String> fetchedWfInputIds = new HashSet<>(fetchedWfInputs.size());
        for (WorkflowInput wfInput : fetchedWfInputs) {
            fetchedWfInputIds.add(wfInput.getId());
        }
        return fetchedWfInputIds;
    }

    private List<String> getIdsToCheck(List<UserInteraction> interactionsToCheck) {
        // Ids follow the order of the interactions, and duplicates or nulls are passed through
        // unchanged to the remote query.
        List<String> ids = new ArrayList<>(interactionsToCheck.size());
        for (UserInteraction userInteraction : interactionsToCheck) {
            ids.add(userInteraction.getWorkflowInputId());
        }

        return ids;
    }

    /**
     * Used by the two delete methods. It returns whatever setFactory last stored, with no lazy
     * creation.
     */
    private VSOServerFactoryClient getFactory() {
        return factory;
    }

    public void setFactory(VSOServerFactoryClient factory) {
        this.factory = factory;
    }

    public WorkflowHandlerCleaner getWfHandlerCleaner() {
        return wfHandlerCleaner;
    }

    public void setWfHandlerCleaner(WorkflowHandlerCleaner wfHandlerCleaner) {
        this.wfHandlerCleaner = wfHandlerCleaner;
    }

    public IWorkflowRuntimeService getWorkflowRuntimeService() {
        return workflowRuntimeService;
    }

    public void setWorkflowRuntimeService(IWorkflowRuntimeService workflowRuntimeService) {
        this.workflowRuntimeService = workflowRuntimeService;
    }

    public void setNodeService(NodeService nodeService) {
        this.nodeService = nodeService;
    }

    /**
     * May be left unset, in which case addUserInteraction skips remote registration.
     */
    public void setRemoteUserInteractionRegistry(final RemoteUserInteractionRegistry registry) {
        this.remoteUserInteractionRegistry = registry;
    }

    public RemoteUserInteractionRegistry getRemoteUserInteractionRegistry() {
        return this.remoteUserInteractionRegistry;
    }

}
