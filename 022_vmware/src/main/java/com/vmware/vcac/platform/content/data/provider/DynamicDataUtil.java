package com.vmware.vcac.platform.content.data.provider;

import com.vmware.vcac.platform.content.data.comms.DynamicDataRequest;
import com.vmware.vcac.platform.content.data.comms.DynamicDataResponse;
import com.vmware.vcac.platform.content.literals.Literal;

import java.util.Map;
import java.util.Set;

/**
 * Utility class for working with instances of <CODE>DynamicDataProvider</CODE>.
 *
 */
public class DynamicDataUtil {

   /**
    * Given a collection of Ids, retrieve all values from a provider
    * @param provider to delegate to
    * @param ids to fetch
    * @return Ids mapped to values
    */
   public static Map<String, Literal> getData(DynamicDataProvider provider, Set<String> ids) {
      // The set is passed without copying, so changes to it during the call are visible to the
      // provider. No tenant id is set.
      DynamicDataRequest request = new DynamicDataRequest(ids);
      DynamicDataResponse response = provider.getData(request);

      return response.getValues();
   }

}
