/*
 * Carries three values as one data object: an issuer string, a certificate chain, and an optional
 * array of attribute configurations, with both nested types taken from
 * ConfigurationManagementService. The fields are public and the accessors only read or write them.
 * The constructor stores its arguments as given, and toString summarises each field on its own
 * line before adding the superclass text.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version2;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Trusted STS configuration
 */
@versionClass(version2.class)
@wsdlName("SsoAdminTrustedSTSConfig")
@data
@propertyOrder({
   "issuer",
   "signingCertChain",
   "subjectFormatMappings",
})
public class TrustedSTSConfig extends DynamicDataImpl {

   /**
    * Java serialVersionUID for serialization-compatibility
    */
   private static final long serialVersionUID = 1L;
   // Plain String with no validation; null and empty are both accepted.
   public String issuer;
   public ConfigurationManagementService.CertificateChain signingCertChain;
   // Its accessors are marked @list and @optional, so this array may be null as well as empty.
   public ConfigurationManagementService.AttributeConfig[] subjectFormatMappings;

   // Leaves all three fields null.
   public TrustedSTSConfig() {
   }

   // The array argument is stored as the same array object, so later changes the caller makes to
   // its elements show up in this object too.
   public TrustedSTSConfig(
      String issuer,
      ConfigurationManagementService.CertificateChain signingCertChain,
      ConfigurationManagementService.AttributeConfig[] subjectFormatMappings) {
      this.issuer = issuer;
      this.signingCertChain = signingCertChain;
      this.subjectFormatMappings = subjectFormatMappings;
   }

   /**
    * @return Issuer to use for AuthnRequest messages
    */
   @versionClass(version2.class)
   public String getIssuer() { return this.issuer; }

   /**
    * @param issuer Issuer to use for AuthnRequest messages
    * @see #getIssuer()
    */
   @versionClass(version2.class)
   public void setIssuer(String issuer) { this.issuer = issuer; }

   /**
    * @return Signature to use on AuthnRequest messages
    */
   @versionClass(version2.class)
   public ConfigurationManagementService.CertificateChain getSigningCertChain() { return this.signingCertChain; }

   /**
    * @param signingCertChain Signature to use on AuthnRequest messages
    * @see #getSigningCertChain()
    */
   @versionClass(version2.class)
   public void setSigningCertChain(ConfigurationManagementService.CertificateChain signingCertChain) { this.signingCertChain = signingCertChain; }

   /**
    * @return Mappings to use when issuing AthnRequests
    */
   @list
   @optional
   @versionClass(version2.class)
   public ConfigurationManagementService.AttributeConfig[] getSubjectFormatMappings() { return this.subjectFormatMappings; }

   /**
    * @param subjectFormatMappings Mappings to use when issuing AthnRequests
    * @see #getSubjectFormatMappings()
    */
   @list
   @optional
   @versionClass(version2.class)
   public void setSubjectFormatMappings(ConfigurationManagementService.AttributeConfig[] subjectFormatMappings) { this.subjectFormatMappings = subjectFormatMappings; }

   // Prints the issuer string itself, a class-and-hash summary for the certificate chain, and the
   // array's own default string form.
   @Override
   public String toString() {
      // 120 is a starting capacity only; the builder grows if the issuer string is long.
      StringBuilder objString = new StringBuilder(120);
      objString.append("com.vmware.vim.binding.sso.admin.TrustedSTSConfig");
      objString.append(":\n");
      // A null issuer goes through StringBuilder.append(String), which writes the text "null", so
      // no guard is needed here.
      objString.append("issuer = ").append(this.issuer);
      objString.append(",\n");
      objString.append("signingCertChain = ");
      // Guard needed because getClass() on a null chain would throw NullPointerException.
      if (null == this.signingCertChain) {
         objString.append("null");
      } else {
         objString.append(this.signingCertChain.getClass().getName()).append("@")
            .append(Integer.toHexString(this.signingCertChain.hashCode()));
      }
      objString.append(",\n");
      // The array goes through append(Object), so the output is the array's default form, its type
      // name and hash code, rather than its elements. A null array prints "null".
      objString.append("subjectFormatMappings = ").append(this.subjectFormatMappings);
      objString.append("\ninherited from ").append(super.toString());
      
      // Returns the built text; the builder is local to this call.
      return objString.toString();
   }
}
