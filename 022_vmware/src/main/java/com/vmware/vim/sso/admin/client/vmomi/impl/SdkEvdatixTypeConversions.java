/*
 * Converts between the VMOMI binding objects in com.vmware.vim.binding.sso and the SDK admin
 * types, in both directions. It relies on VmodlTypeConversions for principals, aliases, groups,
 * person users and single certificates. Composite types are built by delegating field by field to
 * other overloads of fromEvdatix, so an ExternalDomain descends into its details, then its schema,
 * object mappings and attribute mappings. Each array-to-set converter starts from a new HashSet
 * and adds one converted element per entry, so equal elements collapse. One X.509
 * CertificateFactory, created in the static initializer, is shared by every CertPath conversion.
 */
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.admin.ConfigurationManagementService;
import com.vmware.vim.binding.sso.admin.DomainManagementService;
import com.vmware.vim.binding.sso.admin.ExternalDomainAttributeMapping;
import com.vmware.vim.binding.sso.admin.ExternalDomainObjectMapping;
import com.vmware.vim.binding.sso.admin.IdentitySourceManagementService;
import com.vmware.vim.binding.sso.admin.MailContent;
import com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.Domains;
import com.vmware.vim.sso.admin.ExternalDomain;
import com.vmware.vim.sso.admin.ExternalDomainDetails;
import com.vmware.vim.sso.admin.ExternalDomainSchemaDetails;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.IdentitySourceManagement;
import com.vmware.vim.sso.admin.PersonDetails;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.SolutionUser;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.client.util.codec.Base64;

import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static converters between the VMOMI binding types and the admin SDK types. Most accept null and
 * return null or an empty set; toEvdatix(Set), toEvdatix(PrivateKey) and toEvdatix(MailContent) expect
 * non-null input.
 */
class SdkEvdatixTypeConversions {

   private static final String FACTORY_TYPE = "X.509";
   /**
    * Created once in the static block below and shared by every call to
    * fromEvdatix(CertificateChain) to build CertPaths.
    */
   private static final CertificateFactory _x509CertificateFactory;

   static {
      try {
         // If no X.509 factory is available, the IllegalStateException escapes the static
         // initializer. Loading the class then fails with ExceptionInInitializerError, and no
         // converter here can be used.
         _x509CertificateFactory = CertificateFactory.getInstance(FACTORY_TYPE);
      } catch (CertificateException e) {
         throw new IllegalStateException(e);
      }
   }

   public static SolutionUser fromEvdatix(
         com.vmware.vim.binding.sso.admin.SolutionUser data) {

      // getExternal() yields a Boolean that may be null, and null is read as false: null gives
      // false, TRUE gives true.
      return (data != null) ? new SolutionUser(
            VmodlTypeConversions.fromEvdatix(data.getId()),
            VmodlTypeConversions.fromEvdatix(data.getAlias()),
            fromEvdatix(data.getDetails()),
            data.isDisabled(),
            (data.getExternal() != null) ? data.getExternal().booleanValue()
                  : false) : null;
   }

   public static Set<SolutionUser> fromEvdatix(
         com.vmware.vim.binding.sso.admin.SolutionUser[] data) {

      final Set<SolutionUser> result = new HashSet<SolutionUser>();
      if (data != null) {
         for (com.vmware.vim.binding.sso.admin.SolutionUser user : data) {
            // A null array entry converts to null, so the set can hold one null element; equal
            // users collapse into one.
            result.add(fromEvdatix(user));
         }
      }
      return result;
   }

   public static PersonUser fromEvdatix(
         com.vmware.vim.binding.sso.admin.PersonUser data) {

      return (data != null) ? new PersonUser(
            VmodlTypeConversions.fromEvdatix(data.getId()),
            VmodlTypeConversions.fromEvdatix(data.getAlias()),
            fromEvdatix(data.getDetails()),
            data.isDisabled(), data.isLocked()) : null;
   }

