/*
 * Contract for starting, stopping and resetting policies by id on behalf of a user token. It also
 * shares one policy item handler per URI between callers, and reads and writes attributes through
 * a running policy's handler.
 */
package ch.dunes.scripting.handler.mbean;

import ch.dunes.model.dunes.Policy;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.IUserToken;

public interface IPolicyCenter {

    public abstract Policy startPolicy(String policyId, IUserToken authentication) throws DunesServerException;

    public abstract Policy stopPolicy(String policyId, IUserToken authentication) throws DunesServerException;

    public abstract Policy stopPolicy(String policyId, String reason, IUserToken authentication) throws DunesServerException;

    public abstract void resetPolicy(String policyId, IUserToken authentication) throws DunesServerException;

    public abstract void setAuthentication(String val);

    public abstract String getAuthentication();

    /**
     * Pair each call with releaseOrDestroyPolicyItem for the same URI; in the shown implementation
     * every successful call retains the handler, and a release may stop and drop it.
     */
    public PolicyItemHandler retainOrCreatePolicyItem(URI uri);

    public PolicyItemHandler findPolicyItem(URI uri);

    public void releaseOrDestroyPolicyItem(URI uri);

	void setAttribute(Policy policy, String name, Object value);

	Object getAttribute(Policy policy, String name);
	
	
}
