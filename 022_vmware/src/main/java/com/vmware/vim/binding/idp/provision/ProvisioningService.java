/*
 * A managed object interface for provisioning identity providers, with three operations:
 * createIdp, listServices and deleteIdp. Each is declared twice under one WSDL name. One form
 * hands its result or fault to a Future, and the other blocks, returning the result or throwing
 * the listed faults. Every Future form requires the Idp.Administer privilege.
 */
package com.vmware.vim.binding.idp.provision;

import com.vmware.vim.binding.idp.fault.InvalidCredentials;
import com.vmware.vim.binding.idp.fault.NoPermission;
import com.vmware.vim.binding.idp.fault.NotAuthenticated;
import com.vmware.vim.binding.idp.provision.fault.DuplicateIdpNameFault;
import com.vmware.vim.binding.idp.provision.fault.IdpNotFoundFault;
import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.secret;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

@managed
@versionClass(version1.class)
@wsdlName("IdpProvisionProvisioningService")
public interface ProvisioningService extends ManagedObject {

   /**
    * The async form carries the result, an IdpService array, through the future instead of a
    * return value. adminPass is marked secret, and any of the four listed faults may be reported.
    */
   @versionClass(version1.class)
   @wsdlName("CreateIdp")
   @privilege("Idp.Administer")
   @list
   @faults({"IdpProvisionFaultDuplicateIdpNameFault", "IdpFaultNotAuthenticated",
      "IdpFaultNoPermission", "IdpFaultInvalidCredentials"})
   void createIdp(
      @name("idpName") @versionClass(version1.class) String idpName,
      @name("adminUser") @versionClass(version1.class) String adminUser,
      @name("adminPass") @versionClass(version1.class) @secret String adminPass,
      @list Future<IdpService[]> future);

   /**
    * The blocking twin of the method above. It returns the new IDP's services, or throws
    * DuplicateIdpNameFault when the name is already taken.
    */
   @wsdlName("CreateIdp")
   public IdpService[] createIdp(String idpName, String adminUser, String adminPass)
       throws DuplicateIdpNameFault, NotAuthenticated, NoPermission,
              InvalidCredentials;

   /**
    * Takes only the IDP name, with no admin credentials. It delivers that IDP's services through
    * the future.
    */
   @versionClass(version1.class)
   @wsdlName("ListServices")
   @privilege("Idp.Administer")
   @list
   @faults({"IdpProvisionFaultIdpNotFoundFault", "IdpFaultNotAuthenticated",
      "IdpFaultNoPermission", "IdpFaultInvalidCredentials"})
   void listServices(
      @name("idpName") @versionClass(version1.class) String idpName,
      @list Future<IdpService[]> future);

   /**
    * The blocking form throws IdpNotFoundFault for an unknown name, in place of the duplicate
    * fault that createIdp declares.
    */
   @wsdlName("ListServices")
   public IdpService[] listServices(String idpName) throws IdpNotFoundFault,
         NotAuthenticated, NoPermission, InvalidCredentials;

   /**
    * The future is Void because deletion has no result, only completion or a fault. Unlike the
    * other two operations, InvalidCredentials is not listed here.
    */
   @versionClass(version1.class)
   @wsdlName("DeleteIdp")
   @privilege("Idp.Administer")
   @faults({"IdpProvisionFaultIdpNotFoundFault", "IdpFaultNotAuthenticated",
         "IdpFaultNoPermission"})
   void deleteIdp(@name("idpName") @versionClass(version1.class) String idpName,
            Future<Void> future);

   /**
    * The blocking form of deleteIdp returns nothing and throws only these three faults.
    */
   @wsdlName("DeleteIdp")
   void deleteIdp(String idpName) throws IdpNotFoundFault,
            NotAuthenticated, NoPermission;
}
