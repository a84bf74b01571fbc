/*
 * Keeps this node's registry of running policy handlers and shared policy item handlers, each
 * keyed by a generated handler name. startPolicy fetches the policy from the factory, registers
 * and starts a PolicyHandler, then writes a log event and sends a JMS update. stopPolicy only logs
 * a stopping event; the handler is stopped when the repeatedly run checkForStoppingPolicies sees
 * the policy in the "stopping" state, and that check also stops handlers for ids the factory no
 * longer reports. destroy() stops every handler at shutdown.
 */
package ch.dunes.scripting.handler.mbean;

import ch.dunes.ejb.client.VSOServerFactoryClient;
import ch.dunes.log.IgnoredException;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.Policy;
import ch.dunes.scripting.server.util.AuthenticationAttributeHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.InternalUserToken;
import ch.dunes.util.URI;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.workflow.engine.mbean.notification.jms.DunesObjectJMSNotificationHelper;

import com.vmware.o11n.integration.initialization.NodeService;
import com.vmware.o11n.service.logging.ILoggingService;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

public class PolicyCenterService implements IPolicyCenter, DisposableBean {
	private static final Logger log = LoggerFactory.getLogger(PolicyCenterService.class);

	//Permanent prinicpal
	private UserToken rootUser;

	//Locking to start/stop policy ....
	private final Object initExitPolicyLocking = new Object();
	/**
	 * Guards each get-create-put and get-release-remove sequence on policyItemHandlers, so two
	 * callers for one URI cannot build two handlers; the concurrent map alone covers only single
	 * operations.
	 */
	private final Object policyItemLocking = new Object();
	private ILoggingService loggingService;
	/**
	 * Keys come from computePolicyHandlerName; start and stop paths change the map under
	 * initExitPolicyLocking, while attribute access and the tidy-up in checkForStoppingPolicies
	 * use it without that lock.
	 */
	final private Map<String, PolicyHandler> policyHandlers = new ConcurrentHashMap<String, PolicyHandler>();
	final private Map<String, PolicyItemHandler> policyItemHandlers = new ConcurrentHashMap<String, PolicyItemHandler>();
	private VSOServerFactoryClient factory;
	private DunesObjectJMSNotificationHelper jmsNotificationHelper;
	private NodeService nodeService;

	private final int DEFAULT_STOP_POLICY_TIMEOUT = 15;
	/**
	 * Number of one-second polls waitPolicyToStop makes before it fails, read from the system
	 * property com.vmware.o11n.policy-stop-timeout; Integer.getInteger yields 15 when it is absent
	 * or not an integer.
	 */
	private int stopPolicyTimeout = Integer.getInteger("com.vmware.o11n.policy-stop-timeout", DEFAULT_STOP_POLICY_TIMEOUT);

	/**
	 * The handler is registered under the lock, so a second start of the same policy fails with
	 * "Policy already started", but it is started outside the lock; a failed start removes the
	 * entry again and rethrows, so the policy can be started later. A null user means the policy's
	 * own running credentials.
	 */
	private void initPolicy(Policy policy, IUserToken user) throws Exception {
		PolicyHandler handler = null;
		//Compute policy handler registration
		String handlerName = computePolicyHandlerName(policy.getId());

		synchronized (initExitPolicyLocking) {
			if (policyHandlers.containsKey(handlerName))
				throw new DunesServerException("Policy already started");

			//Create + register policy handler
			try {
				IUserToken policyUser = user;
				if (policyUser == null) {
					policyUser = retrieveUserToken(policy);
				}
				handler = new PolicyHandler(policy.getId(), policyUser, handlerName, this, loggingService);
				policyHandlers.put(handlerName, handler);
			} catch (Exception e) {
				log.error("Error init policyHandler", e);
				throw new DunesServerException("Could not register policy handler reason : " + e);
			}
		}
		try {
			handler.start();
		} catch (Exception e) {
			log.error("Unable to start policy handler for policy " + policy.getName());
			//Undo
			synchronized (initExitPolicyLocking) {
				policyHandlers.remove(handlerName);
			}
			throw e;
		}
	}

