// Stand-in for the automation platform's RestTemplate variant that keeps IPv6 literal hosts bracketed in URIs.
package com.vmware.vcac.platform.rest;

import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * A {@link RestTemplate} that brackets a bare IPv6 literal host before the request is created.
 */
public class RestTemplateIpv6 extends RestTemplate {

    public RestTemplateIpv6(ClientHttpRequestFactory requestFactory) {
        super(requestFactory);
    }

    @Override
    protected ClientHttpRequest createRequest(URI url, HttpMethod method) throws java.io.IOException {
        return super.createRequest(bracketIpv6Host(url), method);
    }

    private static URI bracketIpv6Host(URI url) {
        String host = url.getHost();
        if (host == null || !host.contains(":") || host.startsWith("[")) {
            return url;
        }
        try {
            return new URI(url.getScheme(), url.getUserInfo(), "[" + host + "]", url.getPort(),
                    url.getPath(), url.getQuery(), url.getFragment());
        } catch (java.net.URISyntaxException e) {
            return url;
        }
    }
}
