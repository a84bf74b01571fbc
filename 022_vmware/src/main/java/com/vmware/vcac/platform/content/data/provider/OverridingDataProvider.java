/*
 * Serves requested values from an inner provider but forces a fixed set of override values into
 * every response. The ids that have overrides are never sent to the inner provider.
 */
package com.vmware.vcac.platform.content.data.provider;

import com.vmware.vcac.platform.content.data.comms.DynamicDataRequest;
import com.vmware.vcac.platform.content.data.comms.DynamicDataResponse;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.util.Assert;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class OverridingDataProvider implements DynamicDataProvider {

   private final DynamicDataProvider inner;
   private final Map<String, Literal> overrides;

   public OverridingDataProvider(DynamicDataProvider inner, Map<String, Literal> overrides) {
      super();
      Assert.notNull(inner, "Inner was null");
      Assert.notNull(overrides, "Overrides was null");
      this.inner = inner;
      this.overrides = overrides;
   }

   @Override
   public DynamicDataResponse getData(DynamicDataRequest request) {

      // Work out which keys need to be delegated to the inner provider
      Set<String> innerKeys = new TreeSet<>(request.getIds());
      // For example, a request for {a,b,c} with overrides {b,x} asks the inner provider only for
      // {a,c}; the TreeSet also drops duplicate ids.
      innerKeys.removeAll(overrides.keySet());

      LiteralMap respData;
      // The inner provider is not called at all when every requested id is overridden.
      if (!innerKeys.isEmpty()) {
         // The inner request carries only the ids, so the incoming tenant ID is not passed on.
         DynamicDataRequest innerRequest = new DynamicDataRequest(innerKeys);
         DynamicDataResponse innerResp = inner.getData(innerRequest);
         respData = new LiteralMap(innerResp.getValues());
      }
      else {
         respData = new LiteralMap();
      }

      // Now overwrite with whatever values no matter whether they were present in the original
      // data or not
      respData.putAll(overrides);

      // Continuing the example, the response holds a and c from the inner provider plus b and x
      // from the overrides.
      return new DynamicDataResponse(respData);
   }
}