   public static Set<PersonUser> fromEvdatix(
         com.vmware.vim.binding.sso.admin.PersonUser[] data) {

      final Set<PersonUser> result = new HashSet<PersonUser>();
      if (data != null) {
         for (com.vmware.vim.binding.sso.admin.PersonUser user : data) {
            result.add(fromEvdatix(user));
         }
      }
      return result;
   }

   public static PrincipalDiscovery.SearchResult fromEvdatix(
         PrincipalDiscoveryService.SearchResult data) {

      // Unlike most converters here, a null result gives three empty sets instead of null, so
      // callers can iterate without checks. Groups and person users are converted by
      // VmodlTypeConversions. Solution users go through the local array overload, which itself
      // turns a null array into an empty set.
      return (data != null) ? new SearchResultImpl(
            VmodlTypeConversions.fromEvdatix(data.getGroups()),
            VmodlTypeConversions.fromEvdatix(data.getPersonUsers()),
            fromEvdatix(data.getSolutionUsers()))
            : new SearchResultImpl(new HashSet<Group>(),
                  new HashSet<PersonUser>(), new HashSet<SolutionUser>());
   }

   public static SolutionDetails fromEvdatix(
         com.vmware.vim.binding.sso.admin.SolutionDetails evdatixData) {

      SolutionDetails data = null;
      if (evdatixData != null) {
         final X509Certificate cert = VmodlTypeConversions
               .certificateFromEvdatix(evdatixData.getCertificate());
         final String description = evdatixData.getDescription();
         // A null description selects the one-argument constructor, so no null description is
         // passed to SolutionDetails.
         data = (description != null) ? new SolutionDetails(cert, description)
               : new SolutionDetails(cert);
      }
      return data;
   }

   public static PersonDetails fromEvdatix(
         com.vmware.vim.binding.sso.admin.PersonDetails evdatixData) {

      // All five fields are copied through the Builder as they are, nulls included, and
      // createPersonDetails builds the result.
      return (evdatixData != null) ? new PersonDetails.Builder()
            .setFirstName(evdatixData.getFirstName())
            .setLastName(evdatixData.getLastName())
            .setDescription(evdatixData.getDescription())
            .setEmailAddress(evdatixData.getEmailAddress())
            .setUserPrincipalName(evdatixData.getUserPrincipalName())
            .createPersonDetails() : null;
   }

   public static Set<com.vmware.vim.sso.PrincipalId> fromEvdatix(PrincipalId[] data) {
      // Each binding PrincipalId is converted by VmodlTypeConversions; a null array gives an empty
      // set.
      final Set<com.vmware.vim.sso.PrincipalId> result = new HashSet<com.vmware.vim.sso.PrincipalId>();

      if (data != null) {
         for (PrincipalId principal : data) {
            result.add(VmodlTypeConversions.fromEvdatix(principal));
         }
      }
      return result;
   }

   public static CertPath fromEvdatix(
         ConfigurationManagementService.CertificateChain evdatixData) {

      CertPath data = null;
      if (evdatixData != null) {
         try {
            final List<X509Certificate> certs = new ArrayList<X509Certificate>();
            // Each entry is decoded separately and appended in array order. A null certificate
            // array throws NullPointerException at this loop, which the catch below does not
            // handle.
            for (String certsEncoded : evdatixData.getCertificates()) {
               certs.add(VmodlTypeConversions.certificateFromEvdatix(certsEncoded));
            }
            data = _x509CertificateFactory.generateCertPath(certs);
         } catch (CertificateException e) {
            // The catch covers both the decoding loop and generateCertPath, and rethrows as an
            // unchecked IllegalArgumentException so callers need not handle CertificateException.
            throw new IllegalArgumentException(
                  "Failed to create CertPath from the given certificate list", e);
         }
      }
      return data;
   }

   public static Set<CertPath> fromEvdatix(
         ConfigurationManagementService.CertificateChain[] data) {

      final Set<CertPath> result = new HashSet<CertPath>();
      if (data != null) {
         for (ConfigurationManagementService.CertificateChain chain : data) {
            // A null chain converts to a null CertPath, which the set can hold once.
            result.add(fromEvdatix(chain));
         }
      }
      return result;
   }