	/**
	 * exitPolicy runs first, so the local handler is stopped even if the lookup after it fails. On
	 * success the policy is marked "stopped", the state waitPolicyToStop polls for. Every failure,
	 * including "Policy not started", is only written as a priority-2 event and is never thrown.
	 */
	private void stopPolicyInternal(String policyId) throws DunesServerException {
		String uName = "Internal";
		try {
			exitPolicy(policyId);
			Policy policy = findPolicy(policyId);

			if (policy != null) {
				getFactory().updatePolicyState(policy, "stopped");
				generateSeverLog(0, uName, policy, "Policy stopped", "Policy has stopped");
				jmsNotificationHelper.notifyDunesObjectUpdated(policy, true);
			}
		} catch (Exception e) {
			String txt = "Cannot stop policy: " + policyId;
			String moretxt = e.getMessage();
			if (moretxt == null || moretxt.length() == 0)
				moretxt = "No information available";
			generateSeverLog(2, uName, null, txt, moretxt);
		}
	}

	/**
	 * Unregistering and stopping both happen while the lock is held, so a start of the same policy
	 * waits until the old handler has stopped.
	 */
	private void exitPolicy(String policyId) throws DunesServerException {
		String handlerName;
		PolicyHandler policyHandler;

		synchronized (initExitPolicyLocking) {
			//Compute policy handler unregistration
			handlerName = computePolicyHandlerName(policyId);
			policyHandler = policyHandlers.remove(handlerName);
			if (policyHandler == null)
				throw new DunesServerException("Policy not started");

			policyHandler.stop();
		} //End synch
	}

	/**
	 * Fetches the policy once per second until it reports "stopped", giving up after
	 * stopPolicyTimeout sleeps, about 15 seconds by default. After a remote or server error the
	 * last fetched policy is still checked, an interrupt always fails, and any result but a
	 * "stopped" policy throws.
	 */
	private Policy waitPolicyToStop(String policyId) throws DunesServerException {
		Policy policy = null;

		try {
			int i = 0;
			policy = factory.getPolicyForId(policyId);
			while (policy != null && !"stopped".equals(policy.getState()) && i < stopPolicyTimeout) {
				i++;
				Thread.sleep(1000);
				policy = factory.getPolicyForId(policyId);
			}
		} catch (RemoteException e) {
			IgnoredException.ignore(e);
		} catch (DunesServerException e) {
			IgnoredException.ignore(e);
		} catch (InterruptedException e) {
			IgnoredException.ignore(e);
			policy = null;
		}
		if (policy == null || !policy.getState().equals("stopped"))
			throw new DunesServerException("Unable to stop policy.");
		return policy;
	}

	/**
	 * Stops and clears all handlers in one pass under the start/stop lock, so no start or stop can
	 * interleave with the sweep.
	 */
	private void stopAllStartedPolicies() {
		log.debug("Stopping all policies (server is shuting down)!");
		synchronized (initExitPolicyLocking) {
			Collection<PolicyHandler> handlers = policyHandlers.values();
			for (PolicyHandler policyHandler : handlers) {
				policyHandler.stop();
			}
			policyHandlers.clear();
		}
	}

	public void setAuthentication(String val) {
		rootUser = AuthenticationAttributeHelper.getUserTokenForAttributeName(val);
	}

	/**
	 * Gives "?/?" before a token is set, otherwise the user name with a fixed mask where the
	 * password would be.
	 */
	public String getAuthentication() {
		if (rootUser == null)
			return "?/?";
		else
			return rootUser.getUserName() + "/" + "******";
	}

	public PolicyItemHandler findPolicyItem(URI uri) {
		//Declare the locker to maintain policy item reg/unreg calls
		String itemHandlerName = computePolicyItemHandlerName(uri.getDunesObjectName(), uri.getId());
		PolicyItemHandler handler;
		synchronized (policyItemLocking) {
			handler = policyItemHandlers.get(itemHandlerName);
		}
		return handler;
	}

