// Stand-in for the automation platform's base of REST service clients: path templates, paging and query parameters over a RestClient.
package com.vmware.vcac.platform.rest.client.services;

import java.net.URI;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import com.vmware.vcac.platform.rest.client.RestClient;

/**
 * Base class of the REST service clients. Paths are relative to the client's root and may hold
 * "{name}" variables expanded from the arguments.
 */
public abstract class AbstractService {

    public static final String PAGE_PARAMETER = "page";
    public static final String LIMIT_PARAMETER = "limit";

    private final RestClient restClient;

    protected AbstractService(RestClient restClient) {
        this.restClient = restClient;
    }

    public RestClient getRestClient() {
        return restClient;
    }

    protected RestTemplate getRestTemplate() {
        return restClient.getRestTemplate();
    }

    protected <T> T get(String path, Class<T> responseType) {
        return restClient.get(path, responseType);
    }

    protected <T> T get(String path, Class<T> responseType, Object... uriVariables) {
        return restClient.get(path, responseType, uriVariables);
    }

    protected <T> T get(String path, Pageable pageable, ParameterizedTypeReference<T> responseType,
            Object... uriVariables) {
        return restClient.getByParameterizedType(appendPageParameters(path, pageable), responseType, uriVariables);
    }

    protected <T> T get(String path, Pageable pageable, ParameterizedTypeReference<T> responseType,
            Map<String, ?> queryParameters, Object[] uriVariables) {
        String url = appendQueryParameters(appendPageParameters(path, pageable), queryParameters);
        return restClient.getByParameterizedType(url, responseType, uriVariables);
    }

    protected URI post(String path, Object request, Object... uriVariables) {
        return restClient.post(path, request, uriVariables);
    }

    protected <T> T postForObject(String path, Object request, Class<T> responseType, Object... uriVariables) {
        return restClient.post(path, request, responseType, uriVariables);
    }

    protected void put(String path, Object request, Object... uriVariables) {
        restClient.put(path, request, uriVariables);
    }

    protected void delete(String path, Object... uriVariables) {
        restClient.delete(path, uriVariables);
    }

    /**
     * Adds each parameter as "?name=value" (a null value gives a bare "name").
     */
    protected String appendQueryParameters(String path, Map<String, ?> parameters) {
        if (parameters == null || parameters.isEmpty()) {
            return path;
        }
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(path);
        for (Map.Entry<String, ?> entry : parameters.entrySet()) {
            if (entry.getValue() == null) {
                builder.queryParam(entry.getKey());
            } else {
                builder.queryParam(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toUriString();
    }

    protected void putParameterIfProvided(Map<String, Object> parameters, String name, Object value) {
        if (value != null) {
            parameters.put(name, value);
        }
    }

    private String appendPageParameters(String path, Pageable pageable) {
        if (pageable == null) {
            return path;
        }
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(path);
        builder.queryParam(PAGE_PARAMETER, pageable.getPageNumber());
        builder.queryParam(LIMIT_PARAMETER, pageable.getPageSize());
        return builder.build().toUriString();
    }
}
