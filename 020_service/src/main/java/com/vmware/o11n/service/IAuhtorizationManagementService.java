package com.vmware.o11n.service;

import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.util.DunesServerException;
import java.util.List;

/**
 * Management service of the stored inventory objects (see AuhtorizationManagementServiceImpl).
 */
public interface IAuhtorizationManagementService {

    /**
     * Looks up a single element by id.
     */
    AuthorizationElement getAuthorizationElementForId(String id) throws DunesServerException;

    AuthorizationElement insertAuthorizationElement(AuthorizationElement authElt) throws DunesServerException;

    void updateAuthorizationElement(AuthorizationElement authElt) throws DunesServerException;

    void deleteAuthorizationElement(AuthorizationElement authElt) throws DunesServerException;

    /**
     * Gets the element of a reference. getAuthorizationReferences goes the other way.
     */
    AuthorizationElement getAuthorizationElement(AuthorizationReference authRef) throws DunesServerException;

    AuthorizationReference getAuthorizationReferenceForId(String id) throws DunesServerException;

    AuthorizationReference insertAuthorizationReference(AuthorizationReference authRef) throws DunesServerException;

    void updateAuthorizationReference(AuthorizationReference authRef) throws DunesServerException;

    void deleteAuthorizationReference(AuthorizationReference authRef) throws DunesServerException;

    /**
     * An element can have several references, so a list comes back.
     */
    List<AuthorizationReference> getAuthorizationReferences(AuthorizationElement authElt) throws DunesServerException;

    /**
     * Finds references by return type given as text, not by element.
     */
    List<AuthorizationReference> getAuthorizationReferencesForReturnType(String returnType) throws DunesServerException;
}
