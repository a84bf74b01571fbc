package com.vmware.vcac.platform.content.forms.provider;

import com.vmware.vcac.platform.content.layout.Layout;
import com.vmware.vcac.platform.content.literals.Literal;

import java.util.Collections;
import java.util.Map;

/**
 * A form data fetcher that provides no values to the layout.
 * 
 */
public enum EmptyFormDataFetcher implements FormDataFetcher {

   /**
    * The single constant makes this fetcher a stateless singleton that can be shared freely.
    */
   INSTANCE;

   @Override
   public Map<String, Literal> getFormData(Layout layout)
   {
      // Returns an immutable empty map, so callers must not add entries to the result.
      return Collections.emptyMap();
   }

}
