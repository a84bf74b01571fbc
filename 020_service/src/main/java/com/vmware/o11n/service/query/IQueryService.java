package com.vmware.o11n.service.query;

import ch.dunes.model.IModelObject;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Generic query of stored objects by type name.
 */
public interface IQueryService {

    <T extends IModelObject> DunesQueryResult findForQuery(String dunesObjectName, DunesQuery query) throws DunesServerException;

    <T extends IModelObject> Collection<T> findAll(String dunesObjectName) throws DunesServerException;

    /**
     * Unlike the methods above, it takes no type name, and its type parameter T appears in no
     * argument or result.
     */
    public<T extends IModelObject> DunesQueryResult findWorkflowTokensForQuery(DunesQuery query) throws DunesServerException;
}
