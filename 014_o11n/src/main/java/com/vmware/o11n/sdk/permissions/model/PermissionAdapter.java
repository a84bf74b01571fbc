/*
 * Copies a record's namespace, rights and id into a Permission when it is constructed.
 */
package com.vmware.o11n.sdk.permissions.model;

import ch.dunes.model.ar.AccessRights;

public class PermissionAdapter extends Permission {

	public PermissionAdapter(AccessRights adaptee) {
		setPrincipal(adaptee.getLdapNamespace());
		setRights(adaptee.getRights());
		setId(adaptee.getId());
	}

}
