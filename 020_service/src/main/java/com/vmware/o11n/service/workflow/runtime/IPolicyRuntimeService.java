package com.vmware.o11n.service.workflow.runtime;

import ch.dunes.model.dunes.Policy;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;
import java.util.Collection;
import java.util.Map;

/**
 * Runtime service (see PolicyRuntimeServiceImpl).
 */
public interface IPolicyRuntimeService {

    /**
     * Returns a Policy, while startPolicy returns nothing.
     */
    Policy requestStartPolicy(Policy policy, IUserToken token) throws DunesServerException;

    void startPolicy(Policy policy, IUserToken token) throws DunesServerException;

    void stopPolicy(Policy policy, IUserToken token) throws DunesServerException;

    void resetPolicy(Policy policy, IUserToken token) throws DunesServerException;

    String getPolicyState(Policy policy) throws DunesServerException;

    Collection<Policy> getPoliciesForState(String state) throws DunesServerException;

    /**
     * This and adoptPolicy declare no checked exception, unlike the other methods.
     */
    Policy updatePolicyState(Policy policy, String newState);

    Policy adoptPolicy(Policy policy);

    Map<String, String> getAllPolicyStates() throws DunesServerException;
}