   public static ExternalDomain fromEvdatix(
         com.vmware.vim.binding.sso.admin.ExternalDomain data) {

      ExternalDomain result = null;
      if (data != null) {
         // The type is looked up by exact constant name with Enum.valueOf, so an unknown type
         // string throws IllegalArgumentException and a null one throws NullPointerException.
         result = new ExternalDomain(data.getName(), data.getAlias(),
               ExternalDomain.Type.valueOf(data.getType()),
               fromEvdatix(data.getDetails()),
               fromEvdatix(data.getAuthenticationDetails()));
      }
      return result;
   }

   private static ExternalDomainDetails fromEvdatix(
         com.vmware.vim.binding.sso.admin.ExternalDomainDetails data) {

      // UPN suffixes stay null when the binding has none, whereas fromEvdatix(Domains) turns
      // missing system-domain suffixes into an empty set. Present suffixes are deduplicated: an
      // array {"a", "a"} becomes the one-element set {"a"}.
      return (data != null) ? new ExternalDomainDetails(
            data.getFriendlyName(),
            data.getUserBaseDn(),
            data.getGroupBaseDn(),
            data.getPrimaryUrl(),
            data.getFailoverUrl(),
            data.getSearchTimeoutSeconds(),
            fromEvdatix(data.getSchemaDetails()),
            (data.getUpnSuffixes() != null) ? new HashSet<String>(Arrays
                  .asList(data.getUpnSuffixes())) : null) : null;
   }

   private static ExternalDomainSchemaDetails fromEvdatix(
         com.vmware.vim.binding.sso.admin.ExternalDomainSchemaDetails data) {
      ExternalDomainSchemaDetails schemaDetails = null;
      if (data != null) {
         final com.vmware.vim.sso.admin.ExternalDomainSchemaDetails.Builder builder =
               new ExternalDomainSchemaDetails.Builder();
         // Object mappings, and below them attribute mappings, are added to the builders one at a
         // time in array order. A null mappings array throws NullPointerException here.
         for (ExternalDomainObjectMapping objectMapping : data
               .getObjectMappings()) {
            builder.addObjectMapping(fromEvdatix(objectMapping));
         }
         schemaDetails = builder.buildSchemaDetails();
      }
      return schemaDetails;
   }

   private static com.vmware.vim.sso.admin.ExternalDomainObjectMapping fromEvdatix(
         ExternalDomainObjectMapping data) {
      com.vmware.vim.sso.admin.ExternalDomainObjectMapping objectMapping = null;
      if (data != null) {
         // The object id goes into the Builder constructor, and the object class is set through a
         // setter before any attribute mappings are added.
         final com.vmware.vim.sso.admin.ExternalDomainObjectMapping.Builder builder =
               new com.vmware.vim.sso.admin.ExternalDomainObjectMapping.Builder(
                     data.getObjectId());
         builder.setObjectClass(data.getObjectClass());
         for (ExternalDomainAttributeMapping attributeMapping : data
               .getAttributeMappings()) {
            builder.addAttributeMapping(fromEvdatix(attributeMapping));
         }
         objectMapping = builder.buildObjectMapping();
      }
      return objectMapping;
   }

   private static com.vmware.vim.sso.admin.ExternalDomainAttributeMapping fromEvdatix(
         ExternalDomainAttributeMapping data) {
      com.vmware.vim.sso.admin.ExternalDomainAttributeMapping attributeMapping =
            null;
      if (data != null) {
         attributeMapping = new com.vmware.vim.sso.admin.ExternalDomainAttributeMapping(
               data.getAttributeId(),
               data.getAttributeName());
      }
      return attributeMapping;
   }

