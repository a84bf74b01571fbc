/*
 * Holds an instance's id, name and URL, plus an optional list of service endpoints that each have
 * a name, URL, service type reference and thumbprint. The endpoint list is stored and returned as
 * the same list object, not copied. It stays null when the three-argument constructor is used and
 * setServiceEndpoints is never called.
 */
package com.vmware.vim.common;

import java.util.ArrayList;

public class VcInstance {

   private String                   _instanceId;
   private String                   _name;
   private String                   _url;
   private ArrayList<ServiceEndpoint> _serviceEndpoints;

   /**
    * A non-static inner class, so an endpoint can only be created through an existing VcInstance,
    * as in instance.new ServiceEndpoint(...).
    */
   public class ServiceEndpoint {
      private String _name;
      private String _url;
      private String _serviceTypeRef;
      private String _thumbprint;

      public ServiceEndpoint (String name, String url, String serviceTypeRef, String thumbprint) {
         _name = name;
         _url = url;
         _serviceTypeRef = serviceTypeRef;
         _thumbprint = thumbprint;
      }

      public String getName() {
         return _name;
      }

      public String getUrl() {
         return _url;
      }

      public String getServiceTypeRef() {
         return _serviceTypeRef;
      }

      public String getThumbprint() {
         return _thumbprint;
      }
   }

   public VcInstance (String instanceId, String name, String url) {
      _instanceId = instanceId;
      _name = name;
      _url = url;
      _serviceEndpoints = null;
   }

   public VcInstance (String instanceId, String name, String url, ArrayList<ServiceEndpoint> serviceEndpoints) {
      _instanceId = instanceId;
      _name = name;
      _url = url;
      _serviceEndpoints = serviceEndpoints;
   }

   public String getInstanceId() {
      return _instanceId;
   }

   public String getName() {
      return _name;
   }

   public String getUrl() {
      return _url;
   }

   /**
    * May return null, so callers must check before iterating.
    */
   public ArrayList<ServiceEndpoint> getServiceEndpoints() {
      return _serviceEndpoints;
   }

   public void setServiceEndpoints(ArrayList<ServiceEndpoint> serviceEndpoints) {
      _serviceEndpoints = serviceEndpoints;
   }
}
