/*
 * Plain JAXB bean carrying the details of one certificate: issuer, principal, thumbprint, validity
 * window and a flag for an identity certificate. With PROPERTY access, JAXB reads and writes it
 * through the getter and setter pairs rather than the fields, so each value needs both methods to
 * round-trip. The public no-argument constructor lets JAXB create instances while unmarshalling.
 */
package com.vmware.o11n.web.global.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class CertificateInfo {
   public CertificateInfo(){
   }
   
   private String issuerName;
   private Date notValidAfter;
   private Date notValidBefore;
   private String principalName;
   private String thumbprint;
   private boolean identityCertificateExists;

   public String getIssuerName() {
      return issuerName;
   }
   public Date getNotValidAfter() {
      return notValidAfter;
   }
   public Date getNotValidBefore() {
      return notValidBefore;
   }

   public String getPrincipalName() {
      return principalName;
   }
   public String getThumbprint() {
      return thumbprint;
   }
   /**
    * JAXB derives the property name identityCertificateExists from this is-prefixed boolean getter
    * and its matching setter.
    */
   public boolean isIdentityCertificateExists() {
      return identityCertificateExists;
   }
   public void setIdentityCertificateExists(boolean identityCertificateExists) {
      this.identityCertificateExists = identityCertificateExists;
   }
   public void setIssuerName(String issuerName) {
      this.issuerName = issuerName;
   }
   public void setNotValidAfter(Date notValidAfter) {
      this.notValidAfter = notValidAfter;
   }
   public void setNotValidBefore(Date notValidBefore) {
      this.notValidBefore = notValidBefore;
   }
   public void setPrincipalName(String principalName) {
      this.principalName = principalName;
   }
   public void setThumbprint(String thumbprint) {
      this.thumbprint = thumbprint;
   }
   
}