   private static ExternalDomain.AuthenticationDetails fromEvdatix(
         com.vmware.vim.binding.sso.admin.ExternalDomain.AuthenticationDetails data) {

      // The authentication type string goes through createAuthType, so an unknown value fails
      // there with IllegalStateException; the username is passed through unchanged.
      return data != null ? new ExternalDomain.AuthenticationDetails(
            createAuthType(data.getAuthenticationType()),
            data.getUsername()) : null;
   }

   /**
    * Compares the string with name() of each binding AuthenticationType constant and returns the
    * SDK constant of the same name; for example, "password" gives
    * ExternalDomain.AuthenticationType.password. Null returns null, and any other string throws
    * IllegalStateException, so a new binding type needs its own branch here.
    */
   private static ExternalDomain.AuthenticationType createAuthType(String data) {
      ExternalDomain.AuthenticationType result = null;
      if (data == null) {
         return null;
      }

      if (data.equals(com.vmware.vim.binding.sso.admin.ExternalDomain.AuthenticationType.anonymous
            .name())) {
         result = ExternalDomain.AuthenticationType.anonymous;
      } else if (data.equals(com.vmware.vim.binding.sso.admin.ExternalDomain.AuthenticationType.password
            .name())) {
         result = ExternalDomain.AuthenticationType.password;
      } else if (data
            .equals(com.vmware.vim.binding.sso.admin.ExternalDomain.AuthenticationType.reuseSession
                  .name())) {
         result = ExternalDomain.AuthenticationType.reuseSession;
      } else {
         throw new IllegalStateException("Unknown AuthenticatioType " + data);
      }
      return result;
   }

   public static Domains fromEvdatix(com.vmware.vim.binding.sso.admin.Domains data) {

      Domains result = null;
      if (data != null) {
         final String localOSDomainName = data.getLocalOSDomainName();
         // Missing suffixes become the immutable empty set. Present ones are copied into a new
         // mutable HashSet, with duplicates merged.
         Set<String> systemDomainUpnSuffixes = Collections.emptySet();
         if (data.getSystemDomainUpnSuffixes() != null) {
            systemDomainUpnSuffixes = new HashSet<String>(Arrays.asList(data
                  .getSystemDomainUpnSuffixes()));
         }

         // A null local OS domain name selects the constructor without that argument. Both
         // branches pass the same external domains, system domain name and suffixes.
         result = (localOSDomainName != null) ? new Domains(
               fromEvdatix(data.getExternalDomains()),
               data.getSystemDomainName(),
               localOSDomainName,
               systemDomainUpnSuffixes) : new Domains(
               fromEvdatix(data.getExternalDomains()),
               data.getSystemDomainName(),
               systemDomainUpnSuffixes);
      }
      return result;
   }

   private static Set<ExternalDomain> fromEvdatix(
         com.vmware.vim.binding.sso.admin.ExternalDomain[] data) {

      // This private converter serves only fromEvdatix(Domains); a null array gives an empty set
      // and a null entry adds a null element.
      Set<ExternalDomain> result = new HashSet<ExternalDomain>();
      if (data != null) {
         for (com.vmware.vim.binding.sso.admin.ExternalDomain domain : data) {
            result.add(fromEvdatix(domain));
         }
      }
      return result;
   }

   public static Set<X509Certificate> certificateSetFromEvdatix(String[] data) {

      Set<X509Certificate> result = new HashSet<X509Certificate>();
      if (data != null) {
         for (String base64Cert : data) {
            // Each encoded string goes through VmodlTypeConversions.certificateFromEvdatix, and
            // equal certificates collapse into one set element.
            result.add(VmodlTypeConversions.certificateFromEvdatix(base64Cert));
         }
      }
      return result;
   }

   public static IdentitySourceManagementService.AuthenticationCredentials toEvdatix(
         IdentitySourceManagement.AuthenticationCredentials data) {

      IdentitySourceManagementService.AuthenticationCredentials result = null;
      if (data != null) {
         result = new IdentitySourceManagementService.AuthenticationCredentials();
         // The password reaches the binding as a new String built from getPassword(). Only this
         // identity-source variant sets useMachineAccount; the domain-management one below does
         // not.
         result.setPassword(new String(data.getPassword()));
         result.setUsername(data.getUsername());
         result.setSpn(data.getSpn());
         result.setUseMachineAccount(data.useMachineAccount());
      }
      return result;
   }

