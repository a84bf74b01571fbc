/*
 * Supplies SSO endpoint addresses by asking the component registry's endpoint service for the SSO
 * endpoint and deriving the admin and STS URLs from its host. Each call repeats the lookup, and
 * the returned object only holds the two strings worked out at that moment.
 */
package com.vmware.o11n.integration.cafe.services;

import com.vmware.o11n.security.services.ILookupService;
import com.vmware.o11n.security.services.ISSOServiceEndPoint;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.platform.security.support.WebssoUrlConstants;

public class ComponentRegistry implements ILookupService {
   private SolutionRestClientManager solutionClientManager;

   public ComponentRegistry(SolutionRestClientManager solutionClientManager) {
      this.solutionClientManager = solutionClientManager;
   }

   @Override
   public ISSOServiceEndPoint getSSOServiceEndPoint() {
      // Looked up on each call rather than cached, so a changed SSO endpoint in the registry is
      // picked up on the next request.
      EndPoint ssoEndPoint = solutionClientManager.getEndPointService().getSsoEndPoint();
      String ssoHost = ssoEndPoint.getUrl().toString();

      // Both URLs use the fixed domain "vsphere.local" rather than one taken from the endpoint.
      final String ssoAdminURL = WebssoUrlConstants.buildAdminSsoURL(ssoHost, "vsphere.local").toString();
      final String stsURL = WebssoUrlConstants.buildStsURL(ssoHost, "vsphere.local").toString();

      // The anonymous endpoint captures the strings, so later registry changes do not alter an
      // endpoint already handed out.
      return new ISSOServiceEndPoint() {
         @Override
         public String getSTSURL() {
            return stsURL;
         }

         @Override
         public String getAdminURL() {
            return ssoAdminURL;
         }
      };
   }
}
