package com.vmware.vcac.platform.content.forms.provider;

import com.vmware.vcac.platform.content.common.endpoints.EndpointResolver;
import com.vmware.vcac.platform.content.forms.ExtensionForm;
import com.vmware.vcac.platform.content.forms.ExternalFormReference;
import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.content.forms.FormReference;
import com.vmware.vcac.platform.content.forms.FormReferenceVisitor;
import com.vmware.vcac.platform.content.forms.StaticForm;
import com.vmware.vcac.platform.content.layout.Layout;
import com.vmware.vcac.platform.content.layout.builder.LayoutBuilder;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.util.Assert;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring service that resolves references to forms to provider instances. The
 * resolver will use the provided endpoint and form id to request a form
 * definition from a remote server. Data fetcher will be used to query
 * additional information that is needed to populate fields in the layout
 * instance. It may seems a bit odd that a resolver dereferences not only the
 * form but also the data of the form but this allows it to find and create the
 * most appropriate provider and data fetcher implementation for a specific
 * form.
 * 
 */
@Component
public class FormReferenceResolver {

   /**
    * Logs at debug level only, to trace which form and instance id are being resolved.
    */
   private static final Logger logger =
      LoggerFactory.getLogger(FormReferenceResolver.class);


   /**
    * Injected by Spring; external references are turned into providers only through this factory.
    */
   @Autowired
   private ExternalFormsProviderFactory externalFormsProviderFactory;


   public FormReferenceResolver()
   {
   }

   /**
    * Resolves a form reference to a provider. According to the semantics of
    * this method, external references may make a callout to a remote server to
    * dereference the definitions.
    * 
    * @param formReference the form to resolve (maybe {@code null} denoting an
    *           empty form)
    * @param instanceId the instance id
    * @param context context of this instance
    * @param endpointResolver resolver for resolving remote endpoints
    * @param dataFetcher fetcher for data required to populate a layout
    * @return the provider that results from resolving the reference or a
    *         provider which will always provide an empty form
    * @throws IllegalArgumentException if the endpoint resolver or data fetcher
    *            was {@code null} or form resolution requires an instance id and
    *            none was provided
    */
   public FormsProvider resolve(FormReference formReference, Object instanceId,
                                Map<String, ?> context,
                                EndpointResolver endpointResolver,
                                FormDataFetcher dataFetcher)
   {
      // A null reference short-circuits before the argument checks, so a null resolver, fetcher or
      // instance id is accepted when there is no form.
      if (formReference == null) {
         logger.debug("No form defined");
         return EmptyFormProvider.INSTANCE;
      }

      logger.debug("Form defined {}", formReference);

      // These checks apply to every non-null reference, whether static, extension or external, so
      // an instance id is always required here.
      Assert.notNull(endpointResolver, "Endpoint resolver was null");
      Assert.notNull(dataFetcher, "Data fetcher was null");
      Assert.notNull(instanceId, "Instance id was null");

      logger.debug("Instance id {}", instanceId);

      // Double dispatch picks the visited overload that matches the concrete reference type.
      return formReference.accept(new ReferenceVisitor(endpointResolver,
                                                       dataFetcher, instanceId,
                                                       context));
   }

   /**
    * Convenience overload that resolves without a context, passing null on to the main method.
    */
   public FormsProvider resolve(FormReference formReference, Object instanceId,
                                EndpointResolver endpointResolver,
                                FormDataFetcher dataFetcher)
   {
      return resolve(formReference, instanceId, null, endpointResolver,
                     dataFetcher);
   }


   /**
    * Strategy visitor for resolving forms
    */
   private class ReferenceVisitor
      implements FormReferenceVisitor<FormsProvider> {

      /**
       * State captured per resolve call, so one visitor is never reused across calls.
       */
      private EndpointResolver endpointResolver;
      private FormDataFetcher dataFetcher;
      private Object instanceId;
      /**
       * May be null when the overload without a context is used; it is handed to the external
       * factory unchanged.
       */
      private Map<String, ?> context;


      public ReferenceVisitor(EndpointResolver endpointResolver,
                              FormDataFetcher dataFetcher, Object instanceId,
                              Map<String, ?> context)
      {
         this.endpointResolver = endpointResolver;
         this.dataFetcher = dataFetcher;
         this.instanceId = instanceId;
         this.context = context;
      }

      @Override
      public FormsProvider visited(ExternalFormReference externalFormReference)
      {
         // The endpoint is looked up from the resolver on each visit, at the moment the external
         // provider is created.
         Assert.notNull(externalFormReference, "Form reference was null");

         String formId = externalFormReference.getFormId();
         return externalFormsProviderFactory.create(
            endpointResolver.getEndpoint(), formId, instanceId, context);
      }

      @Override
      public FormsProvider visited(StaticForm staticForm)
      {
         // Static forms carry their own layout; only the data is fetched.
         Layout layout = staticForm.getLayout();
         return createProvider(layout);
      }

      @Override
      public FormsProvider visited(ExtensionForm extensionForm)
      {
         // Builds a one-page, one-grid, one-row layout holding a single extension. A span of 4 is
         // the full-width value also used in LayoutUtil. Unlike the LayoutUtil helpers, no element
         // id is set here.
         Layout layout = new LayoutBuilder().addPage().addGrid().addRow()
            .addExtension()
            .withExtensionId(extensionForm.getExtensionId())
            .withExtensionPointId(extensionForm.getExtensionPointId())
            .withSpan(4).done().done()
            .done().done().build();
         return createProvider(layout);
      }

      /**
       * Data is fetched once, when the provider is created, and then frozen into the Form held by
       * the static provider.
       */
      protected FormsProvider createProvider(Layout layout)
      {
         Map<String, Literal> data = dataFetcher.getFormData(layout);
         return new StaticFormsProvider(new Form(layout, data));
      }
   }

}
