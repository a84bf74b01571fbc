/*
 * Translates between the SDK Policy model and the server's policy objects through the factory
 * client. Conversion in both directions dispatches on concrete types: object items map to
 * SdkObjectEventSource and schedule items to ScheduledTaskEventSource. Event handlers use type 0
 * for trigger events and 1 for gauge events. Any subtype or type number outside these raises a
 * RuntimeException.
 */
package com.vmware.o11n.sdk.policy;

import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGaugeEventDescriptor;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.StringUtil;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.sdk.service.BaseService;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Component;

@Component
public class PolicyServiceImpl extends BaseService implements PolicyService {

	/**
	 * Every created policy is held by "server" and gets an object name made of "policy:name=" plus
	 * its name, for example "policy:name=cleanup". The running credentials are taken from the
	 * caller's token before the insert.
	 */
	public Policy createPolicy(Policy policy) throws RemoteException, DunesServerException {
		ch.dunes.model.dunes.Policy dunesPolicy = new ch.dunes.model.dunes.Policy(null);
		dunesPolicy.setName(policy.getName());
		dunesPolicy.setDescription(policy.getDescription());
		dunesPolicy.setStartMode(policy.getStartup());
		dunesPolicy.setPriority(policy.getPriority());
		dunesPolicy.setHolderId("server");
		dunesPolicy.setObjectName("policy:name=" + policy.getName());
		assignCredentials(dunesPolicy);

		// Items are attached only after the insert, on the returned object, and stored with
		// savePolicyContent(). When items are null or empty, both this step and the re-read are
		// skipped.
		ch.dunes.model.dunes.Policy createdDunesPolicy = getFactoryClient().insertPolicy(dunesPolicy);
		if (policy.getItems() != null && policy.getItems().size() > 0) {
			createdDunesPolicy.setPolicyItems(createDunesPolicyItems(policy.getItems()));
			createdDunesPolicy.savePolicyContent();
			// Reloads by id, so the returned model shows what the server stored.
			createdDunesPolicy = getFactoryClient().getPolicyForId(createdDunesPolicy.getId());
		}
		return toPolicy(createdDunesPolicy);
	}

	private Collection<ch.dunes.model.dunes.PolicyItem> createDunesPolicyItems(List<PolicyItem> items) {
		List<ch.dunes.model.dunes.PolicyItem> dunesPolicyItems = new ArrayList<ch.dunes.model.dunes.PolicyItem>();
		for (PolicyItem item : items) {
			dunesPolicyItems.add(toDunesPolicyItem(item));
		}
		return dunesPolicyItems;
	}

	/**
	 * A null collection gives an empty list, not null.
	 */
	private List<PolicyItem> createPolicyItems(Collection<ch.dunes.model.dunes.PolicyItem> dunesItems) {
		List<PolicyItem> result = new ArrayList<PolicyItem>();
		if (dunesItems == null) {
			return result;
		}

		for (ch.dunes.model.dunes.PolicyItem dunesItem : dunesItems) {
			result.add(toPolicyItem(dunesItem));
		}
		return result;
	}
	
	/**
	 * The item's tag becomes the model name. Object items supply the URI id and SDK type. Schedule
	 * items have their mode turned into a cycle string by RecurrencePattern, and their pattern and
	 * time zone id are copied.
	 */
	private PolicyItem toPolicyItem(ch.dunes.model.dunes.PolicyItem dunesItem) {
		PolicyItem item = new PolicyItem();
		item.setName(dunesItem.getTag());
		item.setDescription(dunesItem.getDescription());
		item.setEventHandlers(createPolicyEventHandlers(dunesItem.getEvents()));
		if (dunesItem instanceof PolicyItemObject) {
			SdkObjectEventSource source = new SdkObjectEventSource();
			source.setId(((PolicyItemObject)dunesItem).getUri().getId());
			source.setSdkType(((PolicyItemObject)dunesItem).getSdkType());
			item.setEventSource(source);
		} else if (dunesItem instanceof PolicyItemSchedule) {
			ScheduledTaskEventSource source = new ScheduledTaskEventSource();
			source.setCycle(RecurrencePattern.getCycleAsString(((PolicyItemSchedule)dunesItem).getMode()));
			source.setPatter(((PolicyItemSchedule)dunesItem).getPattern());
			source.setTimeZone(((PolicyItemSchedule)dunesItem).getTimezoneID());
			item.setEventSource(source);
		} else {
			throw new RuntimeException("Unrecognized policyItem: " + dunesItem);
		}
		return item;
	}

	/**
	 * A null collection gives an empty list, not null.
	 */
	private List<PolicyEventHandler> createPolicyEventHandlers(Collection<PolicyEventDescriptor> events) {
		List<PolicyEventHandler> result = new ArrayList<PolicyEventHandler>();
		if (events == null) {
			return result;
		}
		
		for (PolicyEventDescriptor descriptor : events) {
			result.add(toPolicyEvent(descriptor));
		}
		return result;
	}

	/**
	 * A handler carries either a workflow id or a script. The script is copied only when the
	 * workflow id has no text.
	 */
	private PolicyEventHandler toPolicyEvent(PolicyEventDescriptor eventDescriptor) {
		PolicyEventHandler event = new PolicyEventHandler();
		event.setEventId(eventDescriptor.getName());
		if (StringUtil.hasText(eventDescriptor.getWorkflowId())) {
			event.setWorklflowId(eventDescriptor.getWorkflowId());
		} else {
			event.setScript(eventDescriptor.getScript());
		}
		// type 1: gauge event, type 0: trigger event
		if (eventDescriptor instanceof PolicyGaugeEventDescriptor) {
			event.setType(1);
		}else if (eventDescriptor instanceof PolicyTriggerEventDescriptor) {
			event.setType(0);
		} else {
			throw new RuntimeException("Unexpected eventDescriptor: " + eventDescriptor);
		}
		return event;
	}

