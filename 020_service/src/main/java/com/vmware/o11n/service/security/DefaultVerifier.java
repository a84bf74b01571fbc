/*
 * Decides whether a user may act on a model object by walking from the object up through its
 * rights parents and checking the access-rights entries that apply to the user. Three entry points
 * exist: a yes/no check for one action, a test of whether the user owns the object, and a
 * collection of all five right flags. Each entry point first saves the thread's current security
 * context and installs one carrying the caller's token, then restores the saved context or clears
 * the holder in a finally block. The installed context caches LDAP membership results, and
 * VerifierHelper reads and fills that same cache. ObjectRepository loads the objects, parents and
 * rights entries, and VerifierHelper matches entries against the user's LDAP memberships and
 * rights letters.
 */
package com.vmware.o11n.service.security;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.login.ldap.LdapUserHelper;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.ClientObjectAccessRights;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.task.Task;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;

import com.vmware.o11n.model.support.SecurityContext;
import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.annotations.AccessRightsActions;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.support.SecurityContextHolder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
@Service
public class DefaultVerifier implements AccessRightsVerifier {

	@Autowired
	private VerifierHelper helper;

	@Autowired
	private ObjectRepository repository;

	private Logger log = LoggerFactory.getLogger(getClass().getName());

	/**
	 * Spring creates the bean through this no-argument constructor and then its field injection
	 * replaces both collaborators built here.
	 */
	public DefaultVerifier()
	{
		this(new ObjectRepository(), new VerifierHelper());
	}

	/**
	 * Lets callers supply the repository and helper directly instead of relying on field
	 * injection.
	 */
	public DefaultVerifier(ObjectRepository repository, VerifierHelper helper) {
		this.repository = repository;
		this.helper = helper;
	}

	@Override
	public boolean hasRights(ModelObjectHandle handle, IVcoUserToken userToken, AccessRightsActions action) {
		if (log.isDebugEnabled()) {
			log.debug(MessageFormat.format("Checking access rights for object ({0}, {1}), required rights ''{2}''",
					handle.getType(), handle.getId(), action));
		}

		if (action == AccessRightsActions.None) {
			return true;
		}

		VSOUser user = userToken.getVcoUser();
		if (user == null) {
			log.warn("Cannot check access rights for null user");
			return false;
		}

		if (user.hasAdminRights()) {
			if (log.isDebugEnabled()) {
				log.debug(MessageFormat.format("Current user {0} is an administrator", user));
			}
			return true;
		}

		// The previous context is read before anything is installed so the finally block can put
		// it back; if there was none, the holder is cleared instead.
		ServerSecurityContext prevContext = SecurityContextHolder.currentSecurityConext();
		try
		{
			replaceSecurityContext(userToken, prevContext);

			// if the object being checked is not owned then go until the first owner

			boolean hasRights = false;

			// The set spans the whole walk, so once a group's entry is seen on a nearer object, an
			// entry for the same group on a farther ancestor is skipped.
			LdapElementCollection alreadyProcessedGroups = new LdapElementCollection();
			ModelObjectHandle currentHandle = handle;
			while (currentHandle != null && !hasRights)
			{
				// The return happens inside the try block, so the finally block still restores the
				// saved context.
				if (AccessRightsHelper.hasPassthroughRights(currentHandle, action.getRights())) {
					return true;
				}

				Collection<AccessRights> rightsCollection = repository.getAccessRightsForObjectWithId(currentHandle);
				Collection<AccessRights> applicableAccessRights = helper.findApplicableAccessRights(rightsCollection, user);
	
				for (AccessRights accessRights : applicableAccessRights) {
					if (alreadyProcessedGroups.contains(accessRights.getLdapNamespace())) {
						// already processed
						continue;
					}

					alreadyProcessedGroups.add(accessRights.getLdapNamespace());

					if (log.isDebugEnabled()) {
						log.debug(MessageFormat.format("Found applicable access rights on object ({0}, {1}), assigned rights {2}",
								currentHandle.getType(), currentHandle.getId(), accessRights.getRights()));
					}

					// The flag is reset for each entry so one entry's result cannot carry over to
					// the next; the inner loop then ORs the letters, so an entry holding just one
					// of the action's letters grants the action.
					hasRights = false;
					for (char rights : action.getRights()) {
						hasRights |= helper.hasRights(accessRights, rights);
					}
					if (hasRights)
						break;
				}

				// A null parent, as returned for objects that cannot be loaded or for the server
				// root, ends the walk.
				currentHandle = repository.getRightsParent(currentHandle);
	
			}

			if (!hasRights) {
				if (action == AccessRightsActions.View || action == AccessRightsActions.None) {
					// critical logging only for "view" access rights
					log.error(buildNotEnoughRightsMessage(handle, action, user));
				}
				else if (log.isDebugEnabled())
				{
					log.debug(buildNotEnoughRightsMessage(handle, action, user));
				}
			}
			else
			{
				if (log.isDebugEnabled()) {
					log.debug(MessageFormat.format("Access rights check for user {0} on ({1}, {2}) is positive",
							user.getDomainName(), handle.getType(), handle.getId()));
				}
			}

			return hasRights;
		}
		finally
		{
			if (prevContext != null)
				SecurityContextHolder.installSecurityContext(prevContext);
			else 
				SecurityContextHolder.cleanUp();
		}
	}

