/*
 * Contract for creating, listing, fetching and deleting policies; each call may throw the remote
 * or server exception it declares.
 */
package com.vmware.o11n.sdk.policy;

import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.List;

public interface PolicyService {
	
	public Policy createPolicy(Policy policy) throws RemoteException, DunesServerException;

	public List<Policy> getAllPolicies() throws RemoteException, DunesServerException;

	public Policy getPolicy(String id) throws RemoteException, DunesServerException;


	public void deletePolicy(String id) throws RemoteException, DunesServerException;

}
