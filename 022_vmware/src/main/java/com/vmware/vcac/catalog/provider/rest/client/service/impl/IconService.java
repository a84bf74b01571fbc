/*
 * Sends icon uploads and lookups to the provider icons endpoint through the inherited REST client.
 * Both methods expand the same path template with the icon id: uploads PUT the raw bytes with the
 * caller's content type, and lookups read the response as an Icon.
 */
package com.vmware.vcac.catalog.provider.rest.client.service.impl;

import com.vmware.vcac.catalog.rest.stubs.Icon;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.StringUtil;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.util.UriComponentsBuilder;

public class IconService extends AbstractService {
    /**
     * The {0} placeholder is filled by buildAndExpand with the icon id, so id abc gives
     * provider/icons/abc.
     */
    private static final String PROVIDER_URL = "provider/icons/{0}";

    public IconService(final RestClient restClient) {
        super(restClient);
    }

    public void createOrUpdateIcon(final String id, final String contentType,
            final String tenant, final String subTenant, final byte[] content) {
        Assert.hasText(id, "The id must not be empty");

        final UriComponentsBuilder uri = UriComponentsBuilder
                .fromPath(PROVIDER_URL);
        // The team parameter is sent only when a tenant is present, so a subTenant given without a
        // tenant is dropped.
        if (!StringUtil.isNullOrEmpty(tenant)) {
            uri.queryParam("tenant", tenant);

            if (!StringUtil.isNullOrEmpty(subTenant)) {
                uri.queryParam("team", subTenant);
            }
        }

        final HttpHeaders headers = new HttpHeaders();
        // parseMediaType throws on an empty or malformed contentType, so a bad value fails before
        // any request is sent.
        headers.setContentType(MediaType.parseMediaType(contentType));
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

        final HttpEntity<byte[]> entity = new HttpEntity<byte[]>(content,
                headers);

        this.getRestClient().put(
                uri.buildAndExpand(id).toUriString(),
                entity);
    }

    public Icon getIcon(final String id) {
        Assert.hasText(id, "The id cannot be null.");

        final String uri = UriComponentsBuilder.fromPath(PROVIDER_URL)
                .buildAndExpand(id).toUriString();
        return get(uri, Icon.class);
    }

}