	private String buildNotEnoughRightsMessage(ModelObjectHandle handle, AccessRightsActions action, VSOUser user) {
		String message = MessageFormat.format("User {0} doesn''t have necessary rights ''{1}'', required to execute operation on ({2}, {3}).",
				user, action, handle.getType(), handle.getId());
		return message;
	}

	@Override
	public boolean isOwner(ModelObjectHandle handle, IVcoUserToken userToken) {
		ServerSecurityContext prevContext = SecurityContextHolder.currentSecurityConext();
		try {
			replaceSecurityContext(userToken, prevContext);

			if (log.isDebugEnabled()) {
				log.debug(MessageFormat.format("Checking for owner object ({0}, {1})...", handle.getType(),
						handle.getId()));
			}

			// admin user is virtual owner of all objects
			if (userToken.getVcoUser().hasAdminRights()) {
				if (log.isDebugEnabled()) {
					log.debug(MessageFormat.format("Current user {0} is an administrator", userToken.getVcoUser()));
				}
				return true;
			}

			// A user who cannot be found in LDAP, or whose lookup fails and returns null, is never
			// an owner.
			LdapUser ldapUser = repository.loadLdapUser(userToken.getVcoUser().getDistinguishedName());
			if (ldapUser == null) {
				if (log.isDebugEnabled()) {
					log.debug(MessageFormat.format("User {0} not found", userToken.getVcoUser()));
				}
				return false;
			}

			ModelObjectHandle currentHandle = handle;
			// if the object being checked is not owned then go until the first owner
			while (currentHandle != null) {

				DunesObject currentEntity = (DunesObject) repository.loadObject(currentHandle);
				if (currentEntity == null) {
					log.error("Cannot verify object owner, because no user is associated with the object");
					return false;
				}
				// Only the first owner-aware object on the path decides the result; a group owner
				// is checked by membership, a named owner by login name, and an owner-aware object
				// with neither counts as owned by the caller.
				if (isOwnerLdapNameAware(currentEntity)) {
					LdapElement ownerLdapElement = getOwnerLdapElement(currentEntity);
					if (ownerLdapElement != null) {
						return isLdapUserMemberOfLdapGroup(ldapUser, ownerLdapElement);
					} 

					// For a workflow input this name is its group name, which is reached only when
					// that group could not be loaded from LDAP, so it is then compared as a login
					// name.
					String ownerLdapName = getOwnerLdapName(currentEntity);
					if (ownerLdapName != null) {
						return helper.isSameUser(ownerLdapName, ldapUser);
					}

					return true;
				}

				currentHandle = repository.getRightsParent(currentHandle);
			}

			log.error(MessageFormat.format("Current user {2} is not owner of the object ({0}, {1})",
					handle.getType(), handle.getId(), userToken.getVcoUser().getDomainName()));

			return false;
		} finally {
			if (prevContext != null)
				SecurityContextHolder.installSecurityContext(prevContext);
			else
				SecurityContextHolder.cleanUp();
		}
	}

