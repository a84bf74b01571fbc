// Stand-in for the automation platform's REST error handler: HTTP errors become Spring client/server exceptions with the body text.
package com.vmware.vcac.platform.rest.client.error;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;

/**
 * Error handler of the platform REST clients; logs the failing status and then raises the
 * standard Spring exceptions.
 */
public class ResponseErrorHandler extends DefaultResponseErrorHandler {

    private static final Logger logger = LoggerFactory.getLogger(ResponseErrorHandler.class);

    private final List<HttpMessageConverter<?>> messageConverters;

    public ResponseErrorHandler(List<HttpMessageConverter<?>> messageConverters) {
        this.messageConverters = messageConverters;
    }

    public List<HttpMessageConverter<?>> getMessageConverters() {
        return messageConverters;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        logger.debug("REST call failed with status {} {}", response.getRawStatusCode(), response.getStatusText());
        super.handleError(response);
    }
}
