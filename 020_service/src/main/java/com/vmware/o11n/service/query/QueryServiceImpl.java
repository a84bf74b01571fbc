/*
 * Resolves a repository from an object type name through the shared registry, runs either a full
 * load or a DunesQuery on it, and converts the stored entities into model objects. Both query
 * methods share one conversion step. That step copies the total and maximum counts next to the
 * converted elements in a DunesQueryResult. An unknown type name is logged as a warning and raised
 * as a DunesServerException.
 */
package com.vmware.o11n.service.query;

import ch.dunes.model.IModelObject;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.repository.support.QueryResult;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;
import com.vmware.o11n.service.repository.support.VcoRepositoryRegistry;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level read-only transaction wraps each public method, so the repository read and the
 * entity conversion run inside the same transaction.
 */
@Service
@Transactional(readOnly = true)
public class QueryServiceImpl implements IQueryService {
    private static final Logger log = LoggerFactory.getLogger(QueryServiceImpl.class);

    @Autowired
    private VcoRepositoryRegistry registry;

    @Override
    public <T extends IModelObject> DunesQueryResult findForQuery(String dunesObjectName, DunesQuery query) throws DunesServerException  {

        VcoCustomRepository<? extends ModelAware<T>> repository = registry.repositoryFor(dunesObjectName);
        // A null result means no repository is registered under that name, so the method fails
        // before any query runs.
        if (null == repository) {
            log.warn("Object '" + dunesObjectName + "' is unknown.");
            throw new DunesServerException("Unknown object type '" + dunesObjectName + "'");
        }

        QueryResult<? extends ModelAware<T>> queryResult = repository.findAll(query);
        return convertToDunesQueryResult(queryResult);
    }

    @Override
    public <T extends IModelObject> Collection<T> findAll(String dunesObjectName) throws DunesServerException {

        VcoCustomRepository<? extends ModelAware<T>> repository = registry.repositoryFor(dunesObjectName);
        if (null == repository) {
            log.warn("Object '" + dunesObjectName + "' is unknown.");
            throw new DunesServerException("Unknown object type '" + dunesObjectName + "'");
        }

        // Loads all entities of the type and converts them to model objects.
        return DunesObjectConvertor.convertEntityToModelObjects(repository.findAll());
    }

    @Override
    public<T extends IModelObject> DunesQueryResult findWorkflowTokensForQuery(DunesQuery query) throws DunesServerException {

        // The type name is fixed here instead of being passed in.
        VcoCustomRepository<? extends ModelAware<T>> repository = registry.repositoryFor("WorkflowToken");
        QueryResult<? extends ModelAware<T>> queryResult = repository.findAll(query);
        return convertToDunesQueryResult(queryResult);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private <T extends IModelObject> DunesQueryResult convertToDunesQueryResult(QueryResult<? extends ModelAware<T>> queryResult) {
        DunesQueryResult result = new DunesQueryResult();

        // The counts are copied unchanged from the repository result; only the elements are
        // converted.
        result.setTotalCount(queryResult.getTotalCount());
        result.setMaxResultCount(queryResult.getMaxCount());

        List<? extends IModelObject> modelObjects;
        modelObjects = DunesObjectConvertor.convertEntityToModelObjects(queryResult.getElements());
        // The raw cast lets the wildcard-typed list be passed to setElements; the suppression on
        // the method covers it.
        result.setElements((List) modelObjects);

        return result;
    }
}
