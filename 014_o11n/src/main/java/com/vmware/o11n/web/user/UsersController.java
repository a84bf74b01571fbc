/*
 * Serves GET on the users root path, returning a User that describes the caller of the current
 * request. When the Spring Security authentication is a vCO user token, it fills in admin rights
 * and the LDAP groups the user belongs to. With any other authentication, admin rights stay false
 * and no groups are set. When an SSO configuration service is injected, the solution principal's
 * name and domain are added. Group lookup uses the factory client from VcoContextHolder, and any
 * failure there is rethrown unchecked, so the request fails instead of returning partial data.
 */
package com.vmware.o11n.web.user;

import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.users.VSOUser;

import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;
import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.web.auth.context.VcoContextHolder;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.WsUserGroup;
import com.vmware.o11n.web.user.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Base users controller.
 */
@Controller
@RequestMapping(value = UsersControllerUtils.USERS_SERVICE_ROOT_PATH)
public class UsersController extends BaseController {
	
	/**
	 * Optional injection means this field can be null, and userMeta checks for that before calling it.
	 */
	@Autowired(required = false)
	private ISsoConfigurationService ssoConfigService;
	
	/**
	 * An empty mapping value makes this handle the root path itself; the User return value is
	 * written straight into the response body.
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
	public @ResponseBody
	User userMeta() {

		final User user = new User();
		final Authentication authentication = SecurityContextHolder.getContext()
				.getAuthentication();
		// Stays false unless the authentication is a vCO user token.
		boolean hasAdminRights = false;

		if (authentication instanceof AbstractVcoUserAuthenticationToken) {
			final VSOUser vcoUser = ((AbstractVcoUserAuthenticationToken) authentication).getVcoUser();
			hasAdminRights = vcoUser.hasAdminRights();
			
			// Member groups of the user must be obtained from ldap server
			addMemberGroups(user, vcoUser);
		}

		user.setAdminRights(hasAdminRights);
		
		// The UPN is split on "@"; for "a@b" the user is "a" and the domain "b". With no "@", only
		// the name is set. With more than one "@", three or more parts come back and no domain is
		// set.
		String fqUserName = ssoConfigService != null ? ssoConfigService.getSSOSolutionPrincipalUPNFormatted() : null;
		if (fqUserName != null) {
			String[] userNameParts = fqUserName.split("@");
			String solutionUser = userNameParts[0];
			user.setVcoSolutionUser(solutionUser);
			if (userNameParts.length == 2) {
				String solutionUserDomain = userNameParts[1];
				user.setVcoSolutionUserDomain(solutionUserDomain);
			}
		}
			
		return user;
	}
	
	
	/**
	 * Resolves the user's LDAP entry by distinguished name and copies each group's display name,
	 * DN, common name, display info, SID and email into WsUserGroup objects, replacing the User's
	 * member group list. Checked lookup exceptions are wrapped in RuntimeException, so the caller
	 * needs no throws clause.
	 */
	private void addMemberGroups(User user, VSOUser vcoUser) {
		
		LdapUser ldapUser = null;
		try {
			ldapUser = VcoContextHolder.getFactoryClient().getLdapUser(vcoUser.getDistinguishedName());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Collection<LdapGroup> userGroups = ldapUser.getGroups();
		
		// Sized from the group count, because exactly one WsUserGroup is added per LDAP group.
		List<WsUserGroup> memberGroups = new ArrayList<WsUserGroup>(userGroups.size());
		WsUserGroup group;
		for (LdapGroup ldGroup : userGroups) {
			group = new WsUserGroup();
			group.setDisplayName(ldGroup.getDisplayName());
			group.setDistinguishedName(ldGroup.getDn());
			group.setCommonName(ldGroup.getCommonName());
			group.setInfo(ldGroup.getDisplayInfo());
			group.setSid(ldGroup.getSID());
			group.setEmail(ldGroup.getEmailAddress());
			memberGroups.add(group);
		}
		
		user.setMemberGroups(memberGroups);
	}
}
