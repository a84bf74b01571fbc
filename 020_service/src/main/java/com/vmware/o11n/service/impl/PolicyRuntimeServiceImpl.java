/*
 * Keeps each policy's lifecycle state as a plain string in the database, while the actual start,
 * stop and reset are handed to an IPolicyCenter fetched lazily from Bootstrap. requestStartPolicy
 * claims a "stopped" policy for this node by marking it "starting". startPolicy asks the policy
 * center and stores "started", or "stopped" when that fails. stopPolicy moves "started" to
 * "stopping". Every state write uses saveAndFlush. DunesServerExceptions from the policy center
 * are rethrown as new exceptions with the same code and message, while other failures are rethrown
 * only by startPolicy.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.dunes.Policy;
import ch.dunes.scripting.handler.mbean.IPolicyCenter;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.service.cluster.INodeService;
import com.vmware.o11n.service.domain.VmoPolicy;
import com.vmware.o11n.service.repository.PolicyRepository;
import com.vmware.o11n.service.repository.PolicySpec;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;
import com.vmware.o11n.service.support.DunesObjectConvertor;
import com.vmware.o11n.service.workflow.runtime.IPolicyRuntimeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PolicyRuntimeServiceImpl implements IPolicyRuntimeService {

    protected final Logger      log = LoggerFactory.getLogger(getClass());

    /**
     * Not injected. It is filled on first use by getPolicyCenter and then reused.
     */
    private IPolicyCenter       policyCenter;
    @Autowired
    private PolicyRepository    policyRepository;
    @Autowired
    private INodeService nodeService;

    @Override
    public Policy requestStartPolicy(Policy policy, IUserToken token) throws DunesServerException {
        Policy result = null;
        VmoPolicy entity = policyRepository.findOne(policy.getId());
        // Only a stopped policy may be claimed. Any other state, such as "starting" or "started",
        // throws with the current state in the message.
        if (entity.getState().equals("stopped")) {
            // try starting on this instance
            entity.setRunningInstanceId(getCurrentInstanceId());
            entity.setState("starting");
            // Flushing writes the claim to the database within the current transaction instead of
            // waiting for commit.
            entity = policyRepository.saveAndFlush(entity);
            result = entity.toModel();
        } else {
            throw new RuntimeException("Invalid policy state. Policy " + policy.getName() + " is " + entity.getState());
        }
        return result;
    }

    private String getCurrentInstanceId() {
        return nodeService.getInstanceId();
    }

    @Override
    public void startPolicy(Policy policy, IUserToken token) throws DunesServerException {
        try {
            VmoPolicy entity = policyRepository.findOne(policy.getId());
            // A null result from the policy center counts as a failed start, and the stored state
            // is set back to stopped.
            Policy startedPolicy = getPolicyCenter().startPolicy(policy.getId(), token);
            if (startedPolicy != null) {
                entity.setState("started");
                entity = policyRepository.saveAndFlush(entity);
            } else {
                entity.setState("stopped");
                entity = policyRepository.saveAndFlush(entity);
            }
        } catch (DunesServerException ex) {
            log.warn("Unable to start policy (MBean error)", ex.getMessage());
            // In this branch the stored state is left untouched, so a policy claimed by
            // requestStartPolicy stays at "starting".
            throw new DunesServerException(ex.getErrorCode(), ex.getMessage());
        } catch (Exception ex) {
            log.warn("Unable to start policy", ex.getMessage());
            log.debug(ex.getMessage(), ex);
            // The entity is loaded again because the one from the try block is out of scope here.
            // The policy is reset to stopped before the error is rethrown.
            VmoPolicy entity = policyRepository.findOne(policy.getId());
            entity.setState("stopped");
            policyRepository.saveAndFlush(entity);
            throw new DunesServerException(ex.getMessage());
        }
    }

    @Override
    public void stopPolicy(Policy policy, IUserToken token) throws DunesServerException {
        try {
            VmoPolicy entity = policyRepository.findOne(policy.getId());
            // A policy that is not "started" raises a RuntimeException. The generic catch below
            // logs it and swallows it, so the caller sees no error.
            if (entity.getState().equals("started")) {
                Policy stoppingPolicy = getPolicyCenter().stopPolicy(policy.getId(), token);
                if (stoppingPolicy != null) {
                    // The record stays at "stopping" here. In this class a policy only returns to
                    // stopped through updatePolicyState, adoptPolicy or startPolicy's failure
                    // paths.
                    entity.setState("stopping");
                    entity = policyRepository.saveAndFlush(entity);
                }
            } else {
                throw new RuntimeException("Invalid policy state. Policy is " + entity.getState());
            }
        } catch (DunesServerException ex) {
            log.warn("Unable to stop policy (MBean error)", ex);
            throw new DunesServerException(ex.getErrorCode(), ex.getMessage());
        } catch (Exception ex) {
            log.warn("Unable to stop policy", ex);
        }
    }

    @Override
    public void resetPolicy(Policy policy, IUserToken token) throws DunesServerException {
        try {
            // Reset only goes to the policy center. The stored state is not changed.
            getPolicyCenter().resetPolicy(policy.getId(), token);
        } catch (DunesServerException ex) {
            log.warn("Unable to reset policy (MBean error)", ex);
            throw new DunesServerException(ex.getErrorCode(), ex.getMessage());
        } catch (Exception ex) {
            log.warn("Unable to reset policy", ex);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public String getPolicyState(Policy policy) throws DunesServerException {
        String result = null;
        try {
            // Returns null both when the query fails and when the repository finds no state.
            result = policyRepository.getPolicyState(policy.getId());
        } catch (Exception ex) {
            log.warn("Unable to get policy state", ex);
            result = null;
        }
        return result;
    }

    @Override
    public Collection<Policy> getPoliciesForState(String state) throws DunesServerException {
        List<Policy> filteredPolicies = null;
        try {
            // The state filter is built as a specification. On failure an empty list is returned.
            Iterable<VmoPolicy> entitiesCol = policyRepository.findAll(PolicySpec.policyIsInState(state));
            filteredPolicies = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
        } catch (Exception ex) {
            filteredPolicies = new ArrayList<Policy>();
            log.warn("Error while searching for policies with state " + state, ex);
        }
        return filteredPolicies;
    }

    @Override
    public Policy updatePolicyState(Policy policy, String newState) {
        Policy result = null;
        try {
            // No transition check is made, so any string is stored. Failures, including an unknown
            // id, are logged and give null.
            VmoPolicy entity = policyRepository.findOne(policy.getId());
            entity.setState(newState);
            entity = policyRepository.saveAndFlush(entity);
            result = entity.toModel();
        } catch (Exception ex) {
            log.warn("Unable to update policy state ", ex);
        }
        return result;
    }

    private IPolicyCenter getPolicyCenter() {
        if (null == policyCenter) {
            // The bean is fetched once and cached in the field for later calls.
            policyCenter = Bootstrap.getBean(IPolicyCenter.class);
        }
        return policyCenter;
    }

    @Override
    public Policy adoptPolicy(Policy policy) {
        VmoPolicy entity = new VmoPolicy();
        entity.fromModel(policy);
        // The id is copied explicitly after fromModel. The state is forced to stopped with no
        // running instance, whatever the model carried.
        entity.setId(policy.getId());
        entity.setState("stopped");
        entity.setRunningInstanceId(null);
        entity = policyRepository.saveAndFlush(entity);
        return entity.toModel();
    }

    @Override
    public Map<String, String> getAllPolicyStates() throws DunesServerException {
        Map<String, String> allPolicyStates = new HashMap<>();
        // Builds a map from id to state for every stored policy. Repository errors are not caught
        // here.
        List<VmoPolicy> allPolicies = policyRepository.findAll();
        for (VmoPolicy policy : allPolicies) {
            allPolicyStates.put(policy.getId(), policy.getState());
        }
        return allPolicyStates;
    }

}
