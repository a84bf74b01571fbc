/*
 * Declares the operations of a REST client: resolving paths against a root, and typed GET, POST,
 * PUT and DELETE calls with or without URI variables. It also exposes the underlying Spring
 * RestTemplate and the authentication, media type and locale settings, creates sub-clients, and
 * can be closed.
 */
package com.vmware.vcac.platform.rest.client;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;

import java.net.URI;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public interface RestClient {

	static final String API_VERSION = "6.1";

    /**
     * Requests page index 1 with a size of Integer.MAX_VALUE, so the page size sets no practical
     * limit on result count.
     */
    static final Pageable MAX_PAGE =  new PageRequest(1, Integer.MAX_VALUE);

    RestTemplate getRestTemplate();

    URI appendToRoot(String path);

    String appendToRootAsString(String path);

    Authentication getAuthentication();

    <T> T get(String path, Class<T> responseType);

    URI post(String path, Object request);

    <T> T post(String path, Object request, Class<T> responseType);

    void put(String path, Object request);

    void delete(String path);

    <T> T get(String path, Class<T> responseType, Object... uriVariables);

	<T> T getByParameterizedType(String path, ParameterizedTypeReference<T> responseType, Object... uriVariables);

	<T> T getByParameterizedType(String path, ParameterizedTypeReference<T> responseType,
			Map<String, ?> uriVariables);

    <T> ResponseEntity<T> getForEntity(String path, Class<T> responseType, Object... uriVariables);

    /**
     * These vararg overloads take URI variables by position; getByParameterizedType also has a Map
     * form for named values.
     */
    URI post(String path, Object request, Object... uriVariables);

    <T> T post(String path, Object request, Class<T> responseType, Object... uriVariables);

    void put(String path, Object request, Object... uriVariables);

    void delete(String path, Object... uriVariables);

    void close();

    boolean isClosed();

    void setMediaType(MediaType mediaType);

    MediaType getMediaType();

    /**
     * Takes a path and URI variables in the same form as the request methods and returns another
     * RestClient.
     */
    RestClient createSubClient(String path, Object... uriVariables);

    void setLocaleHeader(String locale);
}