	/**
	 * The lookup, creation and retain run under policyItemLocking, so concurrent callers for one
	 * URI share a single handler. A new handler is registered, started and retained once; if start
	 * or retain throws, it is unregistered and null is returned. A found handler is retained
	 * again.
	 */
	public PolicyItemHandler retainOrCreatePolicyItem(URI uri) {
		//Declare the locker to maintain policy item reg/unreg calls
		String itemHandlerName;
		PolicyItemHandler handler = null;
		itemHandlerName = computePolicyItemHandlerName(uri.getDunesObjectName(), uri.getId());
		synchronized (policyItemLocking) {
			try {
				handler = policyItemHandlers.get(itemHandlerName);
				if (null == handler) {
					handler = new PolicyItemHandler(uri);
					policyItemHandlers.put(itemHandlerName, handler);
					try {
						handler.start();
						handler.retain();
					} catch (Exception e2) {
						log.error("Unable to start policy handler " + e2);
						policyItemHandlers.remove(itemHandlerName);
						handler = null;
					}
				} else {
					handler.retain();
				}
			} catch (Exception e1) {
				log.error("Unable to create PolicyItemHandler!", e1);
			}
		}
		return handler;
	}

	/**
	 * Each call undoes one retain; when release() returns true the handler is unregistered and
	 * then stopped, all under the item lock, so a concurrent retain cannot pick up a handler being
	 * stopped. An unknown URI is only logged.
	 */
	public void releaseOrDestroyPolicyItem(URI uri) {
		//Declare the locker to maintain policy item reg/unreg calls
		String itemHandlerName = computePolicyItemHandlerName(uri.getDunesObjectName(), uri.getId());
		synchronized (policyItemLocking) {
			try {
				PolicyItemHandler itemHandler = policyItemHandlers.get(itemHandlerName);
				if (null == itemHandler) {
					log.error("Not registered ! it may be a serioud error");
					return;
				}
				boolean released = itemHandler.release();
				if (released) {
					policyItemHandlers.remove(itemHandlerName);
					itemHandler.stop();
				}
			} catch (Exception e1) {
				log.error("Error while releasing policy Item mbean !", e1);
			}
		}
	}

	/**
	 * In this class priority 0 marks normal start and stop events and 2 marks failures. Without a
	 * policy the id and origin URI are sent as empty strings. Errors are logged and swallowed, so
	 * a failed log write never breaks the calling start or stop.
	 */
	private void generateSeverLog(int priority, String username, Policy policy, String text, String more) {
		log.debug("--Generating Event in Database !");
		try {
			String policyId = "";
			String orgUri = "";
			if (policy != null) {
				policyId = policy.getId();
				orgUri = URIGenerator.toUri(policy).toString();
			}
			loggingService.insertLogEvent(priority, text, more, orgUri, username, policyId);
		} catch (Exception ex) {
			log.error("Error generating Policy log:", ex);
		}
	}

	/**
	 * Only a running user name exactly equal to "internal" gets an InternalUserToken; any other
	 * name is paired with the policy's stored running password.
	 */
	private UserToken retrieveUserToken(Policy policy) {
		UserToken policyUser = null;
		UserToken o;

		if ("internal".equals(policy.getRunningUserName())) {
			log.debug("Init policy in internal mode");
			o = new InternalUserToken();
		} else {
			String realPassword = policy.getRunningPassword();
			o = new UserToken(policy.getRunningUserName(), realPassword);
		}
		return o;
	}

