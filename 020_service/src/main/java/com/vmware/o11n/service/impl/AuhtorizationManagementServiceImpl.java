/*
 * Manages authorization elements and the authorization references that belong to them, each kept
 * in its own repository and converted between model objects and Vmo entities. An element is the
 * parent of its references: inserting or deleting a reference announces an update of its element,
 * and deleting an element first removes every reference found by the element id. Each write sends
 * a JMS notification through the inherited jmsHelper, and failures are logged through the
 * inherited log and swallowed, so callers get null, an empty list or no effect. Lookups by id go
 * through two private finders that turn a null id or a query error into null.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IAuhtorizationManagementService;
import com.vmware.o11n.service.domain.VmoAuthorizationelement;
import com.vmware.o11n.service.domain.VmoAuthorizationreference;
import com.vmware.o11n.service.repository.AuthorizationElementRepository;
import com.vmware.o11n.service.repository.AuthorizationReferenceRepository;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is the default implementation of the com.vmware.o11n.service.IAuhtorizationManagementService. It is marked
 * as a Service, and the detail of transactions are defined thereafter.
 */
@Service
@Transactional
public class AuhtorizationManagementServiceImpl extends AbstractManagementService implements
        IAuhtorizationManagementService {

    /**
     * Holds the elements; referenceRepository holds the references, which point to their element
     * through the authorization element id.
     */
    @Autowired
    private AuthorizationElementRepository repository;

    @Autowired
    private AuthorizationReferenceRepository referenceRepository;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#getAuthorizationElementForId(java.lang.String)
     */
    @Override
    @Transactional(readOnly = true)
    public AuthorizationElement getAuthorizationElementForId(String id) throws DunesServerException {
        // Returns null when the id is null, no element exists or the lookup fails, since the
        // finder hides all three cases.
        AuthorizationElement retAuthElt = null;

        VmoAuthorizationelement entity = findAuthorizationElementForId(id);

        if (entity != null) {
            retAuthElt = entity.toModel();
        }

        return retAuthElt;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#insertAuthorizationElement(ch.dunes.model.authorization
     * .AuthorizationElement)
     */
    @Override
    public AuthorizationElement insertAuthorizationElement(AuthorizationElement authElt) throws DunesServerException {
        // Stays null for a null argument or any failure in conversion, save or notification.
        AuthorizationElement retAuthElt = null;

        if (authElt != null) {
            try {
                // business model -> internal representation
                VmoAuthorizationelement entity = new VmoAuthorizationelement();
                // The entity returned by save is converted back so the result reflects what was
                // stored, and that result is announced with notifyDunesObjectInsertedInRoot rather
                // than as a parent update.
                entity.fromModel(authElt);

                // insert into DB
                entity = repository.save(entity);

                // internal representation -> business model
                retAuthElt = entity.toModel();

                // notify client
                jmsHelper.notifyDunesObjectInsertedInRoot(retAuthElt, false);
            } catch (Exception ex) {
                retAuthElt = null;
                log.warn("Unable to insert a AuthorizationElement", ex);
            }
        }

        return retAuthElt;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#updateAuthorizationElement(ch.dunes.model.authorization
     * .AuthorizationElement)
     */
    @Override
    public void updateAuthorizationElement(AuthorizationElement authElt) throws DunesServerException {
        // Acts only when an element with the same id is stored; otherwise the call changes nothing
        // and reports nothing.
        if (authElt != null) {
            try {
                // business model -> internal representation
                VmoAuthorizationelement entity = findAuthorizationElementForId(authElt.getId());

                if (entity != null) {
                    // update
                    entity.fromModel(authElt);

                    // update in DB
                    repository.save(entity);

                    // internal representation -> business model
                    AuthorizationElement newAuthElt = entity.toModel();

                    // notify client
                    jmsHelper.notifyDunesObjectUpdated(newAuthElt, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to update a AuthorizationElement", ex);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vmware.o11n.service.IAuhtorizationManagementService#deleteAuthorizationElement(ch.dunes.model.authorization
     * .AuthorizationElement)
     */
    @Override
    public void deleteAuthorizationElement(AuthorizationElement authElt) throws DunesServerException {
        if (authElt != null) {
            try {
                // business model -> internal representation
                VmoAuthorizationelement entity = findAuthorizationElementForId(authElt.getId());

                // The static type VmoAuthorizationelement selects the private overload that also
                // removes the element's references; false is passed as its notifyLocalClient flag.
                if (entity != null) {
                    // delete
                    delete(entity, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete AuthorizationElement ('" + authElt.getId() + "')", ex);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#getAuthorizationElement(ch.dunes.model.authorization.
     * AuthorizationReference)
     */
    @Override
    @Transactional(readOnly = true)
    public AuthorizationElement getAuthorizationElement(AuthorizationReference authRef) throws DunesServerException {
        AuthorizationElement retAuthElt = null;

        // Both the reference and its element id must be non-null; otherwise null is returned
        // without any lookup.
        if ((authRef != null) && (authRef.getAuthorizationElementId() != null)) {
            try {
                VmoAuthorizationelement entity = findAuthorizationElementForId(authRef.getAuthorizationElementId());

                if (entity != null) {
                    retAuthElt = entity.toModel();
                }
            } catch (Exception ex) {
                retAuthElt = null;
                log.warn("Unable to get AuthorizationElement ('" + authRef.getAuthorizationElementId() + "')", ex);
            }
        }

        return retAuthElt;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#getAuthorizationReferenceForId(java.lang.String)
     */
    @Override
    @Transactional(readOnly = true)
    public AuthorizationReference getAuthorizationReferenceForId(String id) throws DunesServerException {
        AuthorizationReference retAuthRef = null;

        // Same pattern as getAuthorizationElementForId, using the reference finder; a null or
        // unknown id gives null.
        VmoAuthorizationreference entity = findAuthorizationReferenceForId(id);

        if (entity != null) {
            retAuthRef = entity.toModel();
        }

        return retAuthRef;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#insertAuthorizationReference(ch.dunes.model.authorization
     * .AuthorizationReference)
     */
    @Override
    public AuthorizationReference insertAuthorizationReference(AuthorizationReference authRef)
            throws DunesServerException {
        // Stays null for a null argument or any failure in conversion, save or notification.
        AuthorizationReference retAuthRef = null;

        if (authRef != null) {
            try {
                // business model -> internal representation
                VmoAuthorizationreference entity = new VmoAuthorizationreference();
                // After saving, the owning element, identified by the reference's authorization
                // element id, is notified as updated instead of the reference being announced as
                // inserted.
                entity.fromModel(authRef);

                // insert into DB
                entity = referenceRepository.save(entity);

                // internal representation -> business model
                retAuthRef = entity.toModel();

                // notify parent that it has been updated
                jmsHelper.notifyDunesParentObjectUpdated(retAuthRef.getAuthorizationElementId(), false);
            } catch (Exception ex) {
                retAuthRef = null;
                log.warn("Unable to insert a AuthorizationReference", ex);
            }
        }

        return retAuthRef;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#updateAuthorizationReference(ch.dunes.model.authorization
     * .AuthorizationReference)
     */
    @Override
    public void updateAuthorizationReference(AuthorizationReference authRef) throws DunesServerException {
        // A reference is changed only when one with the same id is stored; the notification is
        // built from the entity returned by save.
        if (authRef != null) {
            try {
                // business model -> internal representation
                VmoAuthorizationreference entity = findAuthorizationReferenceForId(authRef.getId());

                if (entity != null) {
                    // update
                    entity.fromModel(authRef);

                    // update in DB
                    entity = referenceRepository.save(entity);

                    // internal representation -> business model
                    AuthorizationReference newAuthRef = entity.toModel();

                    // notify client
                    jmsHelper.notifyDunesObjectUpdated(newAuthRef, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to update a AuthorizationReference", ex);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#deleteAuthorizationReference(ch.dunes.model.authorization
     * .AuthorizationReference)
     */
    @Override
    public void deleteAuthorizationReference(AuthorizationReference authRef) throws DunesServerException {
        if (authRef != null) {
            try {
                // business model -> internal representation
                VmoAuthorizationreference entity = findAuthorizationReferenceForId(authRef.getId());

                // Resolves to the reference overload, which deletes the row, announces the
                // deletion and then announces an update of the owning element, both with false as
                // the flag.
                if (entity != null) {
                    // delete
                    delete(entity, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete AuthorizationReference ('" + authRef.getId() + "')", ex);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#getAuthorizationReferences(ch.dunes.model.authorization
     * .AuthorizationElement)
     */
    @Override
    @Transactional(readOnly = true)
    public List<AuthorizationReference> getAuthorizationReferences(AuthorizationElement authElt)
            throws DunesServerException {
        List<AuthorizationReference> retList = null;

        try {
            // A null authElt throws inside the try, so it also ends in the empty fallback list.
            List<VmoAuthorizationreference> entitiesCol = referenceRepository.findByAuthElementId(authElt.getId());

            retList = DunesObjectConvertor.<VmoAuthorizationreference, AuthorizationReference> convertEntityToModelObjects(entitiesCol);
        } catch (Exception ex) {
            // return an empty collection instead of a null object
            retList = new Vector<AuthorizationReference>();
            log.warn("Unable to find all AuthorizationReferences for an authorization element", ex);
        }

        return retList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vmware.o11n.service.IAuhtorizationManagementService#getAuthorizationReferencesForReturnType(java.lang.String)
     */
    @Override
    @Transactional(readOnly = true)
    public List<AuthorizationReference> getAuthorizationReferencesForReturnType(String returnType)
            throws DunesServerException {
        List<AuthorizationReference> retList = null;

        try {
            // find list of entities
            List<VmoAuthorizationreference> entitiesCol = referenceRepository.findByReturnType(returnType);

            // create list of model objects
            retList = DunesObjectConvertor.<VmoAuthorizationreference, AuthorizationReference> convertEntityToModelObjects(entitiesCol);
        } catch (Exception ex) {
            // return an empty collection instead of a null object
            retList = new Vector<AuthorizationReference>();
            log.warn("Unable to find all AuthorizationReferences for a return type", ex);
        }

        return retList;
    }

    /**
     * Tries to find an authorization element using its identifier.
     * 
     * @param anId
     * @return
     */
    private VmoAuthorizationelement findAuthorizationElementForId(String anId) {
        // Returns null for a null id or when findOne throws, so callers cannot tell a missing
        // element from a failed query.
        VmoAuthorizationelement entity = null;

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

    /**
     * Deletes an authorization element using its DB entity.
     * 
     * @param entity
     * @param notifyLocalClient
     */
    private void delete(VmoAuthorizationelement entity, boolean notifyLocalClient) throws RemoteException {
        // convert entity into model object
        AuthorizationElement authElt = entity.toModel();

        // find the authorization References
        Collection<VmoAuthorizationreference> authRefs = null;
        // References are removed before the element itself. If their lookup fails, the error is
        // logged only at debug level and the element is still deleted with its references left in
        // place.
        try {
            authRefs = referenceRepository.findByAuthElementId(authElt.getId());
        } catch (Exception ex) {
            authRefs = null;
            log.debug("Unable to find AuthorizationReferences for an authorization element", ex);
        }

        // delete authorization References
        if (authRefs != null) {
            // Each reference row is deleted without a notification of its own; only the element's
            // deletion is announced after the loop.
            for (VmoAuthorizationreference ref : authRefs) {
                referenceRepository.delete(ref);
            }
        }

        // delete authorization element
        repository.delete(entity);

        // notify client
        jmsHelper.notifyDunesObjectDeleted(authElt, notifyLocalClient);
    }

    /**
     * Tries to find an authorization reference using its identifier.
     * 
     * @param anId
     * @return
     */
    private VmoAuthorizationreference findAuthorizationReferenceForId(String anId) {
        // Mirrors findAuthorizationElementForId against referenceRepository, with the same
        // null-on-error behaviour.
        VmoAuthorizationreference entity = null;

        if (anId != null) {
            try {
                // internal representation
                entity = referenceRepository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }

        return entity;
    }

    /**
     * Deletes an authorization reference using its DB entity.
     * 
     * @param entity
     * @param notifyLocalClient
     */
    private void delete(VmoAuthorizationreference entity, boolean notifyLocalClient) throws RemoteException {
        // convert entity into model object
        AuthorizationReference authRef = entity.toModel();

        // delete authorization Reference
        referenceRepository.delete(entity);

        // notify client
        jmsHelper.notifyDunesObjectDeleted(authRef, notifyLocalClient);

        // ask for parent update
        jmsHelper.notifyDunesParentObjectUpdated(authRef.getAuthorizationElementId(), notifyLocalClient);
    }
}
