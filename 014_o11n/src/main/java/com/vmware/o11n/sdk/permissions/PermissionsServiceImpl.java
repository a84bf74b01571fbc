/*
 * Reads, inserts, updates and deletes the access-rights records of one owner through the factory
 * client, and hands them out as Permission copies built by PermissionAdapter. Single rules are
 * found by a query that matches both rule id and owner id, so a rule under another owner counts as
 * missing. ensureOwnerExists chooses an owner resolver by resource type and throws
 * ResourceNotFoundException when that resolver finds no owner.
 */
package com.vmware.o11n.sdk.permissions;

import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.permissions.model.Permission;
import com.vmware.o11n.sdk.permissions.model.PermissionAdapter;
import com.vmware.o11n.sdk.service.BaseService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PermissionsServiceImpl extends BaseService implements PermissionsService {

	public PermissionsServiceImpl() {
		super();
	}
	
	public PermissionsServiceImpl(IVSOFactoryClient vcoFactory) {
		super(vcoFactory);
	}
	

	/**
	 * Wraps each record in the order the client returns them. Each element is cast to
	 * AccessRights, so any other element type fails with ClassCastException.
	 */
	public List<Permission> getObjectPermissions(String ownerId) throws DunesServerException, RemoteException {
		ArrayList<Permission> result = new ArrayList<Permission>();
		Collection<?> acessRights = getFactoryClient().getAccessRights(ownerId);
		for (Object obj : acessRights) {
			result.add(new PermissionAdapter((AccessRights)obj));
		}
		
		return result;
	}
	
	/**
	 * A null collection means there is nothing to delete. Records are deleted one call at a time,
	 * so if a call fails midway the earlier deletions stay.
	 */
	public void deleteObjectPermissions(String ownerId) throws DunesServerException, RemoteException {
		Collection<AccessRights> arToDelete = getFactoryClient().getAccessRights(ownerId);
		if (arToDelete != null) {
			for (AccessRights ar : arToDelete) {
				getFactoryClient().deleteAccessRights(ar);
			}
		}
	}
	
	/**
	 * Upserts by principal. A record whose namespace equals the principal gets its rights
	 * overwritten; otherwise a new record is inserted. Example: the owner has records for a and b,
	 * and the input is [a:r, c:x]. Then a is updated, c is inserted and b is left alone. The
	 * result holds only the touched records, in input order.
	 */
	public List<Permission> insertObjectPermissions(String ownerId, List<Permission> permissions) throws RemoteException, DunesServerException{
		Collection<AccessRights> allAr = getFactoryClient().getAccessRights(ownerId);
		HashMap<String, AccessRights> arPerUserMap = new HashMap<String, AccessRights>();
		for (AccessRights ar : allAr) {
			// If two records share a namespace, the later one takes the map slot, and only that
			// one is updated.
			arPerUserMap.put(ar.getLdapNamespace(), ar);
		}
		
		List<Permission> modified = new ArrayList<Permission>();
		for (Permission permission : permissions) {
			AccessRights newAr = null;
			if (arPerUserMap.containsKey(permission.getPrincipal())) {
				newAr = arPerUserMap.get(permission.getPrincipal());
				newAr.setRights(permission.getRights());
				getFactoryClient().updateAccessRights(newAr);
			} else {
				newAr = createAccessRights(ownerId, permission);
				// The adapter reads from the record that insertAccessRights returns, not from the
				// unsaved local one.
				newAr = getFactoryClient().insertAccessRights(newAr);
			}
			modified.add(new PermissionAdapter(newAr));
		}
		
		return modified;
	}
	
	public Permission getPermissionRule(String ruleId, String ownerId) throws DunesServerException, RemoteException {
		AccessRights ar = getAccessRight(ruleId, ownerId);
		return new PermissionAdapter(ar);
	}
	
	public void deletePermissionRule(String ruleId, String ownerId) throws DunesServerException, RemoteException {
		AccessRights ar = getAccessRight(ruleId, ownerId);
		getFactoryClient().deleteAccessRights(ar);
	}
	
	/**
	 * The parameter order here is owner id, then rule id, which is the reverse of the other rule
	 * methods. A fresh record takes the found id, so only principal and rights are written, and no
	 * other stored field is carried over.
	 */
	public void updatePermissionRule(String ownerId , String ruleId, Permission permission) throws RemoteException,DunesServerException {
		AccessRights ar = getAccessRight(ruleId, ownerId);
		AccessRights newAr = createAccessRights(ownerId, permission);
		newAr.setId(ar.getId());
		getFactoryClient().updateAccessRights(newAr);
	}
	
	
	
	
	@SuppressWarnings("rawtypes")
	private AccessRights getAccessRight(String ruleId, String ownerId) throws DunesServerException, RemoteException {
    	QueryExpressionEqual idQuery=new QueryExpressionEqual("id", ruleId);;
    	QueryExpressionEqual ownerIdQuery=new QueryExpressionEqual("dunesObjectId", ownerId);
    	DunesQuery query=new DunesQuery(new QueryAnd(idQuery, ownerIdQuery));
    	DunesQueryResult result = getFactoryClient().findForQuery("AccessRights", query);
    	if (result.getElements().isEmpty()) {
    		throw new ResourceNotFoundException("AccessRight with id \"" + ruleId + "\" and owner id " + ownerId + " does not exist.");
    	}
    	AccessRights ar = (AccessRights) result.getElements().get(0);
    	return ar;
	}
	
	/**
	 * Builds an unsaved record, storing the principal as the namespace. The permission's own id is
	 * ignored.
	 */
	private AccessRights createAccessRights(String ownerId, Permission permission) {
		AccessRights ar = new AccessRights(null);
		ar.setOwnerId(ownerId);
		ar.setLdapNamespace(permission.getPrincipal());
		ar.setRights(permission.getRights());
		return ar;
	}

	/**
	 * For the owner id "_ROOT" the message names only the resource type; any other id is added
	 * after a slash.
	 */
	public void ensureOwnerExists(ResourceType resourceType, String ownerId) throws RemoteException, DunesServerException {
		AccessRightsOwnerResolver ownerResolver = createAccessRightsOwnerResolver(resourceType, ownerId);
		IAccessRightsOwner owner = ownerResolver.getAccessRightsOwner(ownerId);
		if (owner == null) {
			String exceptionMessage;
			if ("_ROOT".equals(ownerId)) {
				exceptionMessage = String.format("Permission owner not found for : %s ",
						resourceType.getTextValue());
			} else {
				exceptionMessage = String.format("Permission owner not found for : %s/%s ",
										resourceType.getTextValue(), ownerId);
			}
			throw new ResourceNotFoundException(exceptionMessage);
		}
	}

	/**
	 * Server, Packages and Categories each get their own resolver. Every other type falls back to
	 * the default resolver, keyed by the type's text value.
	 */
	AccessRightsOwnerResolver createAccessRightsOwnerResolver(ResourceType resourceType, String id) {
		if (resourceType == ResourceType.Server) {
			return new ServerObjectAccessRights(getFactoryClient());
		}
		
		if (resourceType == ResourceType.Packages) {
			return new PackageAccessRightsOwnerResolver(getFactoryClient());
		}
		
		if (resourceType == ResourceType.Categories) {
			return new CategoryAccessRightsOwnerResolver(getFactoryClient());
		} 
		
		return new DefaultAccessRightsOwnerResolver(getFactoryClient(), resourceType.getTextValue());
	}

}
