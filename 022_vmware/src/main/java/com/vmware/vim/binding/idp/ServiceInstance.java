package com.vmware.vim.binding.idp;

import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Entry point for an identity provider.
 * <p>
 * Instances of this managed object type enable access to other core managed
 * objects.
 * </p>
 * <p>
 * 
 * <p>
 * <b>New methods:</b><br>
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr bgcolor="#ccccff" class="TableHeadingColor">
 * <td><b>Method Summary</b></td>
 * </tr>
 * <tr>
 * <td>
 * {@link ServiceInstance#retrieveServiceContent(Future) retrieveServiceContent(Future&lt;ServiceContent&gt;)}
 * </td>
 * </tr>
 * <tr>
 * <td>{@link ServiceInstance#retrieveServiceContent() retrieveServiceContent()}
 * </td>
 * </tr>
 * <tr>
 * <td><b>Inherited methods from interface
 * {@link ManagedObject ManagedObject}</b></td>
 * </tr>
 * <tr>
 * <td>{@link ManagedObject#getRef() getRef()}</td>
 * </tr>
 * </table>
 * </p>
 * 
 */
@managed
@versionClass(version1.class)
@wsdlName("IdpServiceInstance")
public interface ServiceInstance extends ManagedObject {
   // Delegated methods
   
   /**
    * <p>
    * Retrieves the service content.
    * <p>
    * 
    * 
    * @param _returnval receives the ServiceContent
    * 
    * 
    */
   @versionClass(version1.class)
   @wsdlName("RetrieveServiceContent") @privilege("System.Anonymous")
   void retrieveServiceContent(Future<ServiceContent> _returnval);
   /**
    * <p>
    * Retrieves the service content.
    * <p>
    * 
    * <p>
    * Defaults for input properties:<br>
    * <code>_this</code> is the MoRef for this method
    * </p>
    * 
    * @return ServiceContent
    * 
    * 
    */
   @wsdlName("RetrieveServiceContent")
   public ServiceContent retrieveServiceContent();
}
