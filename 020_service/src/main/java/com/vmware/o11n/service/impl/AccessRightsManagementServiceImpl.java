/*
 * Access-rights records are read, inserted, updated and deleted through the repository, converting
 * between the AccessRights model and the VmoAccessrights entity, and each write publishes a JMS
 * notification. Updates and deletes first resolve the stored entity by id through
 * findAccessRightsForId and act only when it exists. Failures are logged as warnings and
 * swallowed, so callers see an empty collection, a null result or no effect instead of an
 * exception. Class-level @Transactional wraps each public method in a transaction, read-only for
 * the lookup.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.ar.AccessRights;
import ch.dunes.util.DunesServerException;
import ch.dunes.workflow.engine.mbean.notification.jms.DunesObjectJMSNotificationHelper;

import com.vmware.o11n.service.IAccessRightsManagementService;
import com.vmware.o11n.service.domain.VmoAccessrights;
import com.vmware.o11n.service.repository.AccessRightsRepository;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is the default implementation of the com.vmware.o11n.service.IAccessRightsManagementService. It is marked
 * as a Service, and the detail of transactions are defined thereafter.
 */
@Service
@Transactional
public class AccessRightsManagementServiceImpl implements IAccessRightsManagementService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private DunesObjectJMSNotificationHelper jmsHelper;

    @Autowired
    private AccessRightsRepository repository;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAccessRightsManagementService#getAccessRights(java.
     * lang.String)
     */
    @Override
    @Transactional(readOnly = true)
    public Collection<AccessRights> getAccessRights(String ownerId) throws DunesServerException {
        Collection<AccessRights> retCol = null;

        try {
            Collection<VmoAccessrights> entitiesCol = repository.findByDunesObjectId(ownerId);

            // Each entity is converted to its model form; any exception during the query or the
            // conversion yields an empty list rather than null.
            retCol = DunesObjectConvertor.<VmoAccessrights, AccessRights> convertEntityToModelObjects(entitiesCol);
        } catch (Exception ex) {
            // return an empty collection instead of a null object
            retCol = new ArrayList<AccessRights>();
            log.warn("Unable to find all access rights", ex);
        }

        return retCol;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAccessRightsManagementService#insertAccessRights(ch.
     * dunes.model.ar.AccessRights)
     */
    @Override
    public AccessRights insertAccessRights(AccessRights ar) throws DunesServerException {
        // Stays null when ar is null or any step fails, so null is the only failure signal the
        // caller gets.
        AccessRights retAccessRights = null;

        if (ar != null) {
            try {
                // business model -> internal representation
                VmoAccessrights entity = new VmoAccessrights();
                // Values are copied onto a fresh entity; the entity returned by save is then
                // converted back, so the caller receives the stored state. Only the owner is
                // announced as updated, not the new record itself.
                entity.fromModel(ar);

                // insert into DB
                entity = repository.save(entity);

                // notify client
                jmsHelper.notifyDunesParentObjectUpdated(ar.getOwnerId(), false);

                // internal representation -> business model
                retAccessRights = entity.toModel();
            } catch (Exception ex) {
                // Reached when the conversion, the save or the notification throws; the exception
                // is logged and not passed on.
                retAccessRights = null;
                log.warn("Unable to insert a AccessRights", ex);
            }
        }

        return retAccessRights;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAccessRightsManagementService#updateAccessRights(ch.
     * dunes.model.ar.AccessRights)
     */
    @Override
    public void updateAccessRights(AccessRights ar) throws DunesServerException {
        // A null or unknown id makes the update a silent no-op; the notification carries the
        // entity's state after the save.
        if (ar != null) {
            try {
                // business model -> internal representation
                VmoAccessrights entity = findAccessRightsForId(ar.getId());

                if (entity != null) {
                    // update
                    entity.fromModel(ar);

                    // update in DB
                    repository.save(entity);

                    // notify client
                    jmsHelper.notifyDunesObjectUpdated(entity.toModel(), false);
                }
            } catch (Exception ex) {
                log.warn("Unable to update a AccessRights", ex);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAccessRightsManagementService#deleteAccessRights(ch.
     * dunes.model.ar.AccessRights)
     */
    @Override
    public void deleteAccessRights(AccessRights ar) throws DunesServerException {
        // Unlike AbstractManagementService.delete, both notifications here pass false as the flag;
        // the deleted object is announced with the caller's model, not the stored entity.
        if (ar != null) {
            try {
                // business model -> internal representation
                VmoAccessrights entity = findAccessRightsForId(ar.getId());

                if (entity != null) {
                    // delete
                    repository.delete(entity);

                    // notify deleted object and its parent
                    jmsHelper.notifyDunesObjectDeleted(ar, false);
                    jmsHelper.notifyDunesParentObjectUpdated(ar.getOwnerId(), false);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete AccessRights ('" + ar.getId() + "')", ex);
            }
        }
    }

    /**
     * Tries to find an accessRights using its identifier.
     * 
     * @param anId
     * @return
     */
    private VmoAccessrights findAccessRightsForId(String anId) {
        // Returns null for a null id and also when findOne throws, so a lookup error looks the
        // same as a missing record.
        VmoAccessrights entity = null;

        if (anId != null) {
            try {
                // internal representation
                entity = repository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }

        return entity;
    }
}
