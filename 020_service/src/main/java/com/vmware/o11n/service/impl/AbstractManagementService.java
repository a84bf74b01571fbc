/*
 * Shared base for the management services: it holds the injected collaborators and offers
 * protected helpers that subclasses call for access-rights cleanup, content signatures, action
 * logging and the version-history lifecycle. Access-rights deletion removes each repository row
 * and then publishes JMS notifications for the rights and for their owner. Version histories
 * follow a fixed sequence: deleting an object's history first appends a DELETED_VERSION item that
 * carries the content before deletion, undeleting removes that item and rebuilds the XML, and
 * importing strips it before handing the history on. The fields are set by Spring injection or the
 * two setters and are read by the helpers at call time.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.ContentSignatureException;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.util.DunesServerException;
import ch.dunes.workflow.engine.mbean.notification.jms.DunesObjectJMSNotificationHelper;

import com.vmware.o11n.service.IContentSignatureManagementService;
import com.vmware.o11n.service.IVersionHistoryManagementService;
import com.vmware.o11n.service.domain.VmoAccessrights;
import com.vmware.o11n.service.repository.AccessRightsRepository;
import com.vmware.o11n.service.support.LogWriterHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractManagementService {

    /**
     * Built from getClass(), so messages from a subclass are logged under the concrete service's
     * class name rather than this base class.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private final LogWriterHelper logWriter = null;

    @Autowired
    protected DunesObjectJMSNotificationHelper jmsHelper;

    @Autowired
    private IVersionHistoryManagementService versionHistoryService;

    @Autowired
    private AccessRightsRepository accessRightsRepository;

    @Autowired
    private IContentSignatureManagementService signatureManagementService;

    /**
     * Version key of the item that keeps an object's content at deletion time;
     * deleteVersionHistoryForDunesObject adds it, while undeleteVersionHistoryForDunesObject and
     * importVersionHistory remove it.
     */
    protected static final String DELETED_VERSION = "-1.0.0";

    /**
     * Replaces the injected version-history service; every version-history helper below reads this
     * field when it runs, so a replacement takes effect on the next call.
     */
    public void setVersionHistoryManagementService(IVersionHistoryManagementService historyManagementService) {
        this.versionHistoryService = historyManagementService;
    }

    public void setContentSignatureManagementService(IContentSignatureManagementService signatureMgmtService) {
        this.signatureManagementService = signatureMgmtService;
    }

    /* ACCESS RIGHTS */

    protected void deleteAccessRights(String id) throws DunesServerException {
        // The lookup yields an empty list for a null id or a failed query, so in those cases
        // nothing is deleted and no error reaches the caller.
        Collection<VmoAccessrights> ars = findAccessRightsByOnwerId(id);

        for (VmoAccessrights ar : ars) {
            delete(ar);
        }
    }

    /**
     * The model is built before the row is removed so the two notifications can still read the
     * deleted rights and their owner id. Both notifications pass true, while
     * AccessRightsManagementServiceImpl passes false for the same calls.
     */
    protected void delete(VmoAccessrights entity) throws DunesServerException {
        AccessRights ar = entity.toModel();

        accessRightsRepository.delete(entity);

        // notify deleted object and its parent
        jmsHelper.notifyDunesObjectDeleted(ar, true);
        jmsHelper.notifyDunesParentObjectUpdated(ar.getOwnerId(), true);
    }

    /**
     * Starts from an empty list and replaces it only on a successful query; any exception is
     * logged as a warning and swallowed.
     */
    protected Collection<VmoAccessrights> findAccessRightsByOnwerId(String ownerId) {
        Collection<VmoAccessrights> col = new ArrayList<VmoAccessrights>();

        if (ownerId != null) {
            try {
                col = accessRightsRepository.findByDunesObjectId(ownerId);
            } catch (Exception ex) {
                log.warn("Unable to get AccessRights for a object:[" + ownerId + "]", ex);
            }
        }

        return col;
    }

    protected void signContent(IContentApproval contentEntity, boolean allowsChangeOwner) throws DunesServerException,
            ContentSignatureException {

        signatureManagementService.signContent(contentEntity, allowsChangeOwner);

    }

    protected void deleteContentSignature(String dunesObjectId) throws DunesServerException {
        signatureManagementService.deleteContentSignatureFor(dunesObjectId);
    }

    /**
     * Delegates the actual job to LogWriterHelper.
     * 
     * @param dunesObject
     * @param shortDesc
     * @param longDesc
     */
    protected void writeInLog(DunesObject dunesObject, String shortDesc, String longDesc) {
        logWriter.logAction(dunesObject, shortDesc, longDesc);
    }

    /**
     * When importing a version history, remove the history content that
     * indicates the version history has been deleted
     * 
     * @param anId
     * @param versionHistory
     * @throws DunesServerException
     */
    protected VersionHistory importVersionHistory(String anId, VersionHistory versionHistory)
            throws DunesServerException {
        // Dropping the marker item first means an imported history never arrives in a deleted
        // state; the service's result is returned, not the argument.
        versionHistory.removeVersionHistoryItem(DELETED_VERSION);

        return versionHistoryService.importVersionHistory(anId, versionHistory);
    }

    protected void insertVersionHistory(String dunesId) throws DunesServerException {
        // Creates an empty history whose only set value is the owning object id.
        VersionHistory history = new VersionHistory(null);
        history.setDunesObjectId(dunesId);

        versionHistoryService.insertVersionHistory(history);
    }

    protected void insertNewVersionHistory(String dunesId, VersionHistory baseHistory) throws DunesServerException {
        VersionHistory history = new VersionHistory(null);
        history.setDunesObjectId(dunesId);

        if (baseHistory != null) {
            // Copies the base history's XML so the new object starts with the same entries; with a
            // null base the result matches insertVersionHistory.
            history.setXmlContent(baseHistory.getXmlContent());
        }

        versionHistoryService.insertVersionHistory(history);
    }

    /**
     * Does nothing when no history exists. Otherwise it fills in a missing parent name, optionally
     * records the content, and passes the changed history to deleteVersionHistory, so the name and
     * the marker item are stored with the deletion.
     */
    protected void deleteVersionHistoryForDunesObject(String dunesObjectId, String dunesObjectName, String content)
            throws DunesServerException {

        VersionHistory versionHistory = versionHistoryService.getVersionHistory(dunesObjectId);
        if (versionHistory == null) {
            return;
        }

        // set the parent name if it is not there yet
        if (versionHistory.getParentDunesObjectName() == null) {
            versionHistory.setParentDunesObjectName(dunesObjectName);
        }

        // if content specified, insert a VHI to be able to undelete
        // that version
        if (content != null) {
            // The item is authored as "System" and keyed by DELETED_VERSION, which is how
            // undeleteVersionHistoryForDunesObject finds it again; a null content adds no such
            // item, so a later undelete has nothing to remove.
            VersionHistoryItem deletedVersion =
                    new VersionHistoryItem(AbstractManagementService.DELETED_VERSION,
                            "Element content before deletion", "System");
            deletedVersion.setElementContent(content);

            versionHistory.insertVersionHistoryItem(deletedVersion);
        }

        versionHistoryService.deleteVersionHistory(versionHistory);
    }

    /**
     * A missing history is an error, but a history without the marker item is treated as already
     * restored and left untouched.
     */
    protected void undeleteVersionHistoryForDunesObject(String id) throws DunesServerException {
        VersionHistory history = versionHistoryService.getVersionHistory(id);

        if (history == null) {
            throw new DunesServerException("Cannot undelete non-existing version history");
        }

        // find the item with the "deleted" version number
        VersionHistoryItem deletedVersion = history.findVersion(AbstractManagementService.DELETED_VERSION);

        // the version history is already up-to-date
        if (deletedVersion == null) {
            return;
        }

        history.getVersionHistoryItems().remove(deletedVersion);
        // Regenerates the XML from the remaining items so the removed marker is not written back
        // by undeleteVersionHistory.
        history.fillXmlContentFromVersionHistoryItems();

        versionHistoryService.undeleteVersionHistory(history);
    }

    protected String getVersionHistoryContent(String dunesObjectId, String version) throws DunesServerException {
        // The looked-up history, null included, is passed straight to the service along with the
        // requested version.
        VersionHistory versionHistory = versionHistoryService.getVersionHistory(dunesObjectId);
        String versionHistoryContent = versionHistoryService.getVersionHistoryContent(versionHistory, version);

        return versionHistoryContent;
    }

    protected VersionHistory getVersionHistory(String dunesObjectId) throws DunesServerException {
        return versionHistoryService.getVersionHistory(dunesObjectId);
    }

    protected void createOrUpdateContentSignature(ContentSignature sig, String contentId) {

        // A null signature is ignored, so callers may pass an optional signature without checking
        // it.
        if (sig != null) {
            signatureManagementService.createOrUpdateContentSignature(sig, contentId);
        }
    }

}
