/*
 * Describes a query for the single object named by a URI. The URI is either given directly or
 * composed from namespace, simple type and id.
 */
package com.vmware.o11n.sdk.queryservice;

import com.vmware.o11n.sdk.util.DunesURIHelper;

import java.net.URI;
import java.net.URISyntaxException;

public class UriQuery extends SimpleQuery implements IUriQuery {

    public UriQuery(String namespace, URI uri) throws URISyntaxException {
        super(namespace);
        this.uri = uri;
    }

    public UriQuery(String namespace, String simpleType, String id)
            throws URISyntaxException {
        super(namespace);
        // java.net.URI parses the composed string here and throws URISyntaxException if it is
        // malformed.
        this.uri = new URI(DunesURIHelper.createDunesUri(namespace, simpleType, id));
    }

    private URI uri;

    @Override
    public URI getUri() {
        return this.uri;
    }

    @Override
    protected String attributeToString() {
        return String.format("%s, uri:%s",
            super.attributeToString(), getUri());
    }
}
