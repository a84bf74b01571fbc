package com.vmware.o11n.sdk.permissions;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.permissions.model.Permission;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Defines operations for persisting and managing permissions rules.
 */
public interface PermissionsService {

    /**
     * Gets the list of all {@link Permission}s for a specific
     * {@link IAccessRightsOwner}
     * 
     * @param ownerId
     *            {@link IAccessRightsOwner}'s id to get permissions for
     * @return The list of permissions or an empty list, if none exist
     * @throws RemoteException
     * @throws DunesServerException
     */
    public List<Permission> getObjectPermissions(String ownerId) throws DunesServerException, RemoteException;

    /**
     * Deletes all {@link Permission}s associated with an {@link IAccessRightsOwner}
     * 
     * @param ownerId
     *            {@link IAccessRightsOwner}'s id
     * @throws DunesServerException
     * @throws RemoteException
     */
    public void deleteObjectPermissions(String ownerId) throws DunesServerException, RemoteException;

    /**
     * Adds new {@link Permission}s to a specific {@link IAccessRightsOwner}
     * 
     * @param ownerId
     *            {@link IAccessRightsOwner}'s id
     * @param permissions
     *            The list of new permissions to add
     * @return The new list of permissions
     * @throws RemoteException
     * @throws DunesServerException
     */
    public List<Permission> insertObjectPermissions(String ownerId, List<Permission> permissions) throws RemoteException,
            DunesServerException;

    /**
     * Finds a specific {@link Permission}
     * 
     * @param ownerId
     *            {@link IAccessRightsOwner}'s id
     * @param permissionId
     *            {@link Permission}'s id
     * @return The permission or null if not found
     * @throws DunesServerException
     * @throws RemoteException
     */
    public Permission getPermissionRule(String ownerId, String permissionId) throws DunesServerException, RemoteException;

    /**
     * Deletes a specific {@link Permission}
     * 
     * @param ownerId
     *            {@link IAccessRightsOwner}'s id
     * @param permissionId
     *            {@link Permission}'s id
     * @throws DunesServerException
     * @throws RemoteException
     */
    public void deletePermissionRule(String ownerId, String permissionId) throws DunesServerException, RemoteException;

    /**
     * Updates an existing {@link Permission}
     * 
     * @param ownerId
     *            {@link IAccessRightsOwner}'s id
     * @param permissionId
     *            {@link Permission}'s id
     * @param permission
     *            {@link Permission}'s model
     * @throws RemoteException
     * @throws DunesServerException
     */
    public void updatePermissionRule(String ownerId, String permissionId, Permission permission) throws RemoteException, DunesServerException;

    /**
     * Ensures an {@link IAccessRightsOwner} exists in VCO.
     * 
     * @param resourceType
     *            The resource type of the owner
     * @param ownerId
     *            The actual owner id
     * @throws RemoteException
     * @throws DunesServerException
     */
    public void ensureOwnerExists(ResourceType resourceType, String ownerId) throws RemoteException, DunesServerException;

    /**
     * Defines the type of resource
     */
    public enum ResourceType {
        /**
         * Each constant carries the REST path text that fromString maps back to it.
         */
        Server("server"), Packages("packages"), Workflows("workflows"), Actions("actions"), Resources("resources"), Configurations("configurations"), Categories("categories"), Tasks("tasks");

        private String textValue;

        ResourceType(String text) {
            setTextValue(text);
        }

        /**
         * This is an instance method, so it needs some constant to be called on. It matches exact,
         * case-sensitive text, throws a RuntimeException for any other value, and a null value
         * throws NullPointerException.
         */
        public ResourceType fromString(String value) {

            if (value.equals("server")) {
                return ResourceType.Server;
            }
            if (value.equals("packages")) {
                return ResourceType.Packages;
            }
            if (value.equals("workflows")) {
                return ResourceType.Workflows;
            }
            if (value.equals("actions")) {
                return ResourceType.Actions;
            }
            if (value.equals("resources")) {
                return ResourceType.Resources;
            }
            if (value.equals("configurations")) {
                return ResourceType.Configurations;
            }
            if (value.equals("categories")) {
                return ResourceType.Categories;
            }
            if (value.equals("tasks")) {
                return ResourceType.Tasks;
            }
            // Names not in the list are rejected instead of being mapped to a default.
            throw new RuntimeException("Unsuuported resource type: " + value);
        }

        public void setTextValue(String textValue) {
            this.textValue = textValue;
        }

        public String getTextValue() {
            return this.textValue;
        }
    }
}
