/*
 * Keeps a process-wide map from service id to a record of that service's health. registerService
 * fills it once per id, a second registration of the same id throws, and entries are read one at a
 * time or as an array; all map access goes through static synchronized methods.
 */
package com.vmware.vim.common;

import com.vmware.vim.common.healthReporting.Health;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry
{
   public static class ServiceInfo {
      private String _serviceName;
      private Health _health;

      public ServiceInfo(String svcName, Health health) {
         _serviceName = svcName;
         _health = health;
      }

      public synchronized Health getHealth() {
         return _health;
      }

      public String getServiceName() {
         return _serviceName;
      }

      /**
       * Package-private, so only code in this package can change a registered service's health; it
       * shares the instance lock with getHealth so readers see the latest value.
       */
      synchronized void setHealth(Health health) {
         _health = health;
      }
   }

   private static final Map<String, ServiceInfo> _registry = new HashMap<String, ServiceInfo>();
   public static final String _vwsServiceId = "visvc";

   public static synchronized void registerService(String svcId, Health health)
   {
      if (_registry.containsKey(svcId)) {
         throw new IllegalArgumentException(svcId + " already registered");
      }

      ServiceInfo svcInfo = new ServiceInfo(svcId, health);
      _registry.put(svcId, svcInfo);
   }

   public static synchronized ServiceInfo getServiceInfo(String svcId) {
      return _registry.get(svcId);
   }

   /**
    * Returns a new array, so callers can iterate it while other services register.
    */
   public static synchronized ServiceInfo[] getServiceInfo() {
      return _registry.values().toArray(new ServiceInfo[] {});
   }
}
