package com.vmware.o11n.integration.cafe.initialization;

import com.vmware.cafe.registration.ServiceIdentity;
import com.vmware.o11n.security.SSOKeystoreCache;
import com.vmware.vcac.platform.security.CertificateHandle;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the "vco" service identity from the SSO certificate held in SSOKeystoreCache.
 */
public class ServiceIdentityStore
{
   private static final Logger LOGGER = LoggerFactory.getLogger(ServiceIdentityStore.class);
   public static final String SERVICE_NAME = "vco";

   /**
    * loads the custom service identity form the local ssokeystoreCache instance
    *
    * @return the service identity, or null if the sso certificate cannot be loaded
    */
   public ServiceIdentity loadVCOServiceIdentity()
   {
      X509Certificate cert = SSOKeystoreCache.getInstance().getSSOCertificate();
      if (cert == null)
      {
         LOGGER.error("Unable to load the sso certificate.");
         return null;
      }

      String solutionUser = getSolutionUser(cert);

      LOGGER.info("VCO server solution name: " + solutionUser);

      // The handle's alias is the solution user, which SSOCertificateStore maps back to its fixed
      // keystore entry.
      CertificateHandle certHandle = new CertificateHandle(
            new SSOCertificateStore(solutionUser), solutionUser);

      return new ServiceIdentity(SERVICE_NAME, solutionUser, certHandle);
   }

   /**
    * extracts the solution user name from the certificate issuer field
    *
    * e.g. for "CN=vcac,OU=vmware,O=vmware inc,L=palo alto,C=us" will return
    * "us.palo alto.vmware inc.vmware.vcac"
    *
    * @param cert
    * @return
    */
   private String getSolutionUser(X509Certificate cert)
   {
      // The name comes from the issuer, not the subject, in RFC 2253 form.
      String solutionUser = cert.getIssuerX500Principal().getName();

      try
      {
         LdapName ldapDN = new LdapName(solutionUser);

         // LdapName lists RDNs from rightmost to leftmost, which is why the example output starts
         // with "us" and ends with "vcac".
         List<Rdn> rdns = ldapDN.getRdns();
         StringBuilder buffer = new StringBuilder();
         for (Rdn rdn : rdns)
         {
            if (buffer.length() > 0)
            {
               buffer.append(".");
            }

            // Only the attribute values are kept and the types are dropped; a multi-valued RDN
            // gives only its first value.
            buffer.append(rdn.getValue());
         }

         solutionUser = buffer.toString();
      }
      catch (InvalidNameException e)
      {
         // An issuer name that cannot be parsed stops identity loading entirely instead of falling
         // back to the raw string.
         throw new RuntimeException(e);
      }

      return solutionUser;
   }
}
