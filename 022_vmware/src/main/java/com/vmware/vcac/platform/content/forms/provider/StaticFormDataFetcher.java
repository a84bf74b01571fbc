package com.vmware.vcac.platform.content.forms.provider;

import com.vmware.vcac.platform.content.layout.Layout;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;

import java.util.Collections;
import java.util.Map;

/**
 * Fetches data that has been provided at construction of this instance. Use
 * this fetcher to supply data without need to actually callout to any data
 * aquisition service.
 * 
 */
public class StaticFormDataFetcher implements FormDataFetcher {

   private final Map<String, Literal> formData;


   /**
    * Fetches data that was provided to the constructor.
    * 
    * @param formData the data to be provided.
    */
   public StaticFormDataFetcher(Map<String, Literal> formData)
   {
      // A null map is replaced by an empty one, so getFormData never returns null as the
      // FormDataFetcher contract requires.
      this.formData = formData == null ? Collections.<String, Literal> emptyMap()
         : formData;
   }

   /**
    * Fetches data that was provided to the constructor.
    * 
    * @param formData the data to be provided.
    */
   public StaticFormDataFetcher(LiteralMap formData)
   {
      // A null LiteralMap is passed on as null, so the other constructor turns it into an empty
      // map.
      this(formData == null ? null : formData.asMap());
   }

   @Override
   public Map<String, Literal> getFormData(Layout layout)
   {
      // Ignores the layout and returns the same map instance on every call; the map given to the
      // constructor is kept, not copied.
      return this.formData;
   }
}
