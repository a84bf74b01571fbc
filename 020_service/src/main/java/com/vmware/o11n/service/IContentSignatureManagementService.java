package com.vmware.o11n.service;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.ContentSignatureException;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.util.DunesServerException;
import java.security.cert.X509Certificate;

/**
 * Management service of the stored inventory objects (see ContentSignatureManagementServiceImpl).
 */
public interface IContentSignatureManagementService {

    /**
     * Insert returns a ContentSignature, while update and delete return nothing.
     */
    ContentSignature insertContentSignature(ContentSignature contentSig) throws DunesServerException;

    void updateContentSignature(ContentSignature contentSig) throws DunesServerException;

    void deleteContentSignature(ContentSignature contentSig) throws DunesServerException;

    ContentSignature getContentSignature(String dunesObjectId) throws DunesServerException;

    /**
     * Deletes by object id, so no ContentSignature instance is needed.
     */
    void deleteContentSignatureFor(String dunesObjectId) throws DunesServerException;

    /**
     * allowsChangeOwner is passed on with the content. ContentSignatureException is declared apart
     * from DunesServerException.
     */
    boolean signContent(IContentApproval content, boolean allowsChangeOwner) throws DunesServerException, ContentSignatureException;

    /**
     * The only method here that declares no checked exception.
     */
    void createOrUpdateContentSignature(ContentSignature sig, String dunesObjectId);

    /**
     * Returns nothing, so a failed check can only show as a DunesServerException.
     */
    void checkSignature(X509Certificate cert, byte[] signature, byte[] content) throws DunesServerException;
}
