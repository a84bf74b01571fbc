/*
 * Stores and looks up signatures, keyed by the id of the object they sign, by turning
 * ContentSignature models into VmoContentsignature entities saved through the repository and back
 * again. signContent is the main path. It loads any stored signature, signs the content's data
 * with the keystore manager's key, checks whether the owner name would change, and then calls
 * insertContentSignature or updateContentSignature. Most methods log failures and return null or
 * do nothing, while update, signContent and checkSignature throw. checkSignature relies on a
 * helper that is only built in afterPropertiesSet, after Spring has injected the keystore manager.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.ContentSignatureException;
import ch.dunes.model.dunes.ContentSignatureHelper;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IContentSignatureManagementService;
import com.vmware.o11n.service.domain.VmoContentsignature;
import com.vmware.o11n.service.repository.ContentSignatureRepository;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import sun.security.x509.X500Name;

@Service
@Transactional
public class ContentSignatureManagementServiceImpl  implements IContentSignatureManagementService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(ContentSignatureManagementServiceImpl.class);

    @Autowired
    private KeyStoreManager keystoreManager;
    /**
     * Built from keystoreManager in afterPropertiesSet and null before that, so checkSignature can
     * only run once the bean is initialised.
     */
    private ContentSignatureHelper contentSigHelper;

    @Autowired
    private ContentSignatureRepository contentSignatureRepository;


    public ContentSignatureManagementServiceImpl() {
        super();
    }

    /**
     * Returns the saved entity converted back to a model, so the result holds what the repository
     * stored. The result is null for null input or for any failure, and signContent treats that
     * null as a failed store.
     */
    @Override
    public ContentSignature insertContentSignature(ContentSignature contentSig) throws DunesServerException {
        ContentSignature retContentSignature = null;
        if (contentSig != null) {
            try {
                VmoContentsignature entity = new VmoContentsignature();
                entity.fromModel(contentSig);
                VmoContentsignature cs =  contentSignatureRepository.save(entity);
                retContentSignature = cs.toModel();
            } catch (Exception ex) {
                retContentSignature = null;
                log.warn("Unable to insert a ContentSignature", ex);
            }
        }
        return retContentSignature;
    }

    /**
     * Only changes a row that already exists under the model's primary id. A null id or an unknown
     * id does nothing and raises no error. Save failures are wrapped and rethrown, unlike insert
     * and delete.
     */
    @Override
    public void updateContentSignature(ContentSignature contentSig) throws DunesServerException {
        if (contentSig != null) {
            try {
                VmoContentsignature entity = findContentSignatureForId(contentSig.getId());
                if (entity != null) {
                    entity.fromModel(contentSig);
                    contentSignatureRepository.save(entity);
                }
            } catch (Exception ex) {
                log.warn("Unable to update a ContentSignature", ex);
                throw new DunesServerException("Unable to update a ContentSignature", ex);
            }
        }
    }

    /**
     * Deletes by primary id and logs any failure without rethrowing, so callers cannot tell
     * whether a row was removed.
     */
    @Override
    public void deleteContentSignature(ContentSignature contentSig) throws DunesServerException {
        if (contentSig != null) {
            try {
                contentSignatureRepository.delete(contentSig.getId());
            } catch (Exception ex) {
                log.warn("Unable to delete ContentSignature ('" + contentSig.getId() + "')", ex);
            }
        }
    }

    /**
     * Looks up by the signed object's id, not by the signature's own id. It returns null for null
     * input, for no match, or when the lookup fails.
     */
    @Transactional(readOnly = true)
    @Override
    public ContentSignature getContentSignature(String dunesObjectId) throws DunesServerException {
        ContentSignature retContentSignature = null;
        if (dunesObjectId != null) {
            try {
                VmoContentsignature cs = findContentSignatureByDunesObjectId(dunesObjectId);
                if (null != cs) {
                    retContentSignature = cs.toModel();
                }
            } catch (Exception ex) {
                log.warn("Unable to get a ContentSignature", ex);
            }
        }
        return retContentSignature;
    }

    /**
     * Removes the signature stored for the given object id, if any. Lookup and delete failures are
     * only logged.
     */
    @Override
    public void deleteContentSignatureFor(String dunesObjectId) throws DunesServerException {
        if (dunesObjectId != null) {
            try {
                VmoContentsignature cs = findContentSignatureByDunesObjectId(dunesObjectId);
                if (null != cs) {
                    contentSignatureRepository.delete(cs);
                }
            } catch (Exception ex) {
                log.warn("Unable to get a ContentSignature", ex);
            }

        }
    }

    /**
     * Returns true only when the owner name changes and allowsChangeOwner permits it. For content
     * with no stored signature, currentX500Name stays null, so the equals check below fails and
     * the first signing counts as an owner change. With allowsChangeOwner false, that case throws
     * "Cannot change content owner" before anything is stored.
     */
    @Override
    public boolean signContent(IContentApproval content, boolean allowsChangeOwner) throws DunesServerException, ContentSignatureException {
        boolean createIt = false;
        boolean result = false;
        ContentSignature contentSignature = this.getContentSignature(content.getId());
        // set the current -if any- ContentSignature into the content
        content.setContentSignature(contentSignature);
        X500Name currentX500Name = null;
        if (null == contentSignature) {
            createIt = true;
            contentSignature = new ContentSignature(null);
            contentSignature.setDunesObjectId(content.getId());
        }
        else {
            try {
                // An owner string that cannot be parsed is treated like no owner, so the later
                // comparison also sees an owner change.
                currentX500Name = new X500Name(contentSignature.getSignatureOwner());
            } catch (IOException e) {
                currentX500Name = null;
            }            
        }
        byte[] data = content.getDataToSign();
        byte[] signature = null;
        // When the content yields no data, the signature becomes null and that null is stored,
        // replacing any earlier signature bytes.
        if (data != null) {
            try {
                signature = this.keystoreManager.createSignature(data);
            } catch (Exception e) {
                throw new ContentSignatureException("Unable to sign content, reason : " + e.getMessage());
            }
        }
        contentSignature.setSignature(signature);
        try {
            // The server's own name is both the value compared against the current owner and the
            // owner written below.
            X500Name selfX500Name = new X500Name(this.keystoreManager.getSelfName());
            if (!selfX500Name.equals(currentX500Name)) {
                if (!allowsChangeOwner) {
                    throw new ContentSignatureException("Cannot change content owner");
                } else {
                    result = true;
                }                
            }
            // Runs only after the owner check passes, so the stored owner is always the server's
            // own name.
            contentSignature.setSignatureOwner(this.keystoreManager.getSelfName());
            if (createIt) {
                // A null from insertContentSignature means the save failed, because that method
                // hides its exceptions.
                if (this.insertContentSignature(contentSignature) == null) {
                    throw new ContentSignatureException("Unable to store content signature.");
                }
            } else {
                this.updateContentSignature(contentSignature);
            }
        } catch (KeyStoreException e) {
            throw new ContentSignatureException("Unable to create X500 name for VMO server certificate.");
        } catch (IOException e) {
            throw new ContentSignatureException("Unable to create X500 name for VMO server certificate.");
        } 
        return result;
    }

    /**
     * Creates or updates the row for dunesObjectId. The object id is set after fromModel so that
     * the row keeps that key whatever the model carries. Exceptions are not caught here and reach
     * the caller.
     */
    @Override
    public void createOrUpdateContentSignature(ContentSignature sig, String dunesObjectId) {
        if (sig != null) {
            VmoContentsignature sigEntity = findContentSignatureByDunesObjectId(dunesObjectId);
            if (sigEntity == null) {
                sigEntity = new VmoContentsignature();
            }
            sigEntity.fromModel(sig);
            sigEntity.setDunesObjectId(dunesObjectId);
            contentSignatureRepository.save(sigEntity);
        }
    }

    private VmoContentsignature findContentSignatureByDunesObjectId(String dunesObjectId) {
        return contentSignatureRepository.findByDunesObjectId(dunesObjectId);
    }

    /**
     * Returns null for a null id or a failed lookup, so updateContentSignature sees both the same
     * as "not found".
     */
    private VmoContentsignature findContentSignatureForId(String anId){
        VmoContentsignature entity = null;
        if (anId != null) {
            try {
                entity = contentSignatureRepository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    /**
     * Any failure raised by the helper, including a signature that does not match, reaches the
     * caller as a DunesServerException wrapping the cause.
     */
    @Override
    public void checkSignature(X509Certificate cert, byte[] signature, byte[] content) throws DunesServerException {
        try {
            this.contentSigHelper.checkSignatureAndRaise(cert, signature, content);
        } catch (Exception e) {
            throw new DunesServerException("Error...", e);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        this.contentSigHelper = new ContentSignatureHelper(this.keystoreManager);
    }
}
