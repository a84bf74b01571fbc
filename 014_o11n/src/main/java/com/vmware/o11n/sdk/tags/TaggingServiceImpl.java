/*
 * Implements TaggingService by handing every call to the factory client from BaseService. Each
 * method converts SDK commands or references into server-side forms, calls the client, and maps
 * returned server TagInstance objects back to SDK TagInstance objects. The class declares no
 * constructor, so it is built through BaseService's no-argument constructor. As a result,
 * getFactoryClient() looks up VcoContextHolder on every call and uses the calling thread's context
 * at that moment.
 */
package com.vmware.o11n.sdk.tags;

import ch.dunes.model.tagging.SearchScope;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.common.SdkObjectRef;
import com.vmware.o11n.sdk.service.BaseService;
import com.vmware.o11n.sdk.tags.model.TagInstance;
import com.vmware.o11n.sdk.tags.model.TagObjectCommand;
import com.vmware.o11n.sdk.tags.model.UntagObjectCommand;
import com.vmware.o11n.sdk.util.DunesURIHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Public tagging SDK that allows you to tag objects stored in vCO.
 */
@Component
public class TaggingServiceImpl extends BaseService implements TaggingService {

	@Override
	public TagInstance tagObject(final TagObjectCommand command) throws RemoteException, DunesServerException {
		final ch.dunes.model.tagging.TagInstance newTag = getFactoryClient().tag(command.toTagObjectCommand());
		return TagInstance.fromTagInstance(newTag);
	}

	@Override
	public void untagObject(final UntagObjectCommand command) throws RemoteException, DunesServerException {
		getFactoryClient().untag(command.toUntagObjectCommand());
	}

	@Override
	public List<TagInstance> findTagsForObject(final SdkObjectRef objRef, final String scope) throws RemoteException,
			DunesServerException {
		// The object's URI is built from its namespace, type and id, and scope must be the name of
		// a SearchScope value, since it goes through SearchScope.valueOf.
		final String objUri = DunesURIHelper.createDunesUri(objRef.getSdkNamespace(), objRef.getSdkType(),
				objRef.getId());
		final List<ch.dunes.model.tagging.TagInstance> vcoTags = getFactoryClient().findTagsForObject(objUri,
				SearchScope.valueOf(scope));
		return toSDKTagInstance(vcoTags);
	}

	@Override
	public List<String> findTagNamesByOwner(final String owner) {
		return getFactoryClient().findTagNamesByOwner(owner);
	}

	@Override
	public List<String> findAllTagOwners() {
		return getFactoryClient().findAllTagOwners();
	}

	@Override
	public List<TagInstance> findTagsByTagNameAndOwner(final String tagName, final String owner) {
		final List<ch.dunes.model.tagging.TagInstance> vcoTags = getFactoryClient().findTagsByTagNameAndOwner(tagName,
				owner);
		return toSDKTagInstance(vcoTags);
	}

	@Override
	public void removeTagsOwnedBy(final String owner) throws DunesServerException {
		getFactoryClient().removeTagsOwnedBy(owner);
	}

	/**
	 * Copies server tags into a new list in the same order, converting each with
	 * TagInstance.fromTagInstance; an empty input gives an empty list.
	 */
	private List<TagInstance> toSDKTagInstance(final List<ch.dunes.model.tagging.TagInstance> vcoTags) {
		final ArrayList<TagInstance> result = new ArrayList<TagInstance>();
		for (ch.dunes.model.tagging.TagInstance vcoTag : vcoTags) {
			result.add(TagInstance.fromTagInstance(vcoTag));
		}
		return result;
	}
}
