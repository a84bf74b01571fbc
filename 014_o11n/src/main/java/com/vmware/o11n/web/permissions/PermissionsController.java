/*
 * Serves the permission rules attached to an owner object, which is named by a resource type and
 * an owner id. Every public method checks the owner through PermissionsService before its own read
 * or write, then reads, inserts, updates or deletes rules through that same service. Rules coming
 * back from the service are wrapped in WsPermission objects whose href is built by
 * PermissionsControllerUtils. Insertion also validates each principal through GroupsController.
 * The two injected collaborators are the only fields, so no request state is kept between calls.
 */
package com.vmware.o11n.web.permissions;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.permissions.PermissionsService;
import com.vmware.o11n.sdk.permissions.PermissionsService.ResourceType;
import com.vmware.o11n.sdk.permissions.model.Permission;
import com.vmware.o11n.web.groups.GroupsController;
import com.vmware.o11n.web.permissions.model.WsPermission;
import com.vmware.o11n.web.permissions.model.WsPermissionsList;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * A plain Spring component with no request mappings of its own, so it is reached by being injected
 * into other beans and called directly.
 */
@Component
public class PermissionsController {

    @Autowired
    private PermissionsService permissionsService;

    @Autowired
    private GroupsController groupController;

    /**
     * Returns every rule of the owner in the order the service lists them, each with its own href.
     * An owner with no rules gives an empty list rather than null.
     */
    public WsPermissionsList getPermissionsForObject(ResourceType resourceType, String ownerId, HttpServletRequest request, HttpServletResponse response) throws DunesServerException,
            RemoteException, UnsupportedEncodingException {
        permissionsService.ensureOwnerExists(resourceType, ownerId);
        WsPermissionsList permissionList = new WsPermissionsList();

        List<Permission> permissions = permissionsService.getObjectPermissions(ownerId);
        for (Permission permission : permissions) {
            WsPermission wsPermision = new WsPermission(permission);
            // The href uses the resource type's text value and the rule id that the service
            // assigned, so it points at the single-rule resource served by getPermissionRule.
            wsPermision.setHRef(PermissionsControllerUtils.buildPermissionHref(request, resourceType.getTextValue(), ownerId, permission.getId()));
            permissionList.addPermissionEntry(wsPermision);
        }
        return permissionList;
    }

    public void deletePermissionsForObject(ResourceType resourceType, String ownerId, HttpServletRequest request) throws DunesServerException, RemoteException,
            UnsupportedEncodingException {
        permissionsService.ensureOwnerExists(resourceType, ownerId);

        // Removes the owner's rules in one service call; no list is read back first.
        permissionsService.deleteObjectPermissions(ownerId);
    }

    public WsPermissionsList insertPermissionsForObject(ResourceType resourceType, String ownerId, @RequestBody WsPermissionsList permissions, HttpServletRequest request,
            HttpServletResponse response) throws DunesServerException, RemoteException, UnsupportedEncodingException {

        // Every principal is validated before the owner check and before anything is inserted, so
        // a bad group in any entry stops the whole batch.
        for (WsPermission permission : permissions.getPermissions()) {
            groupController.validateGroupExists(permission.getPrincipal());
        }

        WsPermissionsList insertedPermissions = new WsPermissionsList();
        permissionsService.ensureOwnerExists(resourceType, ownerId);

        // The request entries are reduced to principal and rights by createPermission, and the
        // service gets them as one list.
        List<Permission> newPermissions = new ArrayList<Permission>();
        for (WsPermission permission : permissions.getPermissions()) {
            newPermissions.add(createPermission(permission));
        }

        List<Permission> inserted = permissionsService.insertObjectPermissions(ownerId, newPermissions);
        // The response is built from what the service returns, not from the request body, so ids
        // and hrefs reflect the stored rules.
        for (Permission permission : inserted) {
            WsPermission wsPermision = new WsPermission(permission);
            wsPermision.setHRef(PermissionsControllerUtils.buildPermissionHref(request, resourceType.getTextValue(), ownerId, permission.getId()));
            insertedPermissions.addPermissionEntry(wsPermision);
        }

        return insertedPermissions;
    }

    public WsPermission getPermissionRule(ResourceType resourceType, String ownerId, String ruleId, HttpServletRequest request, HttpServletResponse response)
            throws DunesServerException,
            RemoteException, UnsupportedEncodingException {
        permissionsService.ensureOwnerExists(resourceType, ownerId);
        // The service takes the rule id first and the owner id second here, unlike
        // updatePermissionRule, which takes the owner id first.
        Permission permission = permissionsService.getPermissionRule(ruleId, ownerId);
        WsPermission wsPermission = new WsPermission(permission);
        wsPermission.setHRef(PermissionsControllerUtils.buildPermissionHref(request, resourceType.getTextValue(), ownerId, permission.getId()));
        return wsPermission;
    }

    public void deletePermissionRule(ResourceType resourceType, String ownerId, String ruleId, HttpServletRequest request) throws DunesServerException,
            RemoteException, UnsupportedEncodingException {
        permissionsService.ensureOwnerExists(resourceType, ownerId);
        permissionsService.deletePermissionRule(ruleId, ownerId);
    }

    public void updatePermissionRule(ResourceType resourceType, String ownerId, String ruleId, @RequestBody WsPermission newPermission, HttpServletRequest request)
            throws DunesServerException,
            RemoteException, UnsupportedEncodingException {
        permissionsService.ensureOwnerExists(resourceType, ownerId);
        // The body is converted the same way as for insertion, so only its principal and rights
        // reach the service.
        permissionsService.updatePermissionRule(ownerId, ruleId, createPermission(newPermission));
    }

    /**
     * Copies only principal and rights into a new Permission; nothing else in the body, such as an
     * href, is passed on.
     */
    private Permission createPermission(WsPermission wsPermission) {
        Permission result = new Permission();

        result.setPrincipal(wsPermission.getPrincipal());
        result.setRights(wsPermission.getRights());

        return result;
    }

}
