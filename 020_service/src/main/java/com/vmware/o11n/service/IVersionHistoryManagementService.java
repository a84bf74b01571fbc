package com.vmware.o11n.service;

import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Management service of the stored inventory objects (see VersionHistoryManagementServiceImpl).
 */
public interface IVersionHistoryManagementService {

    VersionHistory insertVersionHistory(VersionHistory version) throws DunesServerException;

    void updateVersionHistory(VersionHistory version) throws DunesServerException;

    void deleteVersionHistory(VersionHistory version) throws DunesServerException;

    /**
     * Counterpart of deleteVersionHistory, taking the same VersionHistory argument.
     */
    void undeleteVersionHistory(VersionHistory version) throws DunesServerException;

    VersionHistory getVersionHistory(String dunesObjectId) throws DunesServerException;

    /**
     * Reads one version of the history, chosen by its version string.
     */
    String getVersionHistoryContent(VersionHistory history, String version) throws DunesServerException;

    /**
     * This method and the two below declare no checked exception, unlike the rest of this
     * interface.
     */
    VersionHistory loadVersionHistoryContent(VersionHistory history);

    VersionHistory importVersionHistory(String dunesId, VersionHistory history);

    Collection<VersionHistory> findDeletedVersionHistoriesByType(String type);
}
