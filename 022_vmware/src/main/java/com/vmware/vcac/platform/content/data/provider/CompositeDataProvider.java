/*
 * Fans a dynamic-data request out to component providers chosen by prefix and merges their answers
 * into one map. The ids are grouped by getPathsByPrefix, and each group is sent with the caller's
 * tenant ID to getProvider(prefix). Keys in each reply get the prefix added back before merging.
 */
package com.vmware.vcac.platform.content.data.provider;

import com.vmware.vcac.platform.content.common.provider.AbstractCompositeProvider;
import com.vmware.vcac.platform.content.data.comms.DynamicDataRequest;
import com.vmware.vcac.platform.content.data.comms.DynamicDataResponse;
import com.vmware.vcac.platform.content.exceptions.RemoteEvaluationException;
import com.vmware.vcac.platform.content.literals.Literal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeDataProvider extends AbstractCompositeProvider<DynamicDataProvider>
      implements DynamicDataProvider {

   private static final Logger logger =
         LoggerFactory.getLogger(CompositeDataProvider.class);


   @Override
   public DynamicDataResponse getData(DynamicDataRequest request) {
      Map<String, List<String>> pathsByPrefix =
            getPathsByPrefix(request.getIds());

      // Sized for the total number of requested ids, since the merged map holds at most that many
      // entries.
      Map<String, Literal> values = new HashMap<>(request.getIds().size());
      for (Map.Entry<String, List<String>> entry : pathsByPrefix.entrySet()) {
         String prefix = entry.getKey();
         DynamicDataProvider provider = getProvider(prefix);

         DynamicDataRequest rRequest =
               new DynamicDataRequest(entry.getValue(), request.getTenantId());
         try {
            DynamicDataResponse rResp = provider.getData(rRequest);
            Map<String, Literal> prefixedResponse =
                  addPrefixToValues(prefix, rResp.getValues());
            values.putAll(prefixedResponse);
         } catch (RemoteEvaluationException ex) {
            logger.error("Error retrieving data from component provider with prefix: " + prefix, ex);
         }
      }

      return new DynamicDataResponse(values);
   }

}
