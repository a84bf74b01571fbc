/*
 * Stores, removes, imports and looks up tags attached to objects identified by URIs, persisting
 * them through a tag repository and converting between commands, stored entities and model tag
 * instances. A tag's owner is the current user's distinguished name from the security context, or
 * the fixed "__GLOBAL__" marker for global tags, which only admin users may create or remove.
 * Queries are scoped to the current user and rebuild the tagged objects through the shared type
 * converter. Each public method runs in a transaction, read-only for lookups.
 */
package com.vmware.o11n.service.tagging;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.tagging.ITagFactory;
import ch.dunes.model.tagging.ImportTagsCommand;
import ch.dunes.model.tagging.SearchScope;
import ch.dunes.model.tagging.TagImportMode;
import ch.dunes.model.tagging.TagInstance;
import ch.dunes.model.tagging.TagObjectCommand;
import ch.dunes.model.tagging.TagQuery;
import ch.dunes.model.tagging.UntagObjectCommand;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.util.URI;

import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.o11n.service.domain.VmoTag;
import com.vmware.o11n.service.repository.TagRepository;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class TaggingFactoryImpl implements ITagFactory {

	@Autowired
	private TagRepository tagRepository;

	private static final Logger log = LoggerFactory.getLogger(TaggingFactoryImpl.class);
	
	/**
	 * Counted with String.length, so a value of 1024 characters passes and 1025 is rejected; null
	 * values are not checked.
	 */
	private static final int MAX_TAG_VALUE_LENGTH = 1024;
	
	@Override
	@Transactional
	public TagInstance tag(TagObjectCommand cmd) throws DunesServerException {
		// Validation runs before the entity is built, so an overlong value fails with
		// IllegalArgumentException before the admin check for global tags is reached.
		validateValue(cmd.getValue());
		validateObjectUri(cmd.getObjectUri());
    	VmoTag entity = command2Entity(cmd);
    	// The entity returned by the repository, not the locally built one, becomes the result.
    	entity = tagRepository.insertOrUpdate(entity);
		return entity.toModel();
	}

	@Override
    @Transactional(readOnly=true)
    public List<Object> queryByTags(TagQuery query) throws DunesServerException {
    	List<String> ids;
    	// With a type the repository filters by it; without one the untyped query is used.
    	if (query.getType() != null) {
        	ids = tagRepository.queryByTags(getCurrentUser(), query.getConditions(), query.getType());
    	} else {
        	ids = tagRepository.queryByTagsUntyped(getCurrentUser(), query.getConditions());
    	}
    	// The restored list can be shorter than the id list, because objects that cannot be
    	// rebuilt are dropped.
    	return restoreObjects(ids, query.getClient());
    }

	@Override
	@Transactional
	public void untag(UntagObjectCommand cmd) throws DunesServerException {
		String owner = getCurrentUser();
		// For a non-admin, a global untag throws NotAuthorizedException before any repository
		// call; otherwise the current user is passed as the owner.
		if (cmd.isGlobal()) {
			assertCanTagGlobally();
			owner = "__GLOBAL__";
		} 
		tagRepository.untag(cmd.getTags(), owner, cmd.getObjectUri().toString());
	}

	@Override
	@Transactional
	public void importTags(ImportTagsCommand cmd) throws DunesServerException {
		// Returning here skips the loop, so no admin checks or entity building happen in this
		// mode.
		if (cmd.getImportMode() == TagImportMode.DoNotImport) {
			return;
		}
		for (ImportTagsCommand.TagData tag : cmd.getTags()) {
			VmoTag entity = command2Entity(tag);
			// The mode is checked inside the loop, so an unsupported mode throws on the first tag,
			// and an empty tag list never throws.
			if (cmd.getImportMode() == TagImportMode.ImportAndOverwriteExistingValue) {
				entity = tagRepository.insertOrUpdate(entity);
			} else if (cmd.getImportMode() == TagImportMode.ImportButPreserveExistingValue) {
				entity = tagRepository.insertOrIgnore(entity);
			} else {
				throw new IllegalArgumentException(String.format("Unsupported import mode %s", cmd.getImportMode()));
			}
		}
	}
	
	@Override
    @Transactional(readOnly=true)
	public List<String> findAllTagsInUse() {
		return tagRepository.findDistinctTagNames();
	}
	
	@Override
    @Transactional(readOnly=true)
	public List<String> findTagNamesByOwner(String scope) {
		// The parameter named scope is passed straight through as the owner.
		return tagRepository.findDistinctTagNamesByOwner(scope);	
	}
    
    
    @Override
    @Transactional(readOnly=true)
    public List<TagInstance> findTagsForObject(String uri, SearchScope scope) throws RemoteException, DunesServerException {
		// A string that is not a parseable URI becomes an IllegalArgumentException here.
		validateObjectUri(uri);
		List<VmoTag> vmoTags = tagRepository.findTagsForObject(uri, getCurrentUser(), scope);
		return entityToTag(vmoTags);
    }

	@Override
	@Transactional(readOnly=true)
	public List<String> findAllTagOwners() {
		return tagRepository.findDistinctTagOwners();
	}

	@Override
	@Transactional(readOnly=true)
	public List<TagInstance> findTagsByTagNameAndOwner(String tagName, String owner) {		
		List<VmoTag> entities = tagRepository.findByTagNameAndOwner(tagName, owner);
		return entityToTag(entities);
	}

	@Override
	@Transactional
	public void removeTagsOwnedBy(String owner) throws NotAuthorizedException {
		String currentUser = getCurrentUser();
		// Users removing their own tags skip the admin check; any other owner, including null,
		// requires admin rights.
		if (!currentUser.equals(owner)) {
			assertCanDeleteUserTags();
		}
		tagRepository.deleteTagsOwnedBy(owner);
	}

	
    /**
     * Each id is parsed as a URI whose object name gives the type for the shared converter. Null
     * results and the three caught failures are logged and skipped, so one bad id does not abort
     * the query; other exceptions propagate.
     */
    private List<Object> restoreObjects(List<String> ids, IVSOFactory client) {
    	List<Object> res = new ArrayList<Object>(ids.size());
    	for (String id : ids) {
    		try {
    			URI uri = new URI(id);
    			String type = uri.getDunesObjectName();
    			Object object = TypeConverter.getSharedConverter().toObject(type, id, client);
    			if (object != null) {
    				res.add(object);
    			}
    		} catch (UnsupportedTypeException e) {
    			log.warn("cannot retrieve a previously tagged object " + id);
			} catch (ConvertorException e) {
				log.warn("cannot retrieve a previously tagged object " + id);
			} catch (MalformedURIException e) {
				log.warn("cannot retrieve a previously tagged object " + id);
			}
    	}
    	return res;
    }
	

    /**
     * Ownership and the admin check come first, then the object type must be present, or
     * IllegalArgumentException is thrown.
     */
    private VmoTag command2Entity(TagObjectCommand cmd) throws NotAuthorizedException, DunesServerException {
    	VmoTag entity = new VmoTag();
    	if (cmd.isGlobal()) {
    		assertCanTagGlobally();
    		entity.setOwner("__GLOBAL__");
    	} else {
	    	entity.setOwner(getCurrentUser());
    	}
    	assertObjectTypeProvided(cmd.getObjectUri().getDunesObjectName());
    	entity.setRefObjId(cmd.getObjectUri().toString());
    	entity.setRefObjType(cmd.getObjectUri().getDunesObjectName());
    	entity.setTag(cmd.getTag());
    	entity.setValue(cmd.getValue());
		return entity;
	}

	private void assertObjectTypeProvided(String objectType) {
		if (objectType == null) {
			throw new IllegalArgumentException("Tagging not supported for provided object type.");	
		}
	}

	/**
	 * Unlike the other overload, this one does not assert that the URI carries an object type.
	 */
	private VmoTag command2Entity(ImportTagsCommand.TagData tag) throws NotAuthorizedException {
    	VmoTag entity = new VmoTag();
    	if (tag.isGlobal()) {
    		assertCanTagGlobally();
    		entity.setOwner("__GLOBAL__");
    	} else {
	    	entity.setOwner(getCurrentUser());
    	}
    	entity.setRefObjId(tag.getObjectUri().toString());
    	entity.setRefObjType(tag.getObjectUri().getDunesObjectName());
    	entity.setTag(tag.getTag());
    	entity.setValue(tag.getValue());
		return entity;
	}

	/**
	 * Wraps a malformed URI into IllegalArgumentException that includes the raw text, then applies
	 * the object type check.
	 */
	private void validateObjectUri(String uri) {
		try {
			URI dunesUri = new URI(uri);
			validateObjectUri(dunesUri);
		} catch (MalformedURIException e) {
			throw new IllegalArgumentException(String.format("Provided object uri is not valid [%s].", uri));
		}
	}
	
	private void validateObjectUri(URI objectUri) {
		if (objectUri.getDunesObjectName() == null) {
			throw new IllegalArgumentException(String.format("Provided object uri is not supported [%s]. "
						+ "Missing or invalid object type [%s].", objectUri, objectUri.getDunesObjectName()));
		}
	}

	private void validateValue(String tagValue) {
		if (tagValue != null && tagValue.length() > MAX_TAG_VALUE_LENGTH) {
			throw new IllegalArgumentException("Provided tag value is too long. The maximum allowed lenght is " + MAX_TAG_VALUE_LENGTH);
		}
	}

	/**
	 * Reads the admin flag of the user in the current security context; both admin assertions
	 * share this lookup but throw different messages.
	 */
	private void assertCanTagGlobally() throws NotAuthorizedException {
		boolean isAdmin = SecurityContextHolder.currentSecurityConext().getUserToken()
								.getVcoUser().hasAdminRights();
		if (!isAdmin) {
			throw new NotAuthorizedException("Only admin users can create or remove global tags");
		}
	}
	private void assertCanDeleteUserTags() throws NotAuthorizedException {
		boolean isAdmin = SecurityContextHolder.currentSecurityConext().getUserToken()
								.getVcoUser().hasAdminRights();
		if (!isAdmin) {
			throw new NotAuthorizedException("Only admin users can delete tags owned by a different user");
		}
	}

	/**
	 * This distinguished name is the owner key for every non-global tag written or queried here.
	 */
	private String getCurrentUser() {
		return SecurityContextHolder.currentSecurityConext().getUserToken().getVcoUser().getDistinguishedName();
	}
	
	/**
	 * Keeps the repository order, one tag instance per entity; an empty input gives an empty list.
	 */
	private List<TagInstance> entityToTag(List<VmoTag> vmoTags) {
		List<TagInstance> res = new ArrayList<TagInstance>(vmoTags.size());
		for (VmoTag vmoTag : vmoTags) {
			res.add(vmoTag.toModel());
		}
		return res;
	}

}
