// Stand-in for the automation platform's interceptor that sets Accept and Content-Type to a given media type.
package com.vmware.vcac.platform.rest.client.impl;

import java.io.IOException;
import java.util.Collections;

import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Asks for and sends the configured media type.
 */
public class MediaTypeHttpRequestInterceptor implements ClientHttpRequestInterceptor {

    private final MediaType mediaType;

    public MediaTypeHttpRequestInterceptor(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        request.getHeaders().setAccept(Collections.singletonList(mediaType));
        if (body != null && body.length > 0) {
            request.getHeaders().setContentType(mediaType);
        }
        return execution.execute(request, body);
    }
}
