/*
 * Wraps a RestTemplate running over a pooled Apache HttpClient and bound to one root URI. The
 * constructor builds the pool through HttpClientFactory and then sets up message converters. Those
 * converters come from a static list built once under a lock and filtered per instance by media
 * type. The constructor then builds the interceptor chain: the static custom interceptors, then
 * the media-type or Accept-version interceptor, then the locale interceptor. The request methods
 * resolve resource paths against the root and delegate to the template. setMediaType and
 * setLocaleHeader rebuild the chain for requests sent after them.
 */
package com.vmware.vcac.platform.rest.client.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.vmware.vcac.platform.rest.RestTemplateIpv6;
import com.vmware.vcac.platform.rest.client.ConnectionConfiguration;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.error.ResponseErrorHandler;
import com.vmware.vcac.platform.rest.client.support.ApplicationZipMessageConverter;
import com.vmware.vcac.platform.rest.client.support.ISO8601DateFormatWithMilliseconds;
import com.vmware.vcac.platform.rest.client.support.ResourceSupportHttpMessageConverter;
import com.vmware.vcac.platform.rest.jackson.jaxb.CafeJacksonModule;
import com.vmware.vcac.platform.rest.jackson.jaxb.CafeValidationEventHandler;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.MarshallingHttpMessageConverter;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestClientImpl implements RestClient {
   public static final String SCAN_CUSTOM_PACKAGES_SYSTEM_PROPERTY_NAME = "rest.client.scan.custom.packages";
   public static final ISO8601DateFormat ISO8601_DATE_FORMAT = new ISO8601DateFormatWithMilliseconds();
   /**
    * Custom packages are appended into this list itself when the shared marshaller is built.
    */
   private static final List<String> predifinedPackagesToBeScan =
         new ArrayList<String>(Arrays.asList("com.vmware.vcac.**.rest.stubs", "com.vmware.vcac.platform.rest.data",
               "com.vmware.vcac.platform.content"));

   /**
    * Read only when the shared converters are first built, so it must be set before the first
    * client is constructed to take effect.
    */
   private static Collection<String> customPackagesToBeScan;
   /**
    * Copied into each interceptor chain when it is configured, ahead of the versioning and locale
    * interceptors; null means no custom interceptors.
    */
   private static List<ClientHttpRequestInterceptor> customRequestInterceptors;
   private static final Logger logger = LoggerFactory.getLogger(RestClientImpl.class);
   private final Authentication authentication;
   private final URI uri;
   private final ConnectionConfiguration connectionConfiguration;
   private final SSLContext sslContext;
   private final HostnameVerifier hostnameVerifier;
   private final RestTemplate template;
   // HttpClient is the connection pool, closing this client we will close all pooled connections.
   private final HttpClient httpClient;
   private boolean inClosingState; // Flag raised once this client is closed
   private MediaType mediaType;
   private LocaleHttpRequestInterceptor localeHttpRequestInterceptor;
   // Converters shared by all instances; built once, on first use.
   private static List<HttpMessageConverter<?>> availableMessageConverters = new ArrayList<HttpMessageConverter<?>>();

   /**
    * Create a connected instance of RestClient with the specified configuration. The best practise is to
    * call {@link RestClient#close()} to shutdown the HttpClient if it is
    * no more use/needed.
    *
    * @param uri the uri to communicate with.
    * @param authentication the authentication information used to access the
    *           remote API
    *           <p>
    *           Usage pattern:
    *           <list>
    *           <li>call {@link RestClient#createSubClient(String, Object...)}
    *           or any of the get/post/put/delete methods</li>
    *           <li>call {@link RestClient#close()} if we no longer need the client, closing the client will
    *           release all current http connections</li>
    *           </list>
    *           </p>
    */
   public RestClientImpl(URI uri, Authentication authentication, SSLContext sslContext,
         HostnameVerifier hostnameVerifier, ConnectionConfiguration connectionConfiguration) {
      this.uri = uri;
      this.connectionConfiguration = connectionConfiguration;
      this.authentication = authentication;
      this.sslContext = sslContext;
      this.hostnameVerifier = hostnameVerifier;
      // Each instance gets its own pool here, including sub-clients made by createSubClient, since
      // they come through this constructor.
      this.httpClient = HttpClientFactory.getInstance().makeClient(uri, authentication, sslContext, hostnameVerifier, connectionConfiguration);
      this.template = new RestTemplateIpv6(new HttpComponentsClientHttpRequestFactory(httpClient));

      // mediaType is still null at this point, so a new client starts with the Accept-version
      // interceptor, and its converters are filtered only if the rest.client.media.type property
      // indicates JSON.
      configureMessageConverters();
      configureCustomInterceptors();
   }

   @SuppressWarnings("unchecked")
   private void configureMessageConverters() {
      // The lock makes concurrent constructors build the shared list once, seeded from the default
      // converters of whichever instance's template gets there first.
      synchronized (availableMessageConverters) {
         if (availableMessageConverters.isEmpty()) {
            List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
            converters.addAll(this.template.getMessageConverters());
            // Resulting order: resource-support converter, marshalling converter, the template
            // defaults (with Jackson reconfigured), then the zip converter last.
            addDomainConverter(converters);
            availableMessageConverters.addAll(converters);
         }
      }
      filterConvertersBasedOnMediaType();
      // The error handler is given the converters selected just above, so error bodies are read
      // with the same set.
      template.setErrorHandler(new ResponseErrorHandler(template.getMessageConverters()));
   }

   /**
    *  Based on media type, remove MessageConverters that doesn't support this type of media.
    */
   private void filterConvertersBasedOnMediaType() {
      // In JSON mode, any converter whose supported types mention xml in their string form is
      // dropped entirely, even if it also supports JSON; the others are kept in their shared
      // order.
      if (isJsonMediaType()) {
         List<HttpMessageConverter<?>> filteredConverters = new ArrayList<HttpMessageConverter<?>>();
         for (HttpMessageConverter<?> converter : availableMessageConverters) {
            String supported = converter.getSupportedMediaTypes().toString().toLowerCase();
            if (!supported.contains("xml")) {
               filteredConverters.add(converter);
            }
         }
         template.setMessageConverters(filteredConverters);
      } else {
         // Otherwise every shared converter is used, with the two JAXB-based ones first.
         template.setMessageConverters(availableMessageConverters);
      }
   }

   private void addDomainConverter(List<HttpMessageConverter<?>> converters) {
      // JSON support must always be loaded
      configureJsonConverter(converters);

      Jaxb2Marshaller marshaller = configureJaxbMarshaller();
      // One marshaller serves both JAXB-based converters; indices 0 and 1 put them ahead of every
      // default converter, so they are consulted first.
      converters.add(0, new ResourceSupportHttpMessageConverter(marshaller));
      converters.add(1, new MarshallingHttpMessageConverter(marshaller));
      converters.add(new ApplicationZipMessageConverter());
   }

   private Jaxb2Marshaller configureJaxbMarshaller() {
      Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
      marshaller.setBeanClassLoader(getClass().getClassLoader());

      // Custom packages are merged into the predefined static list, not into a copy.
      if (customPackagesToBeScan != null && !customPackagesToBeScan.isEmpty()) {
         predifinedPackagesToBeScan.addAll(customPackagesToBeScan);
      }

      marshaller.setPackagesToScan(predifinedPackagesToBeScan.toArray(new String[0]));
      marshaller.setValidationEventHandler(new CafeValidationEventHandler());

      try {
         // Called by hand because the marshaller is created with new rather than managed by a
         // Spring container; any failure is rethrown unchecked, so the constructor fails.
         marshaller.afterPropertiesSet();
      } catch (Exception e) {
         logger.error("Unable to initialize ResourceMessageConverter, reason:", e);
         throw new RuntimeException(e);
      }
      return marshaller;
   }

   private void configureJsonConverter(List<HttpMessageConverter<?>> converters) {
      // Changes the ObjectMapper of the existing Jackson converter in place rather than adding
      // one: dates are written as strings in ISO8601_DATE_FORMAT, and unknown JSON properties are
      // ignored. With no Jackson converter in the list, nothing changes.
      for (HttpMessageConverter<?> converter : converters) {
         if (converter instanceof MappingJackson2HttpMessageConverter) {
            ObjectMapper objectMapper = ((MappingJackson2HttpMessageConverter) converter).getObjectMapper();
            objectMapper.registerModule(new CafeJacksonModule());
            objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
            objectMapper.setDateFormat(ISO8601_DATE_FORMAT);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
         }
      }
   }

   private void configureCustomInterceptors() {
      List<ClientHttpRequestInterceptor> interceptors = null;
      // A fresh list is built on each call, so reconfiguring replaces interceptors rather than
      // accumulating them.
      if (customRequestInterceptors == null) {
         interceptors = new ArrayList<ClientHttpRequestInterceptor>(1);
      } else {
         interceptors = new ArrayList<ClientHttpRequestInterceptor>(customRequestInterceptors);
      }

      interceptors.add(getMediaTypeAndVersioningRequestInterceptor());

      if (localeHttpRequestInterceptor != null) {
         interceptors.add(localeHttpRequestInterceptor);
      }
      // RestTemplate applies interceptors in list order, so the locale interceptor, when present,
      // runs last.
      template.setInterceptors(interceptors);
   }

   @Override
   public Authentication getAuthentication() {
      return authentication;
   }

   @Override
   public RestTemplate getRestTemplate() {
      return template;
   }

   @Override
   public URI appendToRoot(String part) {
      try {
         if (StringUtil.isNullOrEmpty(part)) {
            return uri;
         } else {
            String s = uri.toString();
            if (!s.endsWith("/") && !part.startsWith("/")) {
               s = s + "/";
            }
            return new URI(s + part);
         }
      } catch (URISyntaxException e) {
         // Turns the checked syntax error into an unchecked one that names the offending part.
         throw new IllegalArgumentException("cannot make uri using part " + part, e);
      }
   }

   @Override
   public String appendToRootAsString(String part) {
      // Kept as a string so RestTemplate can expand {placeholders} with the URL variables. The
      // slash is added based only on the root, so root .../api with part /vms gives .../api//vms.
      String s = uri.toString();
      if (!s.endsWith("/")) {
         s = s + "/";
      }
      return s + part;
   }

   @Override
   public <T> T get(String resourceUrl, Class<T> type) {
      // The overloads without URL variables pass a URI, so braces in the path are not expanded as
      // templates; the overloads with variables pass a string template.
      return getRestTemplate().getForObject(appendToRoot(resourceUrl), type);
   }

   @Override
   public <T> T get(String resourceUrl, Class<T> type, Object... urlVariables) {
      return getRestTemplate().getForObject(appendToRootAsString(resourceUrl), type, urlVariables);
   }

   @Override
   public <T> T getByParameterizedType(String resourceUrl, ParameterizedTypeReference<T> responseType, Object... urlVariables) {
      // A null request entity sends no body; the type reference keeps generic element types such
      // as List<Foo> for conversion.
      return getRestTemplate().exchange(appendToRootAsString(resourceUrl), HttpMethod.GET, null, responseType, urlVariables).getBody();
   }

   @Override
   public <T> T getByParameterizedType(String resourceUrl, ParameterizedTypeReference<T> responseType, Map<String, ?> variables) {
      return getRestTemplate().exchange(appendToRootAsString(resourceUrl), HttpMethod.GET, null, responseType, variables).getBody();
   }

   @Override
   public <T> ResponseEntity<T> getForEntity(String resourceUrl, Class<T> type, Object... urlVariables) {
      return getRestTemplate().getForEntity(appendToRootAsString(resourceUrl), type, urlVariables);
   }

   @Override
   public void delete(String resourceUrl) {
      getRestTemplate().delete(appendToRoot(resourceUrl));
   }

   @Override
   public void delete(String resourceUrl, Object... urlVariables) {
      getRestTemplate().delete(appendToRootAsString(resourceUrl), urlVariables);
   }

   @Override
   public URI post(String resourceUrl, Object newEntity) {
      // Returns the Location header of the response, or null when the response has none.
      URI location = getRestTemplate().postForLocation(appendToRoot(resourceUrl), newEntity);
      return location;
   }

   @Override
   public URI post(String resourceUrl, Object newEntity, Object... urlVariables) {
      URI location = getRestTemplate().postForLocation(appendToRootAsString(resourceUrl), newEntity, urlVariables);
      return location;
   }

   @Override
   public <T> T post(String resourceUrl, Object newEntity, Class<T> responseType) {
      T response = getRestTemplate().postForObject(appendToRootAsString(resourceUrl), newEntity, responseType);
      return response;
   }

   @Override
   public <T> T post(String resourceUrl, Object newEntity, Class<T> responseType, Object... urlVariables) {
      T response = getRestTemplate().postForObject(appendToRootAsString(resourceUrl), newEntity, responseType, urlVariables);
      return response;
   }

   @Override
   public void put(String resourceUrl, Object object) {
      getRestTemplate().put(appendToRoot(resourceUrl), object);
   }

   @Override
   public void put(String resourceUrl, Object object, Object... urlVariables) {
      getRestTemplate().put(appendToRootAsString(resourceUrl), object, urlVariables);
   }

   /**
    * Shutdown this client, marking it closed and shutting down the connection
    * manager of its HttpClient.
    */
   @Override
   public synchronized void close() {
      // The flag is set first, so isClosed reports true even if the shutdown call throws.
      inClosingState = true;
      this.httpClient.getConnectionManager().shutdown();
   }

   @Override
   public boolean isClosed() {
      return inClosingState;
   }

   @Override
   public synchronized void setMediaType(MediaType mediaType) {
      // Rebuilds the chain and refilters the converters so the new type applies to later requests.
      // JSON, XML or null keep the Accept-version interceptor; any other type gets a
      // MediaTypeHttpRequestInterceptor; a json subtype drops the xml converters.
      this.mediaType = mediaType;
      configureCustomInterceptors();
      filterConvertersBasedOnMediaType();
   }

   private ClientHttpRequestInterceptor getMediaTypeAndVersioningRequestInterceptor() {
      // Equality includes parameters, so application/json with a charset parameter does not match
      // APPLICATION_JSON and takes the MediaTypeHttpRequestInterceptor branch.
      if (mediaType == null || MediaType.APPLICATION_JSON.equals(mediaType) || MediaType.APPLICATION_XML.equals(mediaType)) {
         return AcceptVersionHttpRequestInterceptor.INSTANCE;
      } else {
         return new MediaTypeHttpRequestInterceptor(mediaType);
      }
   }

   @Override
   public MediaType getMediaType() {
      return mediaType;
   }

   /**
    * @return True if a JSON media type is set, or else if the rest.client.media.type
    *         system property is set and doesn't contain application/xml; otherwise false
    */
   protected boolean isJsonMediaType() {
      // For example, application/hal+json matches through its subtype. A non-JSON mediaType still
      // falls through to the property check, so an xml mediaType combined with the property
      // application/json returns true.
      if (mediaType != null && mediaType.getSubtype().toLowerCase().contains("json")) {
         return true;
      }
      String systemMediaType = System.getProperty("rest.client.media.type");
      if (systemMediaType != null) {
         return !systemMediaType.contains("application/xml");
      }
      return false;
   }

   @Override
   public RestClient createSubClient(String subPath, Object... uriVariables) {
      // A subpath containing "?" is split there: "vms/{id}?page=1" gives the path segment
      // "vms/{id}" and the query "page=1". A blank query part is not added.
      Assert.hasText(subPath, "Subpath was null or empty");

      final UriComponentsBuilder builder = UriComponentsBuilder.fromUri(uri);

      if (StringUtils.contains(subPath, "?")) {
         String[] splitStr = StringUtils.split(subPath, "?");
         subPath = splitStr[0];

         if (StringUtils.isNotBlank(splitStr[1])) {
            builder.query(splitStr[1]);
         }
      }

      // uriVariables are expanded into both the appended segment and the query, in order.
      final URI newUri = builder.pathSegment(subPath).buildAndExpand(uriVariables).toUri();
      // The child gets its own pool and template, and starts with a null mediaType and no locale
      // header instead of inheriting this client's.
      return new RestClientImpl(newUri, authentication, sslContext, hostnameVerifier, connectionConfiguration);
   }

	/**
	 * Allows users of the API to scan specific custom packages with JAXB annotations
	 * for marshaling.
	 * 
	 * @param customPackagesToScan
	 *            the packages to scan in addition to the predefined ones
	 */
	public static void setCustomPackagesToBeScan(List<String> customPackagesToScan) {
		// Stored by reference and read only when the shared converters are first built.
		Assert.notNull(customPackagesToScan, "customPackagesToScan can't be null.");
		customPackagesToBeScan = customPackagesToScan;
	}

	/**
	 * Applies to every client whose chain is configured after this call, including existing
	 * clients once setMediaType or setLocaleHeader rebuilds their chain.
	 */
	public static void setCustomRequestInterceptors(List<ClientHttpRequestInterceptor> interceptors) {
		Assert.notNull(interceptors, "clientHttpRequestInterceptor can't be null.");
		customRequestInterceptors = interceptors;
	}

   @Override
   public synchronized void setLocaleHeader(String acceptLanguageHeaderValue) {
      // Null removes the Accept-Language interceptor. Either way the chain is rebuilt, which also
      // re-reads mediaType and the static custom interceptors.
      if (acceptLanguageHeaderValue == null) {
         localeHttpRequestInterceptor = null;
      } else {
         localeHttpRequestInterceptor = new LocaleHttpRequestInterceptor(acceptLanguageHeaderValue);
      }
      configureCustomInterceptors();
   }
}
