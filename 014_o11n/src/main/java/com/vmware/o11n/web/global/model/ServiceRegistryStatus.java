/*
 * JAXB bean reporting the state of one service registration: its name, registration id, solution
 * user, endpoint type, initialization status, error message and start time. It also holds two
 * nested CertificateInfo records, one for the identity certificate and one for the SSL
 * certificate. PROPERTY access means the getters and setters define the XML, so the nested
 * certificates are written as child elements through CertificateInfo's own properties. Every field
 * starts null or false until a setter fills it.
 */
package com.vmware.o11n.web.global.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ServiceRegistryStatus {
   public ServiceRegistryStatus(){
   }
   private String defaultServiceEndpointType;
   private String errorMessage;
   /**
    * The nested CertificateInfo carries its own identityCertificateExists flag, which is set
    * separately from this reference.
    */
   private CertificateInfo identityCertificateInfo;
   /**
    * This flag is independent of the serviceInitializationStatus string, and the bean keeps no
    * link between the two.
    */
   private boolean initialized;
   private String serviceInitializationStatus;
   private String serviceName;
   private String serviceRegistrationId;
   private String solutionUser;
   private CertificateInfo sslCertificateInfo;
   private Date startedTime;
   
   public String getDefaultServiceEndpointType() {
      return defaultServiceEndpointType;
   }
   public String getErrorMessage() {
      return errorMessage;
   }
   public CertificateInfo getIdentityCertificateInfo() {
      return identityCertificateInfo;
   }
   
   public String getServiceInitializationStatus() {
      return serviceInitializationStatus;
   }

   public String getServiceName() {
      return serviceName;
   }
   public String getServiceRegistrationId() {
      return serviceRegistrationId;
   }
   public String getSolutionUser() {
      return solutionUser;
   }
   public CertificateInfo getSslCertificateInfo() {
      return sslCertificateInfo;
   }
   public Date getStartedTime() {
      return startedTime;
   }
   /**
    * JAXB exposes this as the property initialized because the boolean getter uses the is prefix.
    */
   public boolean isInitialized() {
      return initialized;
   }
   public void setDefaultServiceEndpointType(String defaultServiceEndpointType) {
      this.defaultServiceEndpointType = defaultServiceEndpointType;
   }
   public void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
   }

   public void setIdentityCertificateInfo(CertificateInfo certInfo) {
      this.identityCertificateInfo = certInfo;
   }
   public void setInitialized(boolean initialized) {
      this.initialized = initialized;
   }
   public void setServiceInitializationStatus(String serviceInitalizationStatus) {
      this.serviceInitializationStatus = serviceInitalizationStatus;
   }
   public void setServiceName(String serviceName) {
      this.serviceName = serviceName;
   }
   public void setServiceRegistrationId(String serviceRegistrationId) {
      this.serviceRegistrationId = serviceRegistrationId;
   }
   public void setSolutionUser(String solutionUser) {
      this.solutionUser = solutionUser;
   }
   public void setSslCertificateInfo(CertificateInfo sslCertificateInfo) {
      this.sslCertificateInfo = sslCertificateInfo;
   }
   public void setStartedTime(Date startedTime) {
      this.startedTime = startedTime;
   }
}
