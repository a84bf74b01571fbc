/*
 * Answers dynamic-data requests from a fixed map supplied at construction, copying only the
 * requested ids into a new response map.
 */
package com.vmware.vcac.platform.content.data.provider;

import com.vmware.vcac.platform.content.data.comms.DynamicDataRequest;
import com.vmware.vcac.platform.content.data.comms.DynamicDataResponse;
import com.vmware.vcac.platform.content.exceptions.UnknownFieldException;
import com.vmware.vcac.platform.content.literals.Literal;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * A <CODE>DynamicDataProvider</CODE> that returns values from a provided map and returns
 * the literal value.
 *
 */
public class MapDataProvider implements DynamicDataProvider {

   /**
    * The map is stored by reference and getValues returns the same instance, so changes made
    * through either reference show up in later responses.
    */
   private final Map<String, Literal> values;

   public MapDataProvider(Map<String, Literal> values) {
      Assert.notNull(values, "Values was null");
      this.values = values;
   }

   public Map<String, Literal> getValues() {
      return this.values;
   }

   @Override
   public DynamicDataResponse getData(DynamicDataRequest request) {
      Map<String, Literal> responseValues = new HashMap<>(request.getIds().size());
      // For each Id
      for (String id : request.getIds()) {
         // Map the value to the Id
         if (!values.containsKey(id)) {
            // The check uses containsKey, so an id mapped to null is returned as null, while an
            // absent id aborts the whole request. An empty id set yields an empty response.
            throw new UnknownFieldException(id);
         }
         responseValues.put(id, values.get(id));
      }
      return new DynamicDataResponse(responseValues);
   }

}
