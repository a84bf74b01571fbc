// Stand-in for the automation platform's interceptor that sets the Accept-Language header.
package com.vmware.vcac.platform.rest.client.impl;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sets Accept-Language on every request.
 */
public class LocaleHttpRequestInterceptor implements ClientHttpRequestInterceptor {

    private final String acceptLanguage;

    public LocaleHttpRequestInterceptor(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        request.getHeaders().set(HttpHeaders.ACCEPT_LANGUAGE, acceptLanguage);
        return execution.execute(request, body);
    }
}
