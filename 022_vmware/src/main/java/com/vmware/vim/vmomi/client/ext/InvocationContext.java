package com.vmware.vim.vmomi.client.ext;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.core.types.ManagedMethod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * InvocationContext can be used to pass additional data along with request. InvocationInterceptor call backs will be
 * given this.
 */
public class InvocationContext {

   private ManagedMethod            _method;

   private ManagedObjectReference   _moRef;

   private ProtocolBinding          _binding;

   /*
    * The map is available for other interceptor callbacks, if it is interested in passing custom information.
    */
   private Map<String, Object>      _options = new ConcurrentHashMap<String, Object>();

   private Object[]                 _args;

   public InvocationContext(ManagedMethod method, ManagedObjectReference moRef, ProtocolBinding binding, Object[] args) {
      _method = method;
      _moRef = moRef;
      _binding = binding;
      _args = args;
   }

   /**
    * The method being invoked, as given at construction.
    */
   public ManagedMethod getMethod() {
      return _method;
   }

   public ManagedObjectReference getMoRef() {
      return _moRef;
   }

   public ProtocolBinding getBinding() {
      return _binding;
   }

   /**
    * Returns null when nothing was stored under key. The map is a ConcurrentHashMap, so a null key
    * throws NullPointerException.
    */
   public Object getInvocationContextObject(String key) {
      return _options.get(key);
   }

   /**
    * A null key or null value throws NullPointerException. Storing an existing key replaces the
    * earlier object.
    */
   public void putInvocationContextObject(String key, Object obj) {
      _options.put(key, obj);
   }

   /**
    * Returns the array passed to the constructor, not a copy.
    */
   public Object[] getArgs() {
      return _args;
   }
}
