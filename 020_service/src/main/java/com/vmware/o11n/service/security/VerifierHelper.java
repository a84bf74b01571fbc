/*
 * Decides which access-rights entries apply to a user by LDAP membership and whether an entry
 * grants a given rights letter. When a security context is installed, each membership result is
 * cached in it under the entry's namespace and the user's distinguished name, and later calls in
 * the same context read the cached result instead of asking LDAP.
 */
package com.vmware.o11n.service.security;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.mbean.util.DunesMBeanException;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.users.VSOUser;

import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.o11n.service.ldap.ILdapCenter;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("vcoVerifierHelper")
public class VerifierHelper {

	@Autowired
	private ILdapCenter ldapCenter;

	/**
	 * True only when the entry's rights string contains the letter.
	 */
	public boolean hasRights(AccessRights accessRights, char rights) {

		return matchRights(accessRights, rights);
	}

	public Collection<AccessRights> findApplicableAccessRights(
			Collection<AccessRights> rightsCollection, VSOUser user) {

		Collection<AccessRights> applicableAccessRights = new ArrayList<AccessRights>(rightsCollection.size());
		ServerSecurityContext context = SecurityContextHolder.currentSecurityConext();
		for (AccessRights accessRights : rightsCollection) {
			if (context != null) {
				Boolean result = context.getCachedAccessRightsApplicabilityResult(accessRights.getLdapNamespace(),
						user.getDistinguishedName());

				if (result != null) {
					if (result)
						applicableAccessRights.add(accessRights);
					continue;
				}

				// The user is fetched again for each entry that misses the cache, not once per
				// call.
				LdapUser ldapUser = ldapCenter.findLdapUser(user.getDistinguishedName());
				if (ldapUser == null) {
					return applicableAccessRights;
				}

				boolean areAccessRightsApplicable = areAccessRightsApplicable(accessRights, ldapUser);
				if (areAccessRightsApplicable) {
					applicableAccessRights.add(accessRights);
				}
				
				context.putAccessRightsApplicable(accessRights.getLdapNamespace(), user.getDistinguishedName(), areAccessRightsApplicable);
				continue;
			}

			// Without a context nothing is cached, so every entry costs its own LDAP lookups.
			LdapElement ldapUser = ldapCenter.findLdapUser(user.getDistinguishedName());
			if (ldapUser == null) {
				return applicableAccessRights;
			}

			if (areAccessRightsApplicable(accessRights, ldapUser)) {
				applicableAccessRights.add(accessRights);
			}
		}

		return applicableAccessRights;
	}

	public boolean isSameUser(String loginName, LdapUser user) {
		// A null user never matches.
		return user != null && user.isMatchingLoginName(loginName);
	}

	private boolean areAccessRightsApplicable(AccessRights accessRights, LdapElement user) {
		
		LdapElement ldapElement;
		try {
			ldapElement = getLdapElement(accessRights);
		} catch (DunesMBeanException e) {
			// The checked LDAP exception is rethrown unchecked, so an LDAP failure aborts the
			// whole check instead of marking the entry as not applicable.
			throw new RuntimeException("Failed to retrieve LDAP element", e);
		}
		return user.isMemberOf(ldapElement);
	}

	private LdapElement getLdapElement(AccessRights accessRights) throws DunesMBeanException {

		String ldapName = accessRights.getLdapNamespace();

		return ldapCenter.findLdapElement(ldapName);
	}

	private static boolean matchRights(AccessRights ar, char rights) {
		// A null or empty rights string grants nothing; otherwise the letter may appear anywhere
		// in the string.
		if ((ar.getRights() != null) && (ar.getRights().length() > 0)) {
			String elementRights = ar.getRights();
			if (elementRights.indexOf(rights) != -1) {
				return true;
			}
		}

		return false;
	}
}
