package com.vmware.o11n.sdk.tags;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.common.SdkObjectRef;
import com.vmware.o11n.sdk.tags.model.TagInstance;
import com.vmware.o11n.sdk.tags.model.TagObjectCommand;
import com.vmware.o11n.sdk.tags.model.UntagObjectCommand;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Public tagging SDK that allows you to tag objects stored in vCO.
 */
public interface TaggingService {

	/**
	 * This operation allows you to tag object from any VCO SDK namespace with
	 * some tag's value. You must provide at least the object reference and the
	 * tag name. {@link TagObjectCommand#isGlobal()}: true if tagging is
	 * available to a wider audience.
	 * 
	 * @return the created tag instance
	 * @throws RemoteException
	 *             the exception thrown if communication with the remote factory
	 *             fails.
	 * @throws DunesServerException
	 *             exceptions that originate on the server side.
	 */
	TagInstance tagObject(TagObjectCommand command) throws RemoteException, DunesServerException;

	/**
	 * This operation removes all tags with the provided names from the object.
	 * If global is true, it removes the global tags.
	 * 
	 * @throws RemoteException
	 *             the exception thrown if communication with the remote factory
	 *             fails.
	 * @throws DunesServerException
	 *             exceptions that originate on the server side.
	 */
	void untagObject(UntagObjectCommand command) throws RemoteException, DunesServerException;

	/**
	 * Returns all the tags (private or global) associated with an object under
	 * the provided namespace, type and id.
	 * 
	 * @param scope
	 *            name of a {@link ch.dunes.model.tagging.SearchScope} value
	 * @return all the tags (private and/or global) associated with the input
	 *         object.
	 */
	List<TagInstance> findTagsForObject(SdkObjectRef objectRef, String scope) throws RemoteException,
			DunesServerException;

	/**
	 * Finds all tag names available by owner.
	 */
	List<String> findTagNamesByOwner(String tagOwner);

	/**
	 * Find all tag owners available.
	 * 
	 * @return all owners available.
	 */
	List<String> findAllTagOwners();

	/**
	 * Finds a list of tags by tag name and tag owner.
	 */
	List<TagInstance> findTagsByTagNameAndOwner(String tagName, String tagOwner);

	/**
	 * Removes all tags owned by the provided owner.
	 */
	void removeTagsOwnedBy(String owner) throws DunesServerException;

}
