/*
 * Reads, creates, updates and deletes custom properties by converting CustomProperty models to
 * VmoCustomproperty entities saved through the repository. Each change then publishes a
 * notification through the JMS helper. An insert reports the root parent "_ROOT" as updated, an
 * update reports the saved object, and a delete reports the removed one. Insert and delete log
 * their failures and carry on, while update wraps and rethrows them.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.CustomProperty;
import ch.dunes.util.DunesServerException;
import ch.dunes.workflow.engine.mbean.notification.jms.DunesObjectJMSNotificationHelper;

import com.vmware.o11n.service.ICustomPropertyService;
import com.vmware.o11n.service.domain.VmoCustomproperty;
import com.vmware.o11n.service.repository.CustomPropertyRepository;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CustomPropertyServiceImpl implements ICustomPropertyService {
    private static final Logger log = LoggerFactory.getLogger(CustomPropertyServiceImpl.class);

    @Autowired
    private CustomPropertyRepository repository;
    @Autowired
    protected DunesObjectJMSNotificationHelper jmsHelper;

    public CustomPropertyServiceImpl() {
        super();
    }

    @Override
    @Transactional(readOnly = true)
    public CustomProperty getCustomPropertyForId(String id) throws DunesServerException{
        CustomProperty retCustomProperty = null;
        VmoCustomproperty entity = findCustomPropertyForId(id);
        if (entity != null) {
            retCustomProperty = entity.toModel();
        }
        return retCustomProperty;
    }

    @Override
    public CustomProperty insertCustomProperty(CustomProperty cp) throws DunesServerException {
        CustomProperty retCustomProperty = null;
        if (cp != null) {
            try {
                VmoCustomproperty entity = new VmoCustomproperty();
                entity.fromModel(cp);
                entity = repository.save(entity);
                // The notification runs inside the same try block as the save, so a failure to
                // notify is caught there and the method returns null even though the save was
                // already called.
                jmsHelper.notifyDunesParentObjectUpdated("_ROOT", false);
                retCustomProperty = entity.toModel();
            } catch (Exception ex) {
                retCustomProperty = null;
                log.warn("Unable to insert a CustomProperty", ex);
            }
        }
        return retCustomProperty;
    }

    @Override
    public void updateCustomProperty(CustomProperty cp) throws DunesServerException {
        if (cp != null) {
            try {
                VmoCustomproperty entity = findCustomPropertyForId(cp.getId());
                if (entity != null) {
                    entity.fromModel(cp);
                    entity = repository.save(entity);
                    // The notification carries the model rebuilt from the saved entity rather than
                    // the caller's object.
                    jmsHelper.notifyDunesObjectUpdated(entity.toModel(), false);
                }
            } catch (Exception ex) {
                log.warn("Unable to update a CustomProperty", ex);
                throw new DunesServerException("Unable to update a CustomProperty", ex);
            }
        }
    }

    @Override
    public void deleteCustomProperty(CustomProperty cp) throws DunesServerException {
        if (cp != null) {
            try {
                VmoCustomproperty entity = findCustomPropertyForId(cp.getId());
                if (entity != null) {
                    repository.delete(entity);
                    // The notification uses the caller's model, because the entity has just been
                    // deleted.
                    jmsHelper.notifyDunesObjectDeleted(cp, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete CustomProperty ('" + cp.getId() + "')", ex);
            }
        }
    }


    @Transactional(readOnly = true)
    @Override
    public Collection<String> getAllCustomPropertyPossibleKeys() throws DunesServerException {
        return repository.findAllPossibleKeys();
    }

    /**
     * Lookup exceptions become null, so callers treat a failed lookup as a missing property.
     */
    private VmoCustomproperty findCustomPropertyForId(String anId){
        VmoCustomproperty entity = null;
        if (anId != null) {
            try {
                entity = repository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }
}
