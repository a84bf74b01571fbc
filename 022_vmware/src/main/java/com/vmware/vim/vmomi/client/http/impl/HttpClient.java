/*
 * A client that creates typed stubs for managed object references. It pairs a protocol binding
 * with a managed object factory and a fixed vmodl version. On construction it reserves its
 * compiled HTTP configuration, and shutdown releases that reservation. A reference with no type is
 * given the WSDL type registered for the requested class before the stub is built.
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.exception.InternalException;
import com.vmware.vim.vmomi.client.http.HttpProtocolBinding;
import com.vmware.vim.vmomi.core.types.ManagedObjectFactory;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

public class HttpClient
   implements Client {

   private final HttpProtocolBinding _binding;

   private final ManagedObjectFactory _managedObjectFactory;

   private final VmodlVersion         _version;

   /**
    * The constructor is package-private, so instances come from code in this package, such as
    * ClientFactory.
    */
   HttpClient(VmodlVersion version, HttpProtocolBinding binding,
         ManagedObjectFactory factory) {
      _binding = binding;
      ((HttpConfigurationImpl) _binding.getConfiguration()).getCompiledConfiguration().reserve(this);
      _version = version;
      _managedObjectFactory = factory;
   }

   @SuppressWarnings("unchecked")
   @Override
   public <T extends ManagedObject> T createStub(Class<T> klazz, ManagedObjectReference ref) {
      try {
         // Stubs are built against the global vmodl context and type map. If the factory returns
         // an object of another type, the cast throws ClassCastException.
         return klazz.cast(_managedObjectFactory.createManagedObject(VmodlContext.getContext(),
               VmodlTypeMap.Factory.getTypeMap(), _version, resolveMoRef(klazz, ref)));
      } catch (InstantiationException e) {
         throw new InternalException(e);
      }
   }

   /**
    * A reference that already has a type is returned as is. Otherwise a new reference is built and
    * the argument is left unchanged. For example, a reference with value "vm-42" and no type
    * becomes a copy with the same value and server GUID plus the WSDL name registered for the
    * class.
    */
   private static ManagedObjectReference resolveMoRef(Class<?> clazz, ManagedObjectReference managedObjectRef) {
      if (managedObjectRef.getType() != null) {
         return managedObjectRef;
      } else {
         ManagedObjectType moType = (ManagedObjectType) VmodlTypeMap.Factory.getTypeMap().getEvdatixType(clazz);
         if (moType == null) {
            throw new IllegalArgumentException("No EVDATIX type registered for " + clazz);
         }
         final ManagedObjectReference resolved = new ManagedObjectReference();
         resolved.setType(moType.getWsdlName());
         resolved.setValue(managedObjectRef.getValue());
         resolved.setServerGuid(managedObjectRef.getServerGuid());
         return resolved;
      }
   }

   @Override
   public ProtocolBinding getBinding() {
      return _binding;
   }

   /**
    * Shutdown only releases this client's reservation on the compiled configuration. The binding
    * is not closed here.
    */
   @Override
   public void shutdown() {
      ((HttpConfigurationImpl) _binding.getConfiguration()).getCompiledConfiguration().release(this);
   }

   public ManagedObjectFactory getManagedObjectFactory() {
      return _managedObjectFactory;
   }
}
