/*
 * Holds the entry-point data for the SSO group-check service: an AboutInfo plus managed object
 * references for the session manager and the group-check service. The class annotations give the
 * WSDL type name and fix the serialization order of the three properties. Fields are public and
 * also reachable through plain getters and setters, with no validation, so any of them may be
 * null. toString summarises each field by class name and hash rather than by content, then appends
 * the inherited string.
 */
package com.vmware.vim.binding.sso.groupcheck;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.AboutInfo;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.managedObjectType;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The ServiceContent data object type contains the AboutInfo and
 * ManagedObjectReferences to the SessionManager and GroupCheckService objects.
 */
@versionClass(version1.class)
@wsdlName("SsoGroupcheckServiceContent")
@data
@propertyOrder({"aboutInfo", "sessionManager", "groupCheckService"})
public class ServiceContent extends DynamicDataImpl {
    // Serialization checks this value when reading; changing it makes earlier serialized instances
    // unreadable.
    private static final long serialVersionUID = 1L;

    // None of the three fields is checked on assignment; toString is written to cope with each
    // being null.
    public AboutInfo aboutInfo;
    // The getter annotations name the managed object type this reference should point at, but the
    // stored reference itself is not checked against it.
    public ManagedObjectReference sessionManager;
    public ManagedObjectReference groupCheckService;



    /**
     * Default constructor for ServiceContent
     */
    public ServiceContent() {
    }

    /**
     * Constructor for ServiceContent setting all properties
     */
    public ServiceContent(AboutInfo aboutInfo, ManagedObjectReference sessionManager, ManagedObjectReference groupCheckService) {
        // Arguments are stored as given, without copies, so the caller's objects are shared with
        // this instance.
        super();
        this.aboutInfo = aboutInfo;
        this.sessionManager = sessionManager;
        this.groupCheckService = groupCheckService;
    }

    /**
     * information about the service
     */
    @versionClass(version1.class)
    public AboutInfo getAboutInfo() {
        return aboutInfo;
    }

    /**
     * @see #getAboutInfo
     */
    @versionClass(version1.class)
    public void setAboutInfo(AboutInfo aboutInfo) {
        // Stores the reference itself, so later changes to the passed object show through
        // getAboutInfo.
        this.aboutInfo = aboutInfo;
    }

    /**
     * reference to a SessionManager object
     */
    @managedObjectType("com.vmware.vim.binding.sso.SessionManager")
    @versionClass(version1.class)
    public ManagedObjectReference getSessionManager() {
        return sessionManager;
    }

    /**
     * @see #getSessionManager
     */
    @managedObjectType("com.vmware.vim.binding.sso.SessionManager")
    @versionClass(version1.class)
    public void setSessionManager(ManagedObjectReference sessionManager) {
        this.sessionManager = sessionManager;
    }


    /**
     * reference to the GroupCheckService object
     */
    @managedObjectType("com.vmware.vim.binding.sso.groupcheck.GroupCheckService")
    @versionClass(version1.class)
    public ManagedObjectReference getGroupCheckService() {
        return groupCheckService;
    }

    /**
     * @see #getGroupCheckService
     */
    @managedObjectType("com.vmware.vim.binding.sso.groupcheck.GroupCheckService")
    @versionClass(version1.class)
    public void setGroupCheckService(ManagedObjectReference groupCheckService) {
        this.groupCheckService = groupCheckService;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // 120 is only a starting capacity; the builder grows if the class names make the text
        // longer.
        final StringBuilder objString = new StringBuilder(120);
        objString.append("com.vmware.vim.binding.sso.groupcheck.ServiceContent");
        objString.append(":\n");
        objString.append("aboutInfo = ");
        if (aboutInfo == null) {
            objString.append("null");
        } else {
            // Prints the class name and hex hash code rather than the object's fields, e.g. a hash
            // code of 255 gives "...@ff", which keeps the output short.
            objString.append(aboutInfo.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(aboutInfo.hashCode()));
        }
        objString.append(",\n");
        objString.append("sessionManager = ");
        if (sessionManager == null) {
            objString.append("null");
        } else {
            objString.append(sessionManager.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(sessionManager.hashCode()));
        }
        objString.append(",\n");
        objString.append("groupCheckService = ");
        if (groupCheckService == null) {
            objString.append("null");
        } else {
            objString.append(groupCheckService.getClass().getName());
            objString.append("@");
            objString.append(Integer.toHexString(groupCheckService.hashCode()));
        }
        // The last field has no trailing comma; the inherited part starts on its own line after
        // it.
        objString.append("\ninherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