   public static DomainManagementService.AuthenticationCredentails toEvdatix(
         DomainManagement.AuthenticationCredentails data) {

      DomainManagementService.AuthenticationCredentails result = null;
      if (data != null) {
         result = new DomainManagementService.AuthenticationCredentails();
         // Same copying as above without the machine-account flag: only the password, username and
         // SPN are set.
         result.setPassword(new String(data.getPassword()));
         result.setUsername(data.getUsername());
         result.setSpn(data.getSpn());
      }
      return result;
   }

   public static PrincipalId[] toEvdatix(Set<com.vmware.vim.sso.PrincipalId> data) {

      // The array has exactly data.size() slots and is filled in the set's iteration order, so for
      // a HashSet input the order of principals is unspecified.
      PrincipalId[] result = new PrincipalId[data.size()];

      int i = 0;
      for (com.vmware.vim.sso.PrincipalId principal : data) {
         result[i++] = VmodlTypeConversions.toEvdatix(principal);
      }
      return result;
   }

   public static String toEvdatix(PrivateKey data) {
      // Base64-encodes the bytes returned by the key's getEncoded(), which is the key in its
      // primary encoding format.
      return Base64.encodeBase64String(data.getEncoded());
   }

   public static ConfigurationManagementService.CertificateChain toEvdatix(
         CertPath data) {

      ConfigurationManagementService.CertificateChain evdatixData = null;
      if (data != null) {
         evdatixData = new ConfigurationManagementService.CertificateChain();
         final List<? extends Certificate> pathCerts = data.getCertificates();
         // The array keeps the path order, so the chain that fromEvdatix(CertificateChain) rebuilds
         // comes back in the same order.
         String certsEncoded[] = new String[pathCerts.size()];
         for (int i = 0; i < pathCerts.size(); i++) {
            try {
               // Each certificate must be an X509Certificate. Any other kind raises
               // ClassCastException, which is rethrown as IllegalArgumentException, so a path with
               // even one non-X.509 entry converts nothing.
               certsEncoded[i] = VmodlTypeConversions
                     .certificateToEvdatix((X509Certificate) pathCerts.get(i));
            } catch (ClassCastException e) {
               throw new IllegalArgumentException(
                     "Only X.509 certificates are supported", e);
            }

         }
         evdatixData.setCertificates(certsEncoded);
      }
      return evdatixData;
   }

   public static MailContent toEvdatix(
         com.vmware.vim.sso.admin.MailContent data) {

      // Passes from, to, subject and content to the binding MailContent constructor, in that
      // positional order.
      assert data != null;

      return new MailContent(data.getFrom(), data.getTo(), data.getSubject(),
            data.getContent());
   }

   /**
    * Read-only result holder built by fromEvdatix(SearchResult); it keeps the three sets it is
    * given.
    */
   private static class SearchResultImpl implements
         PrincipalDiscovery.SearchResult {

      private final Set<Group> _groups;
      private final Set<PersonUser> _personUsers;
      private final Set<SolutionUser> _solutionUsers;

      SearchResultImpl(Set<Group> groups, Set<PersonUser> personUsers,
            Set<SolutionUser> solutionUsers) {

         // unmodifiableSet wraps without copying, so the getters return read-only views whose add
         // or remove throw UnsupportedOperationException. A null argument throws
         // NullPointerException here.
         _groups = Collections.unmodifiableSet(groups);
         _personUsers = Collections.unmodifiableSet(personUsers);
         _solutionUsers = Collections.unmodifiableSet(solutionUsers);
      }

      @Override
      public Set<Group> getGroups() {

         return _groups;
      }

      @Override
      public Set<PersonUser> getPersonUsers() {

         return _personUsers;
      }

      @Override
      public Set<SolutionUser> getSolutionUsers() {
         return _solutionUsers;
      }
   }

}
