/*
 * Routes form-element value and metadata lookups to component providers chosen by an id prefix,
 * with a default provider for ids that carry no prefix. getElementValues asks findProvider for a
 * match; a prefixed match is served by the matched provider with the reduced id, and anything else
 * goes unchanged to the default provider. getElementMetadata groups the affected elements by
 * prefix and sends one reduced request per group. It then prepends the prefix to every returned
 * update id and merges all groups into a single response.
 */
package com.vmware.vcac.platform.content.common.provider;

import com.vmware.vcac.platform.content.forms.comms.ElementMetadataRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataResponse;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesResponse;
import com.vmware.vcac.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Delegates to other component ElementMetadataProvider instances and namespaces the requests/responses.
 * @param <T> type of provider
 */
public class CompositeElementMetadataProvider<T extends ElementMetadataProvider>
                                                   extends AbstractCompositeProvider<T>
                                                   implements ElementMetadataProvider {

   public CompositeElementMetadataProvider() {
   }

   /**
    * The provider given here is the one getElementValues uses for every id that findProvider
    * reports as unprefixed.
    */
   public CompositeElementMetadataProvider(T defaultProvider) {
      super(defaultProvider);
   }

   @Override
   public ElementValuesResponse getElementValues(String elementId, ElementValuesRequest elementValuesRequest) {

      FindResult<T> result = findProvider(elementId);

      // Only a prefixed result carries a prefix and reduced id, so the unprefixed branch passes
      // the caller's original id and request through untouched.
      if (result.isPrefixed()) {
         return getElementValuesPrefixed(result.getPrefix(), result.getReducedElementId(), elementValuesRequest, result.getProvider());
      } else {
         return getDefaultProvider().getElementValues(elementId, elementValuesRequest);
      }
   }

   /**
    * Only the dependency values go through stripPrefixFromValues; text, tenant ID, associate value
    * and paging info are copied as they are. The provider's response is returned without adding
    * the prefix back.
    */
   protected ElementValuesResponse getElementValuesPrefixed(String prefix, String reducedElementId,
         ElementValuesRequest elementValuesRequest, T provider) {

      // Build a new request without the prefix
      ElementValuesRequest reducedRequest = new ElementValuesRequest(elementValuesRequest.getText(),
         elementValuesRequest.getTenantId(),
         stripPrefixFromValues(prefix, elementValuesRequest.getDependencyValues().asMap()),
         elementValuesRequest.getAssociateValue(), elementValuesRequest.getPagingInfo());

      return provider.getElementValues(reducedElementId, reducedRequest);
   }

   @Override
   public ElementMetadataResponse getElementMetadata(ElementMetadataRequest request) {

      // Each map entry becomes exactly one call to one component provider, carrying all affected
      // elements that share that prefix.
      Map<String, List<String>> pathsByPrefix = getPathsByPrefix(request.getAffectedElements());
      ElementMetadataResponse response = new ElementMetadataResponse();

      for (Map.Entry<String, List<String>> entry : pathsByPrefix.entrySet()) {
         String prefix = entry.getKey();
         T provider = getProvider(prefix);

         // Build a new request without the prefix
         ElementMetadataRequest rRequest = new ElementMetadataRequest();
         // Trigger and form values are reduced with the same prefix as the group, so the component
         // sees the ids in its own namespace.
         rRequest.setTrigger(StringUtil.stripPrefix(prefix, request.getTrigger()));
         rRequest.setFormValuesAsMap(stripPrefixFromValues(prefix, request.getFormValues().asMap()));
         rRequest.setAffectedElements(entry.getValue());

         // The component answers with ids in its own namespace, so they must be prefixed again
         // before they are merged with the other groups.
         ElementMetadataResponse rResp = provider.getElementMetadata(rRequest);
         // Add the prefix to the result and include in our response
         response.getElementUpdates().addAll(
               addPrefixToElementUpdateEntries(prefix, rResp.getElementUpdates()));
      }
      // If there are no affected elements, no provider is called and the response holds no
      // updates.
      return response;
   }

   protected List<ElementMetadataResponse.ElementUpdateEntry> addPrefixToElementUpdateEntries(String prefix,
         List<ElementMetadataResponse.ElementUpdateEntry> entries) {

      List<ElementMetadataResponse.ElementUpdateEntry> result = new ArrayList<>();
      // Each entry is rebuilt rather than altered; for example, prefix "vm." and id "cpu" become
      // "vm.cpu", while permissible and facet values are kept.
      for (ElementMetadataResponse.ElementUpdateEntry e:entries) {
         ElementMetadataResponse.ElementUpdateEntry prefixEntry = new ElementMetadataResponse.ElementUpdateEntry(
            prefix + e.getId(),
            e.getPermissibleValues(),
            e.getFacetValues()
         );
         result.add(prefixEntry);
      }

      return result;
   }
}
