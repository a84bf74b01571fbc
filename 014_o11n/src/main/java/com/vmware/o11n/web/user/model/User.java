/*
 * Holds one user's admin flag, solution-user name and domain, and group memberships as the
 * JAXB-bound "user" XML element. Field access means JAXB reads and writes the private fields
 * directly, so the getters and setters only serve Java callers.
 */
package com.vmware.o11n.web.user.model;

import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.WsUserGroup;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class User {

	/**
	 * A primitive boolean, so it reads false unless set. The required flag marks the attribute as
	 * mandatory in a generated schema.
	 */
	@XmlAttribute(name = "admin-rights", required = true)
	private boolean adminRights;
	@XmlAttribute(name="solution-user", required=false)
	private String vcoSolutionUser;
	/**
	 * Only the domain goes through the UnsafeCharacterTrimmer adapter when marshalled or
	 * unmarshalled; the solution-user name above is bound unchanged.
	 */
	@XmlAttribute(name="solution-user-domain", required=false)
	@XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
	private String vcoSolutionUserDomain;
	/**
	 * Each group becomes a user-group child inside a member-groups wrapper; when the list is null,
	 * the wrapper element is left out.
	 */
	@XmlElementWrapper(name = "member-groups")
	@XmlElement(name = "user-group")
	private List<WsUserGroup> memberGroups;

	/**
	 * JAXB needs this no-argument constructor to create instances during unmarshalling.
	 */
	public User() {
	}

	public boolean isAdminRights() {
		return adminRights;
	}

	public void setAdminRights(boolean adminRights) {
		this.adminRights = adminRights;
	}

	public String getVcoSolutionUser() {
		return vcoSolutionUser;
	}

	public void setVcoSolutionUser(String vcoSolutionUser) {
		this.vcoSolutionUser = vcoSolutionUser;
	}

	public String getVcoSolutionUserDomain() {
		return vcoSolutionUserDomain;
	}

	public void setVcoSolutionUserDomain(String vcoSolutionUserDomain) {
		this.vcoSolutionUserDomain = vcoSolutionUserDomain;
	}

	public List<WsUserGroup> getMemberGroups() {
		return memberGroups;
	}

	public void setMemberGroups(List<WsUserGroup> memberGroups) {
		this.memberGroups = memberGroups;
	}
}
