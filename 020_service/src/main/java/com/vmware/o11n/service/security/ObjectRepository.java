/*
 * Gives the verifier its data: access-rights entries by object id, objects and their rights
 * parents from the registered repositories, and LDAP users and elements by distinguished name.
 * Missing objects, null names and LDAP failures all come back as null, which the verifier reads as
 * the end of a walk or as a failed check.
 */
package com.vmware.o11n.service.security;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.IModelObject;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.AccessRights;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.ldap.ILdapCenter;
import com.vmware.o11n.service.repository.AccessRightsRepository;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;
import com.vmware.o11n.service.repository.support.VcoRepositoryRegistry;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("vcoObjectRepository")
public class ObjectRepository {

	private Logger log = LoggerFactory.getLogger(getClass().getName());

	@Autowired
	private VcoRepositoryRegistry registry;

	@Autowired
	private AccessRightsRepository accessRightsRepository;

	@Autowired
	private ILdapCenter ldapCenter;

	/**
	 * Entries are fetched by the handle's id alone; the handle's type is not used.
	 */
	public Collection<AccessRights> getAccessRightsForObjectWithId(ModelObjectHandle handle) {
		return DunesObjectConvertor.convertEntityToModelObjects(accessRightsRepository.findByDunesObjectId(handle.getId()));
	}

	/**
	 * Returns null when the object cannot be loaded, which ends the verifier's upward walks.
	 */
	public ModelObjectHandle getRightsParent(ModelObjectHandle handle) {
		IModelObject object = loadObject(handle);
		if (object == null) {
			return null;
		}

		return object.getParentObjectHandle(handle.getContext());
	}

	public IModelObject loadObject(ModelObjectHandle handle) {
		// The server object has no stored entity, so a handle of this type yields null and acts as
		// the root of every walk.
		if ("VSOServer".equals(handle.getType())) {
			return null;
		}
		
		ModelAware<IModelObject> entity = null;
		// With no type, every registered repository is tried in the registry's order and the first
		// one holding the id wins.
		if (handle.getType() == null) {
			Collection<VcoCustomRepository<ModelAware<IModelObject>>> repositories = registry.repositories();
			for (VcoCustomRepository<ModelAware<IModelObject>> repository : repositories) {
				entity = repository.findOne(handle.getId());
				if (entity != null)
					break;
			}
		}
		else {
			VcoCustomRepository<ModelAware<IModelObject>> repository = registry.repositoryFor(handle.getType());
			entity = repository.findOne(handle.getId());
		}

		return (entity != null) ? entity.toModel() : null;
	}

	public LdapElement loadLdapElement(String distinguishedName) {
		if (distinguishedName == null) {
			return null;
		}

		// Any exception from the LDAP lookup is logged with the name and turned into a null
		// result.
		try {
			return ldapCenter.findLdapElement(distinguishedName);
		} catch (Exception e) {
			log.error(String.format("Cannot fetch LDAP element: %s", distinguishedName), e);
		}

		return null;
	}

	public LdapUser loadLdapUser(String distinguishedName) {
		if (distinguishedName == null) {
			return null;
		}
		
		try {
			return ldapCenter.findLdapUser(distinguishedName);
		} catch (Exception e) {
			log.error(String.format("Cannot fetch LDAP user: %s", distinguishedName), e);
		}

		return null;
	}

}
