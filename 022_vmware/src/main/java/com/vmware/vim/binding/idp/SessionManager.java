package com.vmware.vim.binding.idp;

import com.vmware.vim.binding.idp.fault.InvalidCredentials;
import com.vmware.vim.binding.idp.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Session manager for an identity provider.
 * <p>
 * Handles login and logout operations.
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
 * <td>{@link SessionManager#login(Future) login(Future&lt;void&gt;)}</td>
 * </tr>
 * <tr>
 * <td>{@link SessionManager#login() login()}</td>
 * </tr>
 * <tr>
 * <td>{@link SessionManager#logout(Future) logout(Future&lt;void&gt;)}</td>
 * </tr>
 * <tr>
 * <td>{@link SessionManager#logout() logout()}</td>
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
@wsdlName("IdpSessionManager")
public interface SessionManager extends ManagedObject {
   // Delegated methods
   
   /**
    * <p>
    * Logs in.
    * <p>
    * 
    * 
    * @throws InvalidCredentials
    * 
    */
   @versionClass(version1.class)
   @wsdlName("Login") @privilege("System.Anonymous") @faults("IdpFaultInvalidCredentials")
   void login(Future<Void> _returnval);
   /**
    * <p>
    * Logs in.
    * <p>
    * 
    * <p>
    * Defaults for input properties:<br>
    * <code>_this</code> is the MoRef for this method
    * </p>
    * 
    * @throws InvalidCredentials
    * 
    */
   @wsdlName("Login")
   public void login() throws InvalidCredentials;
   
   /**
    * <p>
    * Logs out.
    * <p>
    * 
    * 
    * @throws InvalidRequest
    * 
    * 
    */
   @versionClass(version1.class)
   @wsdlName("Logout") @privilege("System.Anonymous") @faults("InvalidRequest")
   void logout(Future<Void> _returnval);
   /**
    * <p>
    * Logs out.
    * <p>
    * 
    * <p>
    * Defaults for input properties:<br>
    * <code>_this</code> is the MoRef for this method
    * </p>
    * 
    * @throws InvalidRequest
    * 
    * 
    */
   @wsdlName("Logout")
   public void logout() throws InvalidRequest;
}