	/**
	 * Uses the same per-context cache as VerifierHelper, keyed by the owner's distinguished name
	 * and the user's, so a repeated check within one context does not query LDAP again; without a
	 * context the membership is computed every time.
	 */
	private boolean isLdapUserMemberOfLdapGroup(LdapElement ldapUser, LdapElement ownerLdapElement) {

		ServerSecurityContext context = SecurityContextHolder.currentSecurityConext();
		if (context != null) {
			Boolean result = context.getCachedAccessRightsApplicabilityResult(ownerLdapElement.getDistinguishedName(),
					ldapUser.getDistinguishedName());

			if (result != null)
				return result;
		}

		boolean isMemberOf = ldapUser.isMemberOf(ownerLdapElement);
		if (context != null)
			context.putAccessRightsApplicable(ownerLdapElement.getDistinguishedName(), ldapUser.getDistinguishedName(), isMemberOf);

		return isMemberOf;
	}

	/**
	 * Workflow inputs, workflow tokens and tasks are the only types that record an owner and so
	 * stop the ownership walk.
	 */
	private boolean isOwnerLdapNameAware(IAccessRightsOwner owner) { 
		if (owner instanceof WorkflowInput) {
			return true;
		}
		else if (owner instanceof WorkflowToken) {
			return true;
		}
		else if (owner instanceof Task) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the workflow input's group name, with the value "__NULL__" mapped to null, or the
	 * running user name of a token or task; any other type is logged and gives null.
	 */
	private String getOwnerLdapName(IAccessRightsOwner owner) {
		if (owner instanceof WorkflowInput) {
			String ldapGroupName = ((WorkflowInput) owner).getLdapGroupName();
			return "__NULL__".equals(ldapGroupName) ? null : ldapGroupName;
		}
		else if (owner instanceof WorkflowToken) {
			return ((WorkflowToken) owner).getRunningUserName();
		}
		else if (owner instanceof Task) {
			return ((Task) owner).getRunningUserName();
		}
		else {
			log.error(MessageFormat.format("Access rights verifier encountered unrecognized type, while checking the owner of the element: {0}", owner.getClass()));
		}

		return null;
	}

	/**
	 * Only a workflow input names an owning group; it is looked up in LDAP unless the name is
	 * "__NULL__", and a failed or null lookup returns null.
	 */
	private LdapElement getOwnerLdapElement(IAccessRightsOwner owner) {
		if (owner instanceof WorkflowInput) {
			String ldapGroupName = ((WorkflowInput) owner).getLdapGroupName();
			if (!"__NULL__".equals(ldapGroupName)) {
				return repository.loadLdapElement(ldapGroupName);
			}
		} 

		return null;
	}

	/**
	 * Set of distinguished names that treats two names as equal whenever
	 * LdapUserHelper.areTwoLdapElementsSame says so, not by plain string equality.
	 */
	private class LdapElementCollection 
	{
		private Set<String> collection = new HashSet<String>();

		public LdapElementCollection() 
		{
		}

		/**
		 * Returns false and adds nothing when an equivalent name is already present.
		 */
		public boolean add(String dn) {

			if (!contains(dn)) {
				collection.add(dn);
				return true;
			}

			return false;
		}
			
		/**
		 * Scans every stored name in turn, so each lookup costs time in proportion to the number
		 * of groups already seen.
		 */
		public boolean contains(String dn) {
			for (String contained : collection) {
				if (LdapUserHelper.areTwoLdapElementsSame(contained, dn)) {
					return true;
				}
			}

			return false;
		}
	} 

	@Override
	public ClientObjectAccessRights collectAccessRights(ModelObjectHandle handle, IVcoUserToken userToken) {

		ServerSecurityContext prevContext = SecurityContextHolder.currentSecurityConext();
		try
		{
			replaceSecurityContext(userToken, prevContext);
			VSOUser user = userToken.getVcoUser();
			if (user == null) {
				log.warn("Cannot check access rights for null user");
				return new ClientObjectAccessRights(false, false, false, false, false); 
			}

			if (user.hasAdminRights()) {
				if (log.isDebugEnabled()) {
					log.debug(MessageFormat.format("Current user {0} is an administrator", user));
				}
				return new ClientObjectAccessRights(true, true, true, true, true); 
			}

			// if the object being checked is not owned then go until the first owner

			ClientObjectAccessRights collectedRights = new ClientObjectAccessRights();

			LdapElementCollection alreadyProcessedGroups = new LdapElementCollection();
			ModelObjectHandle currentHandle = handle;
			while (currentHandle != null && !collectedRights.hasMaxRights())
			{
				Collection<AccessRights> rightsCollection = repository.getAccessRightsForObjectWithId(currentHandle);
				Collection<AccessRights> applicableAccessRights = helper.findApplicableAccessRights(rightsCollection, user);
	
				for (AccessRights accessRights : applicableAccessRights) {
					if (alreadyProcessedGroups.contains(accessRights.getLdapNamespace())) {
						// already processed
						continue;
					}

					alreadyProcessedGroups.add(accessRights.getLdapNamespace());

					if (log.isDebugEnabled()) {
						log.debug(MessageFormat.format("Found applicable access rights on object ({0}, {1}), assigned rights {2}",
								currentHandle.getType(), currentHandle.getId(), accessRights.getRights()));
					}

					// A flag, once true, stays true because the getter is ORed into the new value;
					// each of the five loops sets its flag if the entry holds any letter of that
					// action.
					for (char rights : AccessRightsActions.Admin.getRights()) {
						collectedRights.setCanAdmin(collectedRights.canAdmin() || helper.hasRights(accessRights, rights));
					}
					
					for (char rights : AccessRightsActions.Edit.getRights()) {
						collectedRights.setCanEdit(collectedRights.canEdit() || helper.hasRights(accessRights, rights));
					}

					for (char rights : AccessRightsActions.Execute.getRights()) {
						collectedRights.setCanExecute(collectedRights.canExecute() || helper.hasRights(accessRights, rights));
					}

					for (char rights : AccessRightsActions.Inspect.getRights()) {
						collectedRights.setCanInspect(collectedRights.canInspect() || helper.hasRights(accessRights, rights));
					}

					for (char rights : AccessRightsActions.View.getRights()) {
						collectedRights.setCanView(collectedRights.canView() || helper.hasRights(accessRights, rights));
					}

					if (collectedRights.hasMaxRights())
						break;
				}

				currentHandle = repository.getRightsParent(currentHandle);
			}

			if (log.isDebugEnabled()) {
				log.debug(MessageFormat.format("Access rights collection for user {0} on ({1}, {2}) is {3}",
						user.getDomainName(), handle.getType(), handle.getId(), collectedRights.toString()));
			}

			return collectedRights;
		}
		finally
		{
			if (prevContext != null) {
				SecurityContextHolder.installSecurityContext(prevContext);
			} else {
				SecurityContextHolder.cleanUp();
			}
		}
	}

	/**
	 * With no current context, a fresh one is built with an empty client id, marked not internal
	 * and given the token's session id. A current context holding a different token object is
	 * wrapped with the new token; one already holding the same token is left in place. The token
	 * is compared by reference.
	 */
	private void replaceSecurityContext(IVcoUserToken userToken,
			ServerSecurityContext prevContext) {
		if (prevContext == null) {
			SecurityContext securityContext = new SecurityContext();
			securityContext.setClientId("");
			securityContext.setInternal(false);
			securityContext.setSessionId(userToken.getSessionId());				
			SecurityContextHolder.installSecurityContext(new ServerSecurityContext(securityContext, userToken, null));
		}
		else if (prevContext.getUserToken() != userToken)
		{
			SecurityContextHolder.installSecurityContext(new ServerSecurityContext(prevContext, userToken));
		}
	}
}
