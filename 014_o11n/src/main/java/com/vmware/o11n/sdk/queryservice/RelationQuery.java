/*
 * Describes a query for the objects linked to one parent through a named relation. The parent is
 * either given as a URI or built from namespace, simple type and parent id. Each way has a form
 * with and without maxResult and startIndex, which go to ListQuery. attributeToString adds
 * parentUri and relationName to the superclass text.
 */
package com.vmware.o11n.sdk.queryservice;

import com.vmware.o11n.sdk.util.DunesURIHelper;

import java.net.URI;
import java.net.URISyntaxException;

public class RelationQuery extends ListQuery implements IRelationQuery {

    /**
     * The parent URI is stored as given and nothing is parsed, yet URISyntaxException is still
     * declared, so callers must handle it anyway.
     */
    public RelationQuery(String namespace, URI parent,
            String relationName) throws URISyntaxException  {

        super(namespace);
        this.parentUri = parent;
        this.relationName = relationName;
    }

    public RelationQuery(String namespace, String simpleType, String parentId,
            String relationName) throws URISyntaxException  {

        super(namespace);
        // The parent reference takes two steps: createDunesUri composes it from namespace, type
        // and id, then toUri wraps it and getURI yields the java.net.URI that is stored.
        this.parentUri = DunesURIHelper.toUri(DunesURIHelper.createDunesUri(namespace,
                simpleType, parentId)).getURI();
        this.relationName = relationName;
    }

    public RelationQuery(String namespace, URI parent, String relationName, int maxResult,
            int startIndex) throws URISyntaxException  {

        // The paging values are passed to ListQuery unchanged, in the order maxResult then
        // startIndex, which is the reverse of the names in the description.
        super(namespace, maxResult, startIndex);
        this.parentUri = parent;
        this.relationName = relationName;
    }

    public RelationQuery(String namespace, String simpleType, String parentId,
            String relationName, int maxResult, int startIndex) throws URISyntaxException {

        super(namespace, maxResult, startIndex);
        this.parentUri = DunesURIHelper.toUri(DunesURIHelper.createDunesUri(namespace,
                simpleType, parentId)).getURI();
        this.relationName = relationName;
    }

    /**
     * uri representing relations parent
     */
    private URI parentUri;

    private String relationName;

    @Override
    public URI getParentUri() {
        return parentUri;
    }

    @Override
    public String getRelationName() {
        return relationName;
    }

    @Override
    protected String attributeToString() {
        // Appends to the base attributes, giving text such as "<base>, parentUri:<uri>,
        // relationName:children".
        return String.format("%s, parentUri:%s, relationName:%s",
            super.attributeToString(), getParentUri(), getRelationName());
    }
}