	/**
	 * Failures are never thrown: the method returns null and records a priority-2 event. A null
	 * token means the policy's own credentials and "Internal" as the logged user; otherwise the
	 * token's principal is logged.
	 */
	public Policy startPolicy(String policyId, IUserToken token) throws DunesServerException {
		Policy policy = null;
		String uName = "Unknown";

		try {
			policy = findPolicy(policyId);
			IUserToken policyUserToken = null;

			if (token == null) {
				policyUserToken = retrieveUserToken(policy);
				uName = "Internal";
			} else {
				policyUserToken = token;
				uName = token.getPrincipal().toString();
			}

			initPolicy(policy, policyUserToken);
			generateSeverLog(0, uName, policy, "Policy started", "Policy has started");
			jmsNotificationHelper.notifyDunesObjectUpdated(policy, false);
			log.info("Started '" + policy.getName() + "' policy.");
		} catch (Exception e) {
			policy = null; // Do not return a policy if failed to start

			String txt = "Cannot start policy: " + policyId;
			String moretxt = e.getMessage();
			if (moretxt == null || moretxt.length() == 0)
				moretxt = "No information available";
			// policy is already null here, so the failure event carries no policy id or URI.
			generateSeverLog(2, uName, policy, txt, moretxt);
		}
		return policy;
	}

	public Policy stopPolicy(String policyId, IUserToken token) throws DunesServerException {
		return stopPolicy(policyId, null, token);
	}

	/**
	 * Only records a "stopping" event with the given reason or a default text and leaves the local
	 * handler running; checkForStoppingPolicies stops it once the factory reports the policy as
	 * "stopping".
	 */
	public Policy stopPolicy(String policyId, String reason, IUserToken token) throws DunesServerException {
		Policy policy = null;
		String uName = "Unknown";

		try {
			policy = findPolicy(policyId);

			if (token == null) {
				uName = "Internal";
			} else {
				uName = token.getPrincipal().toString();
			}

			generateSeverLog(0, uName, policy, "Policy is stopping", reason != null ? reason : "Policy is stopping");
		} catch (Exception e) {
			policy = null;

			String txt = "Cannot stop policy";
			String moretxt = e.getMessage();
			if (moretxt == null || moretxt.length() == 0)
				moretxt = "No information available";
			generateSeverLog(2, uName, policy, txt, moretxt);
		}
		return policy;
	}

	/**
	 * Works through the factory, not the local handlers: ask it to stop, wait for the stored state
	 * "stopped", then ask it to start. Only RemoteException is wrapped; a timeout in
	 * waitPolicyToStop is thrown as its own DunesServerException.
	 */
	public void resetPolicy(String policyId, IUserToken token) throws DunesServerException {
		try {
			Policy policy = getFactory().getPolicyForId(policyId);
			getFactory().stopPolicy(policy, token);
			policy = waitPolicyToStop(policyId);
			getFactory().startPolicy(policy, token);
		} catch (RemoteException e) {
			throw new DunesServerException("Unable to reset policy.");
		}
	}

	/**
	 * Create a standard handler name for a policy.
	 */
	public static String computePolicyHandlerName(String policyId) {
		// For example policy id "abc" gives "dunes:name=PolicyHandler,id=abc", the key used in
		// policyHandlers.
		return "dunes:name=PolicyHandler,id=" + policyId;
	}

	/**
	 * Create a standard handler name for a policy item.
	 */
	public static String computePolicyItemHandlerName(String itemType, String itemId) {
		// Colons become underscores and a null type becomes "generic", while a null id is printed
		// as "null". For example type "a:b" and id "7" give
		// dunes:name=PolicyItemHandler,type='a_b',id='7'.
		if (itemType != null)
			itemType = itemType.replace(':', '_');
		else
			itemType = "generic";

		if (itemId != null)
			itemId = itemId.replace(':', '_');
		return "dunes:name=PolicyItemHandler,type='" + itemType + "',id='" + itemId + "'";
	}

