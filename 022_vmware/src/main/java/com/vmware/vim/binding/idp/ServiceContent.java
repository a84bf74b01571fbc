package com.vmware.vim.binding.idp;

import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.managedObjectType;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Top level references of all the services provided by an identity provider.
 * <p>
 * 
 * <p>
 * <b>New methods:</b><br>
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr bgcolor="#ccccff" class="TableHeadingColor">
 * <td><b>Method Summary</b></td>
 * </tr>
 * <tr>
 * <td>{@link ServiceContent#getProvisioningService() getProvisioningService()}</td>
 * </tr>
 * <tr>
 * <td>{@link ServiceContent#getSessionManager() getSessionManager()}</td>
 * </tr>
 * <tr>
 * <td>{@link ServiceContent#setProvisioningService(ManagedObjectReference)
 * setProvisioningService(ManagedObjectReference)}</td>
 * </tr>
 * <tr>
 * <td>{@link ServiceContent#setSessionManager(ManagedObjectReference)
 * setSessionManager(ManagedObjectReference)}</td>
 * </tr>
 * <tr>
 * <td><b>Inherited methods from class {@link DynamicDataImpl
 * DynamicDataImpl}</b></td>
 * </tr>
 * <tr>
 * <td>{@link DynamicDataImpl#isSet() isSet()}</td>
 * </tr>
 * </table>
 * </p>
 * <p>
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr bgcolor="#ccccff" class="TableHeadingColor">
 * <td><b>Properties</b></td>
 * </tr>
 * <tr>
 * <td width="30%">Name</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td><code><b>sessionManager</b></code></td>
 * <td><code>{@link SessionManager ManagedObjectReference}</code></td>
 * </tr>
 * <tr>
 * <td><code><b>provisioningService</b></code></td>
 * <td><code>{@link com.vmware.vim.binding.idp.provision.ProvisioningService
 * ManagedObjectReference}</code></td>
 * </tr>
 * </table>
 * </p>
 * 
 */
@versionClass(version1.class)
@wsdlName("IdpServiceContent")
@data
@propertyOrder( {
   "sessionManager",
   "provisioningService"
})
public class ServiceContent extends DynamicDataImpl {
   
   private static final long serialVersionUID = 1L;
   
   /**
    * Reference to the SessionManager provided by the identity provider.
    * 
    */
   public ManagedObjectReference sessionManager;
   /**
    * Reference to the ProvisioningService provided by the identity provider.
    * 
    */
   public ManagedObjectReference provisioningService;
   
   /**
    * No-arg constructor.
    * 
    */
   public ServiceContent() {
      super();
   }
   
   // Either reference may be null. toString prints "null" for it.
   public ServiceContent(
      ManagedObjectReference sessionManager,
      ManagedObjectReference provisioningService) {
      super();
      this.sessionManager = sessionManager;
      this.provisioningService = provisioningService;
   }
   
   /**
    * Reference to the SessionManager provided by the identity provider.
    * 
    * 
    * <p>
    * <b>Property path:</b><br>
    * <code>sessionManager</code>
    * </p>
    */
   @managedObjectType("com.vmware.vim.binding.idp.SessionManager")
   @versionClass(version1.class)
   public ManagedObjectReference getSessionManager() {
      return this.sessionManager;
   }
   
   /**
    * Reference to the SessionManager provided by the identity provider.
    * 
    * 
    * <p>
    * <b>Property path:</b><br>
    * <code>sessionManager</code>
    * </p>
    */
   @managedObjectType("com.vmware.vim.binding.idp.SessionManager")
   @versionClass(version1.class)
   public void setSessionManager(
         ManagedObjectReference sessionManager) {
      this.sessionManager= sessionManager;
   }
   
   /**
    * Reference to the ProvisioningService provided by the identity provider.
    * 
    * 
    * <p>
    * <b>Property path:</b><br>
    * <code>provisioningService</code>
    * </p>
    */
   @managedObjectType("com.vmware.vim.binding.idp.provision.ProvisioningService")
   @versionClass(version1.class)
   public ManagedObjectReference getProvisioningService() {
      return this.provisioningService;
   }
   
   /**
    * Reference to the ProvisioningService provided by the identity provider.
    * 
    * 
    * <p>
    * <b>Property path:</b><br>
    * <code>provisioningService</code>
    * </p>
    */
   @managedObjectType("com.vmware.vim.binding.idp.provision.ProvisioningService")
   @versionClass(version1.class)
   public void setProvisioningService(
         ManagedObjectReference provisioningService) {
      this.provisioningService= provisioningService;
   }
   
   // Shows each reference only as its class name and hex hashCode, not its contents. For example
   // "sessionManager = null" when unset. The superclass's text follows "inherited from ".
   public String toString() {
   		// 80 is only the starting capacity. The builder grows as needed.
   		StringBuilder objString = new StringBuilder(80); 
   		objString.append("com.vmware.vim.binding.idp.ServiceContent");
   		objString.append(":\n"); 
   		objString.append("sessionManager = ");
   		if (this.sessionManager == null) { 
               objString.append("null");
            } else {
               objString.append(this.sessionManager.getClass().getName());
               objString.append("@");
               objString.append(Integer.toHexString(this.sessionManager.hashCode()));
   		}
        objString.append(",\n"); 
        objString.append("provisioningService = ");
        if (this.provisioningService == null) { 
                           objString.append("null");
                        } else {
                           objString.append(this.provisioningService.getClass().getName());
                           objString.append("@");
                           objString.append(Integer.toHexString(this.provisioningService.hashCode()));
                           }objString.append("\n"); 
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
	}
}
