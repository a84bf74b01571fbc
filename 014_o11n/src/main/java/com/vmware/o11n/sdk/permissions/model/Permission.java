/*
 * Holds one permission rule: an id, a principal and a rights string. PermissionsServiceImpl
 * matches existing records by principal and ignores the id when it creates new records.
 */
package com.vmware.o11n.sdk.permissions.model;

public class Permission {
	private String id;
	private String principal;
	private String rights;
	
	public Permission() {
	}

	public Permission(String principal, String rights) {
		this.principal = principal;
		this.rights = rights;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public String getRights() {
		return rights;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