	/**
	 * Find a policy by its id.
	 *
	 * @param id
	 *            - the policy id
	 * @return Policy object
	 * @throws DunesServerException
	 *             - for unknown id
	 */
	private Policy findPolicy(String id) throws DunesServerException {
		// Never returns null: a missing factory, a lookup error or an unknown id each become a
		// DunesServerException with a short message; the cause is only logged, not chained.
		log.debug("--findPolicy(" + id + ")");
		Policy result = null;
		if (factory != null) {
			try {
				result = factory.getPolicyForId(id);
			} catch (DunesServerException e) {
				log.error("Server exception");
				IgnoredException.ignore(e);
				throw new DunesServerException("Server exception when fetching policy");
			} catch (Exception e) {
				log.error("Connection exception", e);
				throw new DunesServerException("Connection exception when fetching policy");
			}
			if (result == null) {
				log.error("Policy not found");
				throw new DunesServerException("Policy not found");
			}
		} else {
			log.error("Root factory not connected");
			throw new DunesServerException("Root factory not connected, cannot get policy ");
		}
		return result;
	}

	public void setLoggingService(ILoggingService loggingService) {
		this.loggingService = loggingService;
	}

	/**
	 * @param nodeService
	 *            the nodeService to set
	 */
	public void setNodeService(final NodeService nodeService) {
		this.nodeService = nodeService;
	}

	// ======================================================================
	// Life cycle methods
	// ======================================================================
	public void destroy() throws Exception {
		log.debug("Stoping Policy Center");
		// First stop all the policies
		stopAllStartedPolicies();
		log.debug("Policy Center Stopped");
	}

	/**
	 * A null policy or one with no handler on this node is ignored without error.
	 */
	public void setAttribute(Policy policy, String name, Object value) {
		if (null == policy)
			return;
		String handlerName = computePolicyHandlerName(policy.getId());
		PolicyHandler policyHandler = policyHandlers.get(handlerName);
		if (null != policyHandler)
			policyHandler.setAttribute(name, value);
	}

	/**
	 * Returns null when the policy is null or has no handler on this node.
	 */
	public Object getAttribute(Policy policy, String name) {
		if (null == policy)
			return null;
		String handlerName = computePolicyHandlerName(policy.getId());
		PolicyHandler policyHandler = policyHandlers.get(handlerName);
		if (null != policyHandler) {
			return policyHandler.getAttribute(name);
		}
		return null;
	}

	public VSOServerFactoryClient getFactory() {
		return factory;
	}

	public void setFactory(VSOServerFactoryClient factory) {
		this.factory = factory;
	}

	public void setJmsNotificationHelper(DunesObjectJMSNotificationHelper notificationHelper) {
		this.jmsNotificationHelper = notificationHelper;
	}

	/**
	 * Run repeatedly (bean policyStops of server-engine.xml); it does nothing while this node is not running.
	 */
	public void checkForStoppingPolicies() throws DunesServerException {
		log.trace("Checking for stopped policies...");
		if (!nodeService.isNodeRunning())
			return;

		// First get a list of all the policies
		try {
			// Every id the factory reports is recorded as an expected handler name; a policy in
			// "stopping" state that still has a local handler is stopped through
			// stopPolicyInternal.
			Map<String, String> policyStates = factory.getAllPolicyStates();
			Set<String> allExpectedHandlers = new HashSet<String>();

			// Stop the local handlers of policies that are in the "stopping" state
			for (String policyId : policyStates.keySet()) {
				String handlerName = computePolicyHandlerName(policyId);
				allExpectedHandlers.add(handlerName);

				if ("stopping".equals(policyStates.get(policyId))) {
					PolicyHandler policyHandler = policyHandlers.get(handlerName);
					if (policyHandler != null) {
						stopPolicyInternal(policyId);
					}
				}
			}

			// now tidy up any remaining handlers - these should not be running on this machine.
			Set<String> handlers = new HashSet<String>(policyHandlers.keySet());
			handlers.removeAll(allExpectedHandlers);
			for (String handlerId : handlers) {
				try {
					PolicyHandler policyHandler = policyHandlers.remove(handlerId);
					policyHandler.stop();
				} catch (Exception e) {
					log.error("Failed to stop policy handler: " + handlerId + ". Reason: " + e.getMessage());
					log.debug(e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			log.error("Unable to stop policy. ", e);
		}
	}

}