	/**
	 * Object items are built from the URI that SdkObjectEventSource derives from its type and id.
	 * Schedule items are built from cycle, pattern and time zone, and a ParseException is rethrown
	 * unchecked. Description and handlers are set after the type-specific constructor runs.
	 */
	private ch.dunes.model.dunes.PolicyItem toDunesPolicyItem(PolicyItem item) {
		ch.dunes.model.dunes.PolicyItem dunesItem = null;
		if (item.getEventSource() instanceof SdkObjectEventSource) {
			SdkObjectEventSource source = (SdkObjectEventSource) item.getEventSource();
			dunesItem = new PolicyItemObject(item.getName(), source.getUri());
			((PolicyItemObject)dunesItem).setSdkType(source.getSdkType());
		} else if (item.getEventSource() instanceof ScheduledTaskEventSource) {
			ScheduledTaskEventSource source = (ScheduledTaskEventSource) item.getEventSource();
			try {
				dunesItem = new PolicyItemSchedule(item.getName(), source.getCycle(), source.getPattern(), source.getTimeZone());
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new RuntimeException("Unrecognized policyItem: " + item);
		}
		dunesItem.setDescription(item.getDescription());
		dunesItem.setEvents(createDunesPolicyEventHandlers(item.getEventHandlers()));
		return dunesItem;
	}

	/**
	 * The reverse of toPolicyEvent's mapping: 0 gives a trigger descriptor and 1 a gauge
	 * descriptor. Unlike the read path, a null handler list is not turned into an empty list.
	 */
	private Collection<PolicyEventDescriptor> createDunesPolicyEventHandlers(List<PolicyEventHandler> handlers) {
		List<PolicyEventDescriptor> eventDescriptors = new ArrayList<PolicyEventDescriptor>();
		for (PolicyEventHandler handler : handlers) {
			PolicyEventDescriptor eventDescriptor = null;
			if (handler.getType() == 0) {
				eventDescriptor = new PolicyTriggerEventDescriptor(handler.getEventId());
			} else if (handler.getType() == 1) {
				eventDescriptor = new PolicyGaugeEventDescriptor(handler.getEventId());
			} else {
				throw new RuntimeException("Unrecognized eventType " + handler.getType());
			}
			if (StringUtil.hasText(handler.getWorkflowId())) {
				eventDescriptor.setWorkflowId(handler.getWorkflowId());
				throw new NotImplementedException("Workflow input bindings are missing...");
			} else {
				eventDescriptor.setScript(handler.getScript());
			}
			eventDescriptors.add(eventDescriptor);
		}
		return eventDescriptors;
	}

	/**
	 * Copies id, state and the header fields. Items go through createPolicyItems, so a policy
	 * without items gets an empty list.
	 */
	private Policy toPolicy(ch.dunes.model.dunes.Policy dunesPolicy) {
		Policy policy = new Policy();
		policy.setId(dunesPolicy.getId());
		policy.setName(dunesPolicy.getName());
		policy.setDescription(dunesPolicy.getDescription());
		policy.setPriority(dunesPolicy.getPriority());
		policy.setStartup(dunesPolicy.getStartMode());
		policy.setState(dunesPolicy.getState());
		policy.setItems(createPolicyItems(dunesPolicy.getPolicyItems()));
		return policy;
	}

	/**
	 * Copies the user name and password from the client's token onto the policy; String.valueOf
	 * turns the password into a String.
	 */
	private void assignCredentials(ch.dunes.model.dunes.Policy policy) throws RemoteException, DunesServerException {
		IUserToken userToken = getFactoryClient().getToken();
		if (userToken instanceof UserToken) {
			policy.setRunningUserName(((UserToken) userToken).getUserName());
			policy.setRunningPassword(String.valueOf(((UserToken) userToken).getPassword()));
		} else {
			throw new NotImplementedException();
		}
	}

	/**
	 * The list is sized up front and follows the order of the client's collection.
	 */
	public List<Policy> getAllPolicies() throws RemoteException, DunesServerException {
		Collection<ch.dunes.model.dunes.Policy> allPolicies = getFactoryClient().getAllPolicies();
		ArrayList<Policy> result = new ArrayList<Policy>(allPolicies.size());
		for (ch.dunes.model.dunes.Policy dunesObj : allPolicies) {
			result.add(toPolicy(dunesObj));
		}

		return result;
	}

	/**
	 * Returns null, not an exception, when no policy has the id.
	 */
	public Policy getPolicy(String id) throws RemoteException, DunesServerException {
		ch.dunes.model.dunes.Policy dunesPolicy = getFactoryClient().getPolicyForId(id);
		if (dunesPolicy != null) {
			return toPolicy(dunesPolicy);
		} else {
			return null;
		}
	}

	/**
	 * An unknown id is ignored, so deleting the same policy twice does nothing the second time.
	 */
	public void deletePolicy(String id) throws RemoteException, DunesServerException {
		ch.dunes.model.dunes.Policy dunesPolicy = getFactoryClient().getPolicyForId(id);
		if (dunesPolicy != null) {
			getFactoryClient().deletePolicy(dunesPolicy);
		}
	}

}
