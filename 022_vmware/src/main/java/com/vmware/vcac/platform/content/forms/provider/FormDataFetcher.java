package com.vmware.vcac.platform.content.forms.provider;

import com.vmware.vcac.platform.content.layout.Layout;
import com.vmware.vcac.platform.content.literals.Literal;

import java.util.Map;

/**
 * Strategy to fetch form data given a layout.
 */
public interface FormDataFetcher {

   /**
    * Fetches the data used to populate a field given the layout
    * 
    * @param layout the layout
    * @return the data (never {@code null}) keyed by the field id in the layout
    */
   public Map<String, Literal> getFormData(Layout layout);
}
