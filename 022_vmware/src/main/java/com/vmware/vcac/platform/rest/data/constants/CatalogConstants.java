/*
 * Names of forms context keys, held as interface constants.
 */
package com.vmware.vcac.platform.rest.data.constants;

/**
 * Catalog related constants.
 */
public interface CatalogConstants {

   // Forms context keys
   String FORMS_CONTEXT_RESOURCE_ID = "resourceId";
   String FORMS_CONTEXT_CATALOG_RESOURCE_ID = "catalogResourceId";
   String FORMS_CONTEXT_REQUEST_BINDING_ID = "requestId";
   /**
    * Interface fields are implicitly public static final, so this public modifier adds nothing.
    */
   public String FORMS_CONTEXT_SUBTENANT_ID = "subtenantId";

}
