/*
 * Bundles one AboutInfo value with thirteen ManagedObjectReference fields into a single data
 * object built on DynamicDataImpl. The fields are public, and every getter and setter only reads
 * or writes one of them. The @managedObjectType string on each accessor is therefore the only
 * place that records which service type a reference should point to. An instance is filled either
 * by the fourteen-argument constructor, whose parameter order matches @propertyOrder, or by the
 * no-argument constructor followed by setters or direct field writes. toString prints a one-line
 * summary of each field in that same order, then the superclass text.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.AboutInfo;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.sso.version.version1_5;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.managedObjectType;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Predefined root managed objects exposed by the vCenter Single Sign On Admin
 * Server.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminServiceContent")
@data
@propertyOrder({
   "aboutInfo",
   "sessionManager",
   "configurationManagementService",
   "smtpManagementService",
   "principalDiscoveryService",
   "principalManagementService",
   "roleManagementService",
   "passwordPolicyService",
   "lockoutPolicyService",
   "domainManagementService",
   "identitySourceManagementService",
   "systemManagementService",
   "deploymentInformationService",
   "replicationService",
})
public class ServiceContent extends DynamicDataImpl {

   /**
    * Java serialVersionUID for serialization-compatibility
    */
   private static final long serialVersionUID = 1L;

   /** Build and version information about ssoAdminServer.
    */
   public AboutInfo aboutInfo;

   /** Manages the login process.
    */
   public ManagedObjectReference sessionManager;

   /**
    * Register certificate / keystore for an PSC client.
    */
   public ManagedObjectReference configurationManagementService;

   // These six fields, like the two above them, are plain ManagedObjectReference values with
   // nothing in the field type to tell them apart. Only the @managedObjectType string on the
   // matching getter and setter says which service each should hold, so assigning a reference to
   // the wrong field compiles and runs without complaint.
   public ManagedObjectReference smtpManagementService;
   public ManagedObjectReference principalDiscoveryService;
   public ManagedObjectReference principalManagementService;
   public ManagedObjectReference roleManagementService;
   public ManagedObjectReference passwordPolicyService;
   public ManagedObjectReference lockoutPolicyService;

   // Its accessors are tagged version1, like every reference declared before it, and unlike the
   // two fields that follow.
   public ManagedObjectReference domainManagementService;

   // Its accessors, together with those of systemManagementService, are the only ones in this
   // class marked @optional and tagged version1_5 instead of version1. Code reading this object
   // should therefore not assume it is set.
   public ManagedObjectReference identitySourceManagementService;

   /** System management service */
   public ManagedObjectReference systemManagementService;
   // It comes after systemManagementService in @propertyOrder, but its accessors carry version1
   // rather than version1_5. Position in the list does not follow the version tag.
   public ManagedObjectReference deploymentInformationService;
   // It is last in @propertyOrder, in the constructor's parameters and in toString's output. A new
   // field would need to be added in the same place in all three to keep them aligned.
   public ManagedObjectReference replicationService;

   // Leaves every field at its default, so all fourteen references start as null until a setter or
   // a direct field write fills them.
   public ServiceContent() {
   }

   // The parameters follow @propertyOrder exactly. Thirteen of the fourteen share the type
   // ManagedObjectReference, so passing two of them in swapped positions still compiles and
   // silently stores each reference under the wrong service.
   public ServiceContent(
      AboutInfo aboutInfo,
      ManagedObjectReference sessionManager,
      ManagedObjectReference configurationManagementService,
      ManagedObjectReference smtpManagementService,
      ManagedObjectReference principalDiscoveryService,
      ManagedObjectReference principalManagementService,
      ManagedObjectReference roleManagementService,
      ManagedObjectReference passwordPolicyService,
      ManagedObjectReference lockoutPolicyService,
      ManagedObjectReference domainManagementService,
      ManagedObjectReference identitySourceManagementService,
      ManagedObjectReference systemManagementService,
      ManagedObjectReference deploymentInformationService,
      ManagedObjectReference replicationService) {
      // Each argument is stored as the same object reference the caller passed, with no null
      // check, so any null argument leaves that field null.
      this.aboutInfo = aboutInfo;
      this.sessionManager = sessionManager;
      this.configurationManagementService = configurationManagementService;
      this.smtpManagementService = smtpManagementService;
      this.principalDiscoveryService = principalDiscoveryService;
      this.principalManagementService = principalManagementService;
      this.roleManagementService = roleManagementService;
      this.passwordPolicyService = passwordPolicyService;
      this.lockoutPolicyService = lockoutPolicyService;
      this.domainManagementService = domainManagementService;
      this.identitySourceManagementService = identitySourceManagementService;
      this.systemManagementService = systemManagementService;
      this.deploymentInformationService = deploymentInformationService;
      this.replicationService = replicationService;
   }

   /**
    * Build and version information about ssoAdminServer.
    *
    * @return Structure containing the build, type, and version information about
    * ssoAdminServer.
    */
   @versionClass(version1.class)
   public AboutInfo getAboutInfo() { return this.aboutInfo; }

   /**
    * Build and version information about ssoAdminServer.
    *
    * @param aboutInfo Structure containing the build, type, and version
    * information about ssoAdminServer.
    * @see #getAboutInfo()
    */
   @versionClass(version1.class)
   public void setAboutInfo(AboutInfo aboutInfo) { this.aboutInfo = aboutInfo; }

   /**
    * Manages the login process.
    *
    * @return Managed object that exposes methods to authenticate and authorize
    * access to ssoAdminServer.
    */
   @managedObjectType("com.vmware.vim.binding.sso.SessionManager")
   @versionClass(version1.class)
   public ManagedObjectReference getSessionManager() { return this.sessionManager; }

   /**
    * Manages the login process.
    *
    * @param sessionManager Managed object that exposes methods to authenticate and
    * authorize access to ssoAdminServer.
    * @see #getSessionManager()
    */
   @managedObjectType("com.vmware.vim.binding.sso.SessionManager")
   @versionClass(version1.class)
   public void setSessionManager(ManagedObjectReference sessionManager) { this.sessionManager = sessionManager; }

   /**
    * Register certificate / keystore for an PSC client.
    *
    * @return Singly instantiated unique managed object that exposes methods to
    * register certificate / keystore for an PSC client.
    */
   @managedObjectType("com.vmware.vim.binding.sso.admin.ConfigurationManagementService")
   @versionClass(version1.class)
   public ManagedObjectReference getConfigurationManagementService() { return this.configurationManagementService; }

   /**
    * Register certificate / keystore for an PSC client.
    *
    * @param configurationManagementService Singly instantiated unique managed
    * object that exposes methods to register certificate / keystore for an PSC
    * client.
    * @see #getConfigurationManagementService()
    */
   @managedObjectType("com.vmware.vim.binding.sso.admin.ConfigurationManagementService")
   @versionClass(version1.class)
   public void setConfigurationManagementService(ManagedObjectReference configurationManagementService) { this.configurationManagementService = configurationManagementService; }

   // From here through domainManagementService, each getter and setter pair only returns or
   // assigns its field. The annotation string is the only thing that distinguishes one pair from
   // the next.
   @managedObjectType("com.vmware.vim.binding.sso.admin.SmtpManagementService")
   @versionClass(version1.class)
   public ManagedObjectReference getSmtpManagementService() { return this.smtpManagementService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.SmtpManagementService")
   @versionClass(version1.class)
   public void setSmtpManagementService(ManagedObjectReference smtpManagementService) { this.smtpManagementService = smtpManagementService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService")
   @versionClass(version1.class)
   public ManagedObjectReference getPrincipalDiscoveryService() { return this.principalDiscoveryService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService")
   @versionClass(version1.class)
   public void setPrincipalDiscoveryService(ManagedObjectReference principalDiscoveryService) { this.principalDiscoveryService = principalDiscoveryService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.PrincipalManagementService")
   @versionClass(version1.class)
   public ManagedObjectReference getPrincipalManagementService() { return this.principalManagementService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.PrincipalManagementService")
   @versionClass(version1.class)
   public void setPrincipalManagementService(ManagedObjectReference principalManagementService) { this.principalManagementService = principalManagementService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.RoleManagementService")
   @versionClass(version1.class)
   public ManagedObjectReference getRoleManagementService() { return this.roleManagementService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.RoleManagementService")
   @versionClass(version1.class)
   public void setRoleManagementService(ManagedObjectReference roleManagementService) { this.roleManagementService = roleManagementService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.PasswordPolicyService")
   @versionClass(version1.class)
   public ManagedObjectReference getPasswordPolicyService() { return this.passwordPolicyService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.PasswordPolicyService")
   @versionClass(version1.class)
   public void setPasswordPolicyService(ManagedObjectReference passwordPolicyService) { this.passwordPolicyService = passwordPolicyService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.LockoutPolicyService")
   @versionClass(version1.class)
   public ManagedObjectReference getLockoutPolicyService() { return this.lockoutPolicyService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.LockoutPolicyService")
   @versionClass(version1.class)
   public void setLockoutPolicyService(ManagedObjectReference lockoutPolicyService) { this.lockoutPolicyService = lockoutPolicyService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.DomainManagementService")
   @versionClass(version1.class)
   public ManagedObjectReference getDomainManagementService() { return this.domainManagementService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.DomainManagementService")
   @versionClass(version1.class)
   public void setDomainManagementService(ManagedObjectReference domainManagementService) { this.domainManagementService = domainManagementService; }

   /**
    * @return Reference to IdentitySourceManagementService, which manages identity
    * sources in SSO.
    */
   @managedObjectType("com.vmware.vim.binding.sso.admin.IdentitySourceManagementService")
   @optional
   @versionClass(version1_5.class)
   public ManagedObjectReference getIdentitySourceManagementService() { return this.identitySourceManagementService; }

   /**
    * @param identitySourceManagementService Reference to
    * IdentitySourceManagementService, which manages identity sources in SSO.
    * @see #getIdentitySourceManagementService()
    */
   @managedObjectType("com.vmware.vim.binding.sso.admin.IdentitySourceManagementService")
   @optional
   @versionClass(version1_5.class)
   public void setIdentitySourceManagementService(ManagedObjectReference identitySourceManagementService) { this.identitySourceManagementService = identitySourceManagementService; }

   /**
    * @return System management service
    */
   @managedObjectType("com.vmware.vim.binding.sso.admin.SystemManagementService")
   @optional
   @versionClass(version1_5.class)
   public ManagedObjectReference getSystemManagementService() { return this.systemManagementService; }

   /**
    * @param systemManagementService System management service
    * @see #getSystemManagementService()
    */
   @managedObjectType("com.vmware.vim.binding.sso.admin.SystemManagementService")
   @optional
   @versionClass(version1_5.class)
   public void setSystemManagementService(ManagedObjectReference systemManagementService) { this.systemManagementService = systemManagementService; }

   // These accessors carry version1 and no @optional, even though they follow the two version1_5
   // pairs. So only the identity-source and system-management pairs differ in tagging.
   @managedObjectType("com.vmware.vim.binding.sso.admin.DeploymentInformationService")
   @versionClass(version1.class)
   public ManagedObjectReference getDeploymentInformationService() { return this.deploymentInformationService; }

   // Writes the field directly. Because the field is public, this has the same effect as assigning
   // deploymentInformationService from outside.
   @managedObjectType("com.vmware.vim.binding.sso.admin.DeploymentInformationService")
   @versionClass(version1.class)
   public void setDeploymentInformationService(ManagedObjectReference deploymentInformationService) { this.deploymentInformationService = deploymentInformationService; }

   // This pair, with the deployment-information pair, appears after the version1_5 accessors yet
   // keeps the version1 tag.
   @managedObjectType("com.vmware.vim.binding.sso.admin.ReplicationService")
   @versionClass(version1.class)
   public ManagedObjectReference getReplicationService() { return this.replicationService; }

   @managedObjectType("com.vmware.vim.binding.sso.admin.ReplicationService")
   @versionClass(version1.class)
   public void setReplicationService(ManagedObjectReference replicationService) { this.replicationService = replicationService; }

   // Builds a summary rather than a full dump: each reference field shows only its runtime class
   // name and hash code, never the contents of the referenced object.
   @Override
   public String toString() {
      // 560 is only the starting capacity. The builder grows on its own if the text runs longer,
      // so adding fields cannot overflow it.
      StringBuilder objString = new StringBuilder(560);
      // The class name is a fixed literal, so a subclass that does not override toString would
      // still print this name on its first line.
      objString.append("com.vmware.vim.binding.sso.admin.ServiceContent");
      objString.append(":\n");
      objString.append("aboutInfo = ");
      // The null check must come first, because calling getClass() or hashCode() on a null field
      // would throw NullPointerException and abort the whole toString.
      if (null == this.aboutInfo) {
         objString.append("null");
      } else {
         // The summary is the runtime class name, then "@", then the hash code in hex. For
         // example, a reference whose hashCode() returns 255 prints its class name followed by
         // "@ff".
         objString.append(this.aboutInfo.getClass().getName()).append("@")
            .append(Integer.toHexString(this.aboutInfo.hashCode()));
      }
      // Entries are separated by a comma and newline. The last entry, replicationService, is
      // followed by the inherited-text line instead.
      objString.append(",\n");
      objString.append("sessionManager = ");
      if (null == this.sessionManager) {
         objString.append("null");
      } else {
         objString.append(this.sessionManager.getClass().getName()).append("@")
            .append(Integer.toHexString(this.sessionManager.hashCode()));
      }
      objString.append(",\n");
      // Repeats the null check and class-name-plus-hex pattern used for the two fields above. Each
      // later reference field follows the same steps, in @propertyOrder order.
      objString.append("configurationManagementService = ");
      if (null == this.configurationManagementService) {
         objString.append("null");
      } else {
         objString.append(this.configurationManagementService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.configurationManagementService.hashCode()));
      }
      objString.append(",\n");
      objString.append("smtpManagementService = ");
      if (null == this.smtpManagementService) {
         objString.append("null");
      } else {
         objString.append(this.smtpManagementService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.smtpManagementService.hashCode()));
      }
      objString.append(",\n");
      objString.append("principalDiscoveryService = ");
      if (null == this.principalDiscoveryService) {
         objString.append("null");
      } else {
         objString.append(this.principalDiscoveryService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.principalDiscoveryService.hashCode()));
      }
      objString.append(",\n");
      objString.append("principalManagementService = ");
      if (null == this.principalManagementService) {
         objString.append("null");
      } else {
         objString.append(this.principalManagementService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.principalManagementService.hashCode()));
      }
      objString.append(",\n");
      objString.append("roleManagementService = ");
      if (null == this.roleManagementService) {
         objString.append("null");
      } else {
         objString.append(this.roleManagementService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.roleManagementService.hashCode()));
      }
      objString.append(",\n");
      objString.append("passwordPolicyService = ");
      if (null == this.passwordPolicyService) {
         objString.append("null");
      } else {
         objString.append(this.passwordPolicyService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.passwordPolicyService.hashCode()));
      }
      objString.append(",\n");
      objString.append("lockoutPolicyService = ");
      if (null == this.lockoutPolicyService) {
         objString.append("null");
      } else {
         objString.append(this.lockoutPolicyService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.lockoutPolicyService.hashCode()));
      }
      objString.append(",\n");
      objString.append("domainManagementService = ");
      if (null == this.domainManagementService) {
         objString.append("null");
      } else {
         objString.append(this.domainManagementService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.domainManagementService.hashCode()));
      }
      objString.append(",\n");
      // Since this reference is optional, printing "null" here is an expected outcome rather than
      // a sign that construction failed.
      objString.append("identitySourceManagementService = ");
      if (null == this.identitySourceManagementService) {
         objString.append("null");
      } else {
         objString.append(this.identitySourceManagementService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.identitySourceManagementService.hashCode()));
      }
      objString.append(",\n");
      objString.append("systemManagementService = ");
      if (null == this.systemManagementService) {
         objString.append("null");
      } else {
         objString.append(this.systemManagementService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.systemManagementService.hashCode()));
      }
      objString.append(",\n");
      objString.append("deploymentInformationService = ");
      if (null == this.deploymentInformationService) {
         objString.append("null");
      } else {
         objString.append(this.deploymentInformationService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.deploymentInformationService.hashCode()));
      }
      objString.append(",\n");
      objString.append("replicationService = ");
      if (null == this.replicationService) {
         objString.append("null");
      } else {
         objString.append(this.replicationService.getClass().getName()).append("@")
            .append(Integer.toHexString(this.replicationService.hashCode()));
      }
      // Appends the superclass's own toString after a newline, so properties held by
      // DynamicDataImpl show up below the fields listed here.
      objString.append("\ninherited from ").append(super.toString());
      
      // Returns a new String. The builder is local, so each call starts from an empty builder.
      return objString.toString();
   }
}
