package com.vmware.vcac.platform.content.data.provider;

import com.vmware.vcac.platform.content.data.comms.DynamicDataRequest;
import com.vmware.vcac.platform.content.data.comms.DynamicDataResponse;
import com.vmware.vcac.platform.util.Transformation;

import org.springframework.util.Assert;

/**
 * A provider that transforms incoming request objects before sending them to an inner provider.
 *
 */
public class RequestTransformingDataProvider implements DynamicDataProvider {

   private final DynamicDataProvider inner;
   private final Transformation<DynamicDataRequest, DynamicDataRequest> transformation;

   public RequestTransformingDataProvider(DynamicDataProvider inner,
                                          Transformation<DynamicDataRequest, DynamicDataRequest> transformation) {
      super();

      Assert.notNull(inner, "Inner provider was null");
      Assert.notNull(transformation, "Transformation was null");

      this.inner = inner;
      this.transformation = transformation;
   }

   @Override
   public DynamicDataResponse getData(DynamicDataRequest request) {
      // The inner provider only ever sees the transformed request, never the original.
      DynamicDataRequest transformedRequest = transformation.transform(request);
      return inner.getData(transformedRequest);
   }

   /**
    * Helper factory method for use cases where the provided tenant ID should override that of
    * the incoming request.
    *
    * Any <CODE>DynamicDataRequest</CODE>s passed to the resulting provider will be
    * delegated to the provided inner provider as normal but the tenant ID will be overwritten
    * with the provided value.
    *
    * @param inner provider to delegate to
    * @param tenantId tenant ID to use instead of the value on the request
    * @return provider that will use the provided tenant ID instead of that in the request
    */
   public static final RequestTransformingDataProvider overrideTenantId(DynamicDataProvider inner, String tenantId) {
      // Fails fast on a null or blank tenant id, since the override would otherwise blank the
      // tenant of every request.
      Assert.hasText(tenantId, "Tenant id was null or empty");
      TenantIdOverrider transformation = new TenantIdOverrider(tenantId);
      return new RequestTransformingDataProvider(inner, transformation);
   }

   /**
    * Simple transformation that returns a copy of the provided request but with a different
    * tenant id
    */
   private static final class TenantIdOverrider implements
         Transformation<DynamicDataRequest, DynamicDataRequest> {

      private final String tenantId;

      public TenantIdOverrider(String tenantId) {
         super();
         this.tenantId = tenantId;
      }

      @Override
      public DynamicDataRequest transform(DynamicDataRequest input) {
         // The original request is left untouched; the copy keeps its ids and replaces only the
         // tenant, even when the incoming request had none.
         return new DynamicDataRequest(input.getIds(), this.tenantId);
      }
   }

}
