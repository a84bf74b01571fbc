/*
 * Persists version histories in two stores: one header record per history, and one content row per
 * version, keyed by dunes object id plus version string. Writes normalise the header XML by
 * parsing it and writing it back out, then store any item content that is not yet saved. Reads
 * rebuild a full history by joining its items with the stored content. Deletion only sets a
 * deletion date on the header; undelete clears it and drops content rows for versions the history
 * no longer lists. Most write methods catch exceptions and log a warning instead of throwing.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.dunes.xml.XmlVersionHistoryReader;
import ch.dunes.model.dunes.xml.XmlVersionHistoryWriter;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IVersionHistoryManagementService;
import com.vmware.o11n.service.domain.VmoVersionhistory;
import com.vmware.o11n.service.domain.VmoVersionhistorycontent;
import com.vmware.o11n.service.repository.VersionHistoryContentRepository;
import com.vmware.o11n.service.repository.VersionHistoryRepository;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class VersionHistoryManagementServiceImpl implements IVersionHistoryManagementService {

	private final Logger log = LoggerFactory.getLogger(getClass());

	@Autowired
	private VersionHistoryRepository repository;

	@Autowired
	private VersionHistoryContentRepository contentRepository;

	@Override
	public VersionHistory insertVersionHistory(VersionHistory version) throws DunesServerException {
		VersionHistory retVersionHistory = null;

		if (version != null) {
			try {
				VmoVersionhistory entity = new VmoVersionhistory();
				entity.fromModel(cleanupVersionHistory(version));
				entity = repository.save(entity);
				retVersionHistory = entity.toModel();
				// Item content is stored from the caller's object, not the cleaned copy, and this
				// call also rebuilds the caller's XML from its items. The returned model was built
				// before this step.
				saveVersionHistoryItemsFor(version);
			} catch (Exception ex) {
				// Any failure gives the same null result as a null argument, so callers cannot
				// tell the two apart.
				retVersionHistory = null;
				log.warn("Unable to insert a VersionHistory", ex);
			}
		}

		return retVersionHistory;
	}

	// normalizes the xml content by reading it and writing it back
	private VersionHistory cleanupVersionHistory(VersionHistory vh) {
		// When XML is present the result is a new object built from the parsed XML, and only the
		// four fields below are carried over from the input. Other fields come only from what the
		// XML holds. Null or empty XML returns the input unchanged.
		String originalXml = vh.getXmlContent();

		if (StringUtils.isEmpty(originalXml)) {
			return vh;
		}

		VersionHistory fromXml = new XmlVersionHistoryReader().readFromXml(originalXml);
		fromXml.setXmlContent(new XmlVersionHistoryWriter().XmlContentFromVersionHistory(fromXml, false));
		fromXml.setDunesObjectId(vh.getDunesObjectId());
		fromXml.setLastContentSignature(vh.getLastContentSignature());
		fromXml.setDeletionDate(vh.getDeletionDate());
		fromXml.setParentDunesObjectName(vh.getParentDunesObjectName());

		return fromXml;
	}

	@Override
	public void updateVersionHistory(VersionHistory version) throws DunesServerException {
		if (version != null) {
			try {
				// Items are saved before the header lookup, so content rows are written even when
				// no header has this id. Because this call also refills the model's XML from its
				// items, the normalised header XML below reflects those items.
				saveVersionHistoryItemsFor(version);
				VmoVersionhistory entity = findVersionHistoryForId(version.getId());
				if (entity != null) {
					entity.fromModel(cleanupVersionHistory(version));
					repository.save(entity);
				}
			} catch (Exception ex) {
				log.warn("Unable to update a VersionHistory", ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.vmware.o11n.service.IVersionHistoryManagementService#deleteVersionHistory(ch.dunes.model.dunes.VersionHistory)
	 */
	@Override
	public void deleteVersionHistory(VersionHistory version) throws DunesServerException {
		if (version != null) {
			try {
				VmoVersionhistory entity = findVersionHistoryForId(version.getId());
				if (entity != null) {
					// The model is copied without the XML normalisation used by insert and update.
					// The deletion date is set afterwards, so it overrides whatever date the model
					// carried.
					entity.fromModel(version);
					entity.setDeletionDate(new Date());
					repository.save(entity);
				}
				// Content for any new versions is still stored, and no existing content row is
				// removed on delete.
				saveVersionHistoryItemsFor(version);
			} catch (Exception ex) {
				log.warn("Unable to delete VersionHistory ('" + version.getId() + "')", ex);
			}
		}
	}

	@Override
	public void undeleteVersionHistory(VersionHistory version) throws DunesServerException {
		if (version == null) {
			return;
		}

		// Unlike the other writers, this method throws when the header is missing and does not
		// catch repository errors.
		VmoVersionhistory entity = findVersionHistoryForId(version.getId());
		if (entity == null) {
			throw new DunesServerException("Cannot undelete version history if it doesn't exist");
		}
		entity.fromModel(version);
		entity.setDeletionDate(null);
		repository.save(entity);
		// delete content for versions that are no longer in the list
		deleteStaleVersionHistoryItems(version);
	}

	/**
	 * Each stored row of the object is checked against the history's versions, and rows whose
	 * version is not found are deleted. Example: rows exist for 1.0 and 1.1 but the history lists
	 * only 1.1, so the 1.0 row is removed.
	 */
	private void deleteStaleVersionHistoryItems(VersionHistory version) throws DunesServerException {
		List<VmoVersionhistorycontent> entities = contentRepository.findByDunesObjectId(version.getDunesObjectId());
		for (VmoVersionhistorycontent entity : entities) {
			if (version.findVersion(entity.getCompositeId().version) == null) {
				contentRepository.delete(entity);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.vmware.o11n.service.IVersionHistoryManagementService#getVersionHistory(java.lang.String)
	 */
	@Override
	@Transactional(readOnly = true)
	public VersionHistory getVersionHistory(String dunesObjectId) throws DunesServerException {
		VersionHistory retVersionHistory = null;

		// Returns null for a null id, for no matching record, or when conversion fails.
		if (dunesObjectId != null) {
			VmoVersionhistory history = findVersionHistoryByDunesObjectId(dunesObjectId);
			if (null != history) {
				try {
					retVersionHistory = history.toModel();
				} catch (Exception ex) {
					log.warn("Unable to get a VersionHistory", ex);
				}
			}
		}
		return retVersionHistory;
	}

	/**
	 * Looks up by dunes object id rather than primary key. Repository exceptions are swallowed, so
	 * a failed query looks the same as no match.
	 */
	private VmoVersionhistory findVersionHistoryByDunesObjectId(String anId) {
		VmoVersionhistory entity = null;

		if (anId != null) {
			try {
				entity = repository.findByDunesObjectId(anId);
			} catch (Exception ex) {
				entity = null;
			}
		}

		return entity;
	}

	/**
	 * Looks up by primary key. As with the dunes id lookup, errors become null.
	 */
	protected VmoVersionhistory findVersionHistoryForId(String anId) {
		VmoVersionhistory entity = null;

		if (anId != null) {
			try {
				entity = repository.findOne(anId);
			} catch (Exception ex) {
				entity = null;
			}
		}

		return entity;
	}

	/**
	 * Mutates the argument: after each item's content is stored, its XML content is rebuilt from
	 * the item list.
	 */
	protected void saveVersionHistoryItemsFor(VersionHistory history) {
		for (VersionHistoryItem item : history.getVersionHistoryItems()) {
			saveItemContent(history, item);
		}
		history.fillXmlContentFromVersionHistoryItems();
	}

	private VersionHistoryItem saveItemContent(VersionHistory history, VersionHistoryItem item) {
		VmoVersionhistorycontent.ContentId contentElementId = generateContentId(history.getDunesObjectId(),
				item.getVersion());
		// Content is write-once per object and version. An existing row is never overwritten, so
		// changed content under the same version string is not saved here.
		if (contentRepository.exists(contentElementId)) {
			return item;
		}

		String content = history.getItemContent(item);
		// Empty or null content creates no row, so loading that version later yields null content.
		if (StringUtils.isNotEmpty(content)) {
			VmoVersionhistorycontent contentBean = new VmoVersionhistorycontent();
			contentBean.setCompositeId(contentElementId);
			contentBean.setXmlContent(content);
			contentRepository.save(contentBean);
		}
		return item;
	}

	protected void deleteVersionHistoryItemsFor(VersionHistory versionHistory) {
		deleteAllByDunesObjectId(versionHistory.getDunesObjectId());
	}

	/**
	 * The same composite key is used for saving, existence checks and lookups, so all of them must
	 * agree on the dunes object id.
	 */
	protected static VmoVersionhistorycontent.ContentId generateContentId(String dunesObjectId, String version) {
		return new VmoVersionhistorycontent.ContentId(dunesObjectId, version);
	}

	@Override
	@Transactional(readOnly = true)
	public String getVersionHistoryContent(VersionHistory history, String version) throws DunesServerException {
		// Null when either argument is null or when no row exists for that object and version.
		if (history == null || version == null) {
			return null;
		}

		VmoVersionhistorycontent.ContentId id = generateContentId(history.getDunesObjectId(), version);
		VmoVersionhistorycontent bean = contentRepository.findOne(id);

		return bean != null ? bean.getXmlContent() : null;
	}

	/**
	 * Loads the full content for a version history
	 * 
	 * @param history
	 * @return a VersionHistory with items containing all the needed content
	 */
	@Override
	@Transactional(readOnly = true)
	public VersionHistory loadVersionHistoryContent(VersionHistory history) {
		// Builds a new history instead of changing the argument. Items keep the argument's order,
		// and an item with no stored row is cloned with null content.
		VersionHistory retVh = new VersionHistory(history.getId());
		retVh.setDunesObjectId(history.getDunesObjectId());

		Map<String, String> versionToContent = loadVersionMapFromDb(history);

		List<VersionHistoryItem> retItems = new ArrayList<VersionHistoryItem>(versionToContent.size());
		for (VersionHistoryItem item : history.getVersionHistoryItems()) {
			VersionHistoryItem cloneItem = item.cloneWith(versionToContent.get(item.getVersion()));
			retItems.add(cloneItem);
		}

		retVh.setVersionHistoryItems(retItems);
		retVh.setLastContentSignature(history.getLastContentSignature());
		retVh.setDeletionDate(history.getDeletionDate());
		retVh.setParentDunesObjectName(history.getParentDunesObjectName());
		// The XML is rebuilt from the cloned items, so it carries the loaded content.
		retVh.fillXmlContentFromVersionHistoryItems();
		return retVh;
	}

	private Map<String, String> loadVersionMapFromDb(VersionHistory history) {
		// Maps each stored version string of the object to its XML content, using one query for
		// all versions.
		List<VmoVersionhistorycontent> beans = contentRepository.findByDunesObjectId(history.getDunesObjectId());
		Map<String, String> versionToContent = new HashMap<String, String>();
		for (VmoVersionhistorycontent bean : beans) {
			versionToContent.put(bean.getCompositeId().version, bean.getXmlContent());
		}
		return versionToContent;
	}

	@Override
	public VersionHistory importVersionHistory(String dunesId, VersionHistory history) {
		if (history != null) {
			try {

				// The header is found by the dunesId parameter. If none exists a new one is
				// created, so import acts as an upsert.
				VmoVersionhistory entity = repository.findByDunesObjectId(dunesId);
				if (entity == null) {
					entity = new VmoVersionhistory();
				}
				entity.fromModel(cleanupVersionHistory(history));
				// Clearing the date revives a soft-deleted history.
				entity.setDeletionDate(null);
				entity = repository.save(entity);
				// All old content rows are removed first. Otherwise the write-once check in
				// saveItemContent would keep old content for reused version strings. The new rows
				// are keyed by the history's own dunes object id.
				deleteAllByDunesObjectId(dunesId);
				saveVersionHistoryItemsFor(history);
				return entity.toModel();
			} catch (Exception e) {
				// On failure the method falls through and returns null.
				log.warn("Unable to import version history", e);
			}
		}
		return null;
	}

	private void deleteAllByDunesObjectId(String dunesId) {
		List<VmoVersionhistorycontent> list = contentRepository.findByDunesObjectId(dunesId);
		// Removes every content row for the object. If the list is empty, nothing is deleted.
		contentRepository.delete(list);
	}

	@Override
	public Collection<VersionHistory> findDeletedVersionHistoriesByType(String type) {
		// load the contents of each deleted version history
		List<VersionHistory> deletedVersions = DunesObjectConvertor.convertEntityToModelObjects(repository.findDeletedByType(type));
		// Each deleted history is fully loaded with its content, which costs one content query per
		// history.
		Collection<VersionHistory> loadedVersions = new ArrayList<VersionHistory>();
		for (VersionHistory versionHistory : deletedVersions) {
			loadedVersions.add(loadVersionHistoryContent(versionHistory));
		}
		return loadedVersions;
	}
}
