package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.admin.fault.CertificateDeletionFault;
import com.vmware.vim.binding.sso.admin.fault.ExternalSTSCertChainInvalidTrustedPathFault;
import com.vmware.vim.binding.sso.admin.fault.ExternalSTSExtraneousCertsInCertChainFault;
import com.vmware.vim.binding.sso.admin.fault.NoSuchRelyingPartyFault;
import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.sso.fault.NoPermission;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.sso.version.version1_5;
import com.vmware.vim.binding.sso.version.version2;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.map;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.secret;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Service for SSO configuration management
 *
 */
@managed
@versionClass(version1.class)
@wsdlName(value = "SsoAdminConfigurationManagementService")
public interface ConfigurationManagementService extends
      ManagedObject {

   /**
    * A certificate chain.
    *
    * @param certificates
    *     The chain of certificates
    */
   @versionClass(version1.class)
   @wsdlName(value = "SsoAdminConfigurationManagementServiceCertificateChain")
   @data
   @propertyOrder({"certificates"})
   public static class CertificateChain extends DynamicDataImpl {
      // The version number is fixed, so serialized instances stay readable only while the fields
      // remain compatible.
      private static final long serialVersionUID = 1L;
      // Public and mutable, so it can be replaced or edited directly without going through the
      // setter. Order in the array is the chain order that callers supply.
      public String[] certificates;
      public CertificateChain() {}
      public CertificateChain(String[] certificates) {
         // The caller's array is kept by reference, not copied, so later writes to that array show
         // up in this chain.
         this.certificates = certificates;
      }

      // The getter and setter carry the same map and version annotations, so a change to one must
      // also be made to the other.
      @map
      @versionClass(version1.class)
      public String[] getCertificates() {
         return this.certificates;
      }

      @map
      @versionClass(version1.class)
      public void setCertificates(String[] certificates) {
         // The caller's array is stored by reference, so any code that still holds it can change
         // the chain.
         this.certificates = certificates;
      }

      public String toString() {
          // The capacity is only a starting size. The class name alone is longer than 40
          // characters, so the builder always grows here.
          final StringBuilder objString = new StringBuilder(40);
          objString.append("com.vmware.vim.binding.sso.admin.ConfigurationManagementService.CertificateChain");
          objString.append(":\n");
          objString.append("certificates = ");
          // Appending the array object prints its type and identity hash, such as
          // "[Ljava.lang.String;@1b6d3586", not the certificate text. A null array prints "null".
          objString.append(this.certificates);
          objString.append("\ninherited from ");
          objString.append(super.toString());
          return objString.toString();
      }
   }

   /**
    * Attribute configuration
    *
    * <p>
    * Contains information about the mapping between attribute values in the token and user attributes in the
    * identity store.
    * </p>
    *
    * @param tokenAttribute
    *     The name of the attribute in the token
    * @param storeAttribute
    *     The name of the attribute in the identity store
    */
   @versionClass(version2.class)
   @wsdlName(value = "SsoAdminConfigurationManagementServiceAttributeConfig")
   @data
   @propertyOrder({"tokenAttribute", "storeAttribute"})
   public static class AttributeConfig extends DynamicDataImpl {
      // The version number is fixed, so serialized instances stay readable only while the fields
      // remain compatible.
      private static final long serialVersionUID = 1L;
      public String tokenAttribute;
      public String storeAttribute;
      public AttributeConfig() {}
      // Arguments are stored as given, with no null or empty checks. Argument order matches the
      // propertyOrder annotation.
      public AttributeConfig(String tokenAttribute, String storeAttribute) {
         this.tokenAttribute = tokenAttribute;
         this.storeAttribute = storeAttribute;
      }

      // Tagged version2 like the class, so these properties exist only for peers that speak that
      // version.
      @versionClass(version2.class)
      public String getTokenAttribute() {
         return this.tokenAttribute;
      }

      @versionClass(version2.class)
      public void setTokenAttribute(String tokenAttribute) {
         this.tokenAttribute = tokenAttribute;
      }

      @versionClass(version2.class)
      public String getStoreAttribute() {
         return this.storeAttribute;
      }

      @versionClass(version2.class)
      public void setStoreAttribute(String storeAttribute) {
         this.storeAttribute = storeAttribute;
      }

      public String toString() {
          // The capacity is only a hint; the builder grows to fit longer attribute names.
          final StringBuilder objString = new StringBuilder(80);
          objString.append("com.vmware.vim.binding.sso.admin.ConfigurationManagementService.AttributeConfig");
          objString.append(":\n");
          objString.append("tokenAttribute = ");
          objString.append(this.tokenAttribute);
          objString.append(",\n");
          objString.append("storeAttribute = ");
          objString.append(this.storeAttribute);
          // The superclass text is appended after the two attribute names, so the fields declared
          // here always come first.
          objString.append("\ninherited from ");
          objString.append(super.toString());
          return objString.toString();
      }
   }

   /**
    * Get configuration information associated with certificate chains used to sign tokens
    * known to SSO service.
    *
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "GetKnownCertificateChains")
   @privilege(value = "System.Anonymous")
   @list
   @faults(value = { "SsoFaultInvalidCredentials" })
   public void getKnownCertificateChains(
         @list Future<CertificateChain[]> _result);

   /**
    * Get configuration information associated with certificate chains used to sign tokens
    * known to SSO service.
    *
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @wsdlName(value = "GetKnownCertificateChains")
   public CertificateChain[] getKnownCertificateChains()
         throws InvalidCredentials;

   /**
    * A list of trusted certificates for the server
    *
    *
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "GetTrustedCertificates")
   @privilege(value = "System.Anonymous")
   @map
   @Deprecated
   @faults(value = { "SsoFaultInvalidCredentials" })
   public void getTrustedCertificates(
         @map Future<String[]> _result);

   /**
    * A list of trusted certificates for the server
    *
    *
    *
    */
   @wsdlName(value = "GetTrustedCertificates")
   public String[] getTrustedCertificates()
         throws InvalidCredentials;

   /**
    * Retrieves all the certificates available for this STS server grouped
    * as certificate paths
    *
    *
    *
    */
   @versionClass(version1_5.class)
   @wsdlName(value = "GetIssuersCertificates")
   @privilege(value = "System.Anonymous")
   @map
   @faults(value = { "SsoFaultInvalidCredentials" })
   public void getIssuersCertificates(
         @map Future<String[]> _result);

   /**
    * Retrieves all the certificates available for this STS server grouped
    * as certificate paths
    *
    *
    *
    */
   @wsdlName(value = "GetIssuersCertificates")
   public String[] getIssuersCertificates()
         throws InvalidCredentials;

   /**
    * Import an external STS configuration into the set of trusted STS
    *
    * @param stsConfig
    *     STS configuration to import
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception ExternalSTSCertChainInvalidTrustedPathFault
    *     if external STS certificate does not chain to a trusted SSO STS
    * @exception ExternalSTSExtraneousCertsInCertChainFault
    *     if external STS certificate contains extraneous certificates
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version2.class)
   @wsdlName(value = "ImportTrustedSTSConfiguration")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials",
         "SsoAdminFaultExternalSTSCertChainInvalidTrustedPathFault",
         "SsoAdminFaultExternalSTSExtraneousCertsInCertChainFault" })
   public void importTrustedSTSConfiguration(
         @name(value = "stsConfig")@versionClass(version2.class) TrustedSTSConfig stsConfig,
         Future<Void> _result);

   /**
    * Import an external STS configuration into the set of trusted STS
    *
    * @param stsConfig
    *     STS configuration to import
    *
    */
   @wsdlName(value = "ImportTrustedSTSConfiguration")
   public void importTrustedSTSConfiguration(
         TrustedSTSConfig stsConfig)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials,
            ExternalSTSCertChainInvalidTrustedPathFault,
            ExternalSTSExtraneousCertsInCertChainFault;

   /**
    * Remove an external STS from the set of trusted STSs
    *
    * @param issuerName
    *     name of STS whose configuration is selected for being removed
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception ExternalSTSCertChainInvalidTrustedPathFault
    *     if external STS certificate does not chain to a trusted SSO STS
    * @exception ExternalSTSExtraneousCertsInCertChainFault
    *     if external STS certificate contains extraneous certificates
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version2.class)
   @wsdlName(value = "RemoveTrustedSTSConfiguration")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials",
         "SsoAdminFaultExternalSTSCertChainInvalidTrustedPathFault",
         "SsoAdminFaultExternalSTSExtraneousCertsInCertChainFault" })
   public void removeTrustedSTSConfiguration(
         @name(value = "issuerName")@versionClass(version2.class) String issuerName,
         Future<Void> _result);

   /**
    * Remove an external STS from the set of trusted STSs
    *
    * @param issuerName
    *     name of STS whose configuration is selected for being removed
    *
    */
   @wsdlName(value = "RemoveTrustedSTSConfiguration")
   public void removeTrustedSTSConfiguration(
         String issuerName)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials,
            ExternalSTSCertChainInvalidTrustedPathFault,
            ExternalSTSExtraneousCertsInCertChainFault;

   /**
    * Import an external IDP configuration
    *
    * @param externalIDPConfigDoc
    *     external IDP configuration to import in the form of a metadata document
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception ExternalSTSCertChainInvalidTrustedPathFault
    *     if external STS certificate does not chain to a trusted SSO STS
    * @exception ExternalSTSExtraneousCertsInCertChainFault
    *     if external STS certificate contains extraneous certificates
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version2.class)
   @wsdlName(value = "ImportExternalIDPConfiguration")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials",
         "SsoAdminFaultExternalSTSCertChainInvalidTrustedPathFault",
         "SsoAdminFaultExternalSTSExtraneousCertsInCertChainFault" })
   public void importExternalIDPConfiguration(
         @name(value = "externalIDPConfigDoc")@versionClass(version2.class) String externalIDPConfigDoc,
         Future<Void> _result);

   /**
    * Import an external IDP configuration
    *
    * @param externalIDPConfigDoc
    *     external IDP configuration to import in the form of a metadata document
    *
    */
   @wsdlName(value = "ImportExternalIDPConfiguration")
   public void importExternalIDPConfiguration(
         String externalIDPConfigDoc)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials,
            ExternalSTSCertChainInvalidTrustedPathFault,
            ExternalSTSExtraneousCertsInCertChainFault;

   /**
    * Return the certs that can be used to sign tokens for the external IDPs
    *
    *
    *
    */
   @versionClass(version2.class)
   @wsdlName(value = "GetExternalIdpTrustedCertificateChains")
   @privilege(value = "System.Anonymous")
   @list
   @faults(value = { "SsoFaultInvalidCredentials" })
   public void getExternalIdpTrustedCertificateChains(
         @list Future<CertificateChain[]> _result);

   /**
    * Return the certs that can be used to sign tokens for the external IDPs
    *
    *
    *
    */
   @wsdlName(value = "GetExternalIdpTrustedCertificateChains")
   public CertificateChain[] getExternalIdpTrustedCertificateChains()
         throws InvalidCredentials;

   /**
    * Return configuration information associated with certificate chains corresponding
    * to the external IDP identified by the entityId.
    *
    * @param entityId
    *     IDP entity ID for looking up trusted certificate chains.
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @versionClass(version2.class)
   @wsdlName(value = "GetExternalIdpTrustedCertificateChain")
   @privilege(value = "System.Anonymous")
   @faults(value = { "SsoFaultInvalidCredentials" })
   public void getExternalIdpTrustedCertificateChain(
         @name(value = "entityId")@versionClass(version2.class) String entityId,
         Future<CertificateChain> _result);

   /**
    * Return configuration information associated with certificate chains corresponding
    * to the external IDP identified by the entityId.
    *
    * @param entityId
    *     IDP entity ID for looking up trusted certificate chains.
    *
    *
    */
   @wsdlName(value = "GetExternalIdpTrustedCertificateChain")
   public CertificateChain getExternalIdpTrustedCertificateChain(
         String entityId)
         throws InvalidCredentials;

   /**
    * deletes a trusted certificate
    *
    * @param fingerprint
    *     the thumbprint of the certificate to be deleted.
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception CertificateDeletionFault
    *     if deletion fails
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @versionClass(version1_5.class)
   @wsdlName(value = "DeleteTrustedCertificate")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoAdminFaultCertificateDeletionFault",
         "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void deleteTrustedCertificate(
         @name(value = "fingerprint")@versionClass(version1_5.class) String fingerprint,
         Future<Boolean> _result);

   /**
    * deletes a trusted certificate
    *
    * @param fingerprint
    *     the thumbprint of the certificate to be deleted.
    *
    *
    */
   @wsdlName(value = "DeleteTrustedCertificate")
   public boolean deleteTrustedCertificate(
         String fingerprint)
         throws CertificateDeletionFault,
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Assigns a new signing key and certificate chain as the STS configuration to be used
    * when processing new and renew requests.
    *
    * @param signingKey
    *     PEM encoding of the private key the server will use to sign new tokens
    * @param signingCertificateChain
    *     PEM encodings of the certificates used to validate the new token(s)
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "SetNewSignerIdentity")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void setNewSignerIdentity(
         @name(value = "signingKey")@versionClass(version1.class) @secret String signingKey,
         @name(value = "signingCertificateChain")@versionClass(version1.class) CertificateChain signingCertificateChain,
         Future<Void> _result);

   /**
    * Assigns a new signing key and certificate chain as the STS configuration to be used
    * when processing new and renew requests.
    *
    * @param signingKey
    *     PEM encoding of the private key the server will use to sign new tokens
    * @param signingCertificateChain
    *     PEM encodings of the certificates used to validate the new token(s)
    *
    */
   @wsdlName(value = "SetNewSignerIdentity")
   public void setNewSignerIdentity(
         String signingKey,
         CertificateChain signingCertificateChain)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Install the issued STS signing certificates
    *
    * @param adminUser
    *     the administrator principal
    * @param adminPass
    *     the administrator password
    * @param signingKey
    *     PEM encoding of the private key for the certificate chain below
    * @param signingCertificateChain
    *     PEM encoding of the certificate chain for validation of the new token
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "SetSignerIdentity")
   @privilege(value = "dynamic")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void setSignerIdentity(
         @name(value = "adminUser")@versionClass(version1.class) PrincipalId adminUser,
         @name(value = "adminPass")@versionClass(version1.class) @secret String adminPass,
         @name(value = "signingKey")@versionClass(version1.class) @secret String signingKey,
         @name(value = "signingCertificateChain")@versionClass(version1.class) CertificateChain signingCertificateChain,
         Future<Void> _result);

   /**
    * Install the issued STS signing certificates
    *
    * @param adminUser
    *     the administrator principal
    * @param adminPass
    *     the administrator password
    * @param signingKey
    *     PEM encoding of the private key for the certificate chain below
    * @param signingCertificateChain
    *     PEM encoding of the certificate chain for validation of the new token
    *
    */
   @wsdlName(value = "SetSignerIdentity")
   public void setSignerIdentity(
         PrincipalId adminUser,
         String adminPass,
         String signingKey,
         CertificateChain signingCertificateChain)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Get tolerance setting related to environment time synchronization (NTP)
    *
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "GetClockTolerance")
   @privilege(value = "System.Anonymous")
   @faults(value = { "SsoFaultInvalidCredentials" })
   public void getClockTolerance(
         Future<Long> _result);

   /**
    * Get tolerance setting related to environment time synchronization (NTP)
    *
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @wsdlName(value = "GetClockTolerance")
   public long getClockTolerance()
         throws InvalidCredentials;

   /**
    * Set tolerance setting related to environment time synchronization (NTP)
    *
    * @param milliseconds
    *     the desired tolerance in milliseconds
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "SetClockTolerance")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void setClockTolerance(
         @name(value = "milliseconds")@versionClass(version1.class) long milliseconds,
         Future<Void> _result);

   /**
    * Set tolerance setting related to environment time synchronization (NTP)
    *
    * @param milliseconds
    *     the desired tolerance in milliseconds
    *
    */
   @wsdlName(value = "SetClockTolerance")
   public void setClockTolerance(
         long milliseconds)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Get the desired level of delegation
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "GetDelegationCount")
   @privilege(value = "System.Read")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void getDelegationCount(
         Future<Integer> _result);

   /**
    * Get the desired level of delegation
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @wsdlName(value = "GetDelegationCount")
   public int getDelegationCount()
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Configure the desired level of delegation
    *
    * @param delegationCount
    *     desired level of delegation
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "SetDelegationCount")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultInvalidCredentials" })
   public void setDelegationCount(
         @name(value = "delegationCount")@versionClass(version1.class) int delegationCount,
         Future<Void> _result);

   /**
    * Configure the desired level of delegation
    *
    * @param delegationCount
    *     desired level of delegation
    *
    */
   @wsdlName(value = "SetDelegationCount")
   public void setDelegationCount(
         int delegationCount)
         throws NotAuthenticated,
            InvalidCredentials;

   /**
    * Get the default number of times a token can be renewed
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "GetRenewCount")
   @privilege(value = "System.Read")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void getRenewCount(
         Future<Integer> _result);

   /**
    * Get the default number of times a token can be renewed
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @wsdlName(value = "GetRenewCount")
   public int getRenewCount()
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Configure the default number of times a token can be renewed
    *
    * @param renewCount
    *     desired number of times
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "SetRenewCount")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void setRenewCount(
         @name(value = "renewCount")@versionClass(version1.class) int renewCount,
         Future<Void> _result);

   /**
    * Configure the default number of times a token can be renewed
    *
    * @param renewCount
    *     desired number of times
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @wsdlName(value = "SetRenewCount")
   public void setRenewCount(
         int renewCount)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Get the maximum allowed lifetime for bearer tokens
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "GetMaximumBearerTokenLifetime")
   @privilege(value = "System.Read")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void getMaximumBearerTokenLifetime(
         Future<Long> _result);

   /**
    * Get the maximum allowed lifetime for bearer tokens
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @wsdlName(value = "GetMaximumBearerTokenLifetime")
   public long getMaximumBearerTokenLifetime()
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Configure the max lifetime for bearer tokens
    *
    * @param maxLifetime
    *     desired max lifetime for bearer tokens
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "SetMaximumBearerTokenLifetime")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void setMaximumBearerTokenLifetime(
         @name(value = "maxLifetime")@versionClass(version1.class) long maxLifetime,
         Future<Void> _result);

   /**
    * Configure the max lifetime for bearer tokens
    *
    * @param maxLifetime
    *     desired max lifetime for bearer tokens
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @wsdlName(value = "SetMaximumBearerTokenLifetime")
   public void setMaximumBearerTokenLifetime(
         long maxLifetime)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Get the maximum allowed lifetime for HoK tokens
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "GetMaximumHoKTokenLifetime")
   @privilege(value = "System.Read")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void getMaximumHoKTokenLifetime(
         Future<Long> _result);

   /**
    * Get the maximum allowed lifetime for HoK tokens
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @wsdlName(value = "GetMaximumHoKTokenLifetime")
   public long getMaximumHoKTokenLifetime()
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Configure the desired maximum lifetimes for HoK tokens
    *
    * @param maxLifetime
    *     max lifetime for HoK tokens
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "SetMaximumHoKTokenLifetime")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void setMaximumHoKTokenLifetime(
         @name(value = "maxLifetime")@versionClass(version1.class) long maxLifetime,
         Future<Void> _result);

   /**
    * Configure the desired maximum lifetimes for HoK tokens
    *
    * @param maxLifetime
    *     max lifetime for HoK tokens
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @wsdlName(value = "SetMaximumHoKTokenLifetime")
   public void setMaximumHoKTokenLifetime(
         long maxLifetime)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Return the password expiration configuration
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "GetPasswordExpirationConfiguration")
   @privilege(value = "System.Read")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void getPasswordExpirationConfiguration(
         Future<PasswordExpirationConfig> _result);

   /**
    * Return the password expiration configuration
    *
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    *
    */
   @wsdlName(value = "GetPasswordExpirationConfiguration")
   public PasswordExpirationConfig getPasswordExpirationConfiguration()
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Update the password expiration configuration
    *
    * @param config
    *     new password expiration configuration
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version1.class)
   @wsdlName(value = "UpdatePasswordExpirationConfiguration")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void updatePasswordExpirationConfiguration(
         @name(value = "config")@versionClass(version1.class) PasswordExpirationConfig config,
         Future<Void> _result);

   /**
    * Update the password expiration configuration
    *
    * @param config
    *     new password expiration configuration
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @wsdlName(value = "UpdatePasswordExpirationConfiguration")
   public void updatePasswordExpirationConfiguration(
         PasswordExpirationConfig config)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Adds the input SAML metadata document for a relying party
    *
    * @param samlConfigDoc
    *     the document containing SAML metadata
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version2.class)
   @wsdlName(value = "ImportSAMLMetadata")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void importSAMLMetadata(
         @name(value = "samlConfigDoc")@versionClass(version2.class) String samlConfigDoc,
         Future<Void> _result);

   /**
    * Adds the input SAML metadata document for a relying party
    *
    * @param samlConfigDoc
    *     the document containing SAML metadata
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @wsdlName(value = "ImportSAMLMetadata")
   public void importSAMLMetadata(
         String samlConfigDoc)
         throws NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Deletes an entry for a relying party
    *
    * @param rpName
    *     the name of the relying party
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception NoSuchRelyingPartyFault
    *     if there is no relying party named rpName
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @versionClass(version2.class)
   @wsdlName(value = "DeleteRelyingParty")
   @privilege(value = "Sso.AdminServer.Administer")
   @faults(value = { "SsoAdminFaultNoSuchRelyingPartyFault",
         "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials" })
   public void deleteRelyingParty(
         @name(value = "rpName")@versionClass(version2.class) String rpName,
         Future<Void> _result);

   /**
    * Deletes an entry for a relying party
    *
    * @param rpName
    *     the name of the relying party
    * @exception NoPermission
    *     if privilege check fails
    * @exception NotAuthenticated
    *     if current client is not authenticated
    * @exception NoSuchRelyingPartyFault
    *     if there is no relying party named rpName
    * @exception InvalidCredentials
    *     if current client is not authenticated
    *
    */
   @wsdlName(value = "DeleteRelyingParty")
   public void deleteRelyingParty(
         String rpName)
         throws NoSuchRelyingPartyFault,
            NotAuthenticated,
            NoPermission,
            InvalidCredentials;

   /**
    * Get the issuer name configured for this STS server
    *
    *
    *
    */
   @versionClass(version1_5.class)
   @wsdlName(value = "GetIssuerName")
   @privilege(value = "System.Anonymous")
   public void getIssuerName(
         Future<String> _result);

   /**
    * Get the issuer name configured for this STS server
    *
    *
    *
    */
   @wsdlName(value = "GetIssuerName")
   public String getIssuerName();

}
