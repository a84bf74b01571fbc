/*
 * Persists script modules (actions), the single content row linked to each module, and their flat
 * list of categories through three Spring Data repositories. Each change is paired with version
 * history, content signing, audit logging and JMS notifications from AbstractManagementService.
 * Create paths save the module first, then a content row carrying the module's new id, then
 * version history and signature. Most public methods catch any exception, log a warning and return
 * null, zero or nothing instead of throwing. Import updates an existing module matched by category
 * and name, revert rewrites a module's script from an older version, and restore rebuilds a
 * deleted module from its stored XML.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.ContentSignatureException;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleContent;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.xml.XmlScriptModuleReader;
import ch.dunes.model.dunes.xml.XmlScriptModuleWriter;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IScriptModuleManagementService;
import com.vmware.o11n.service.domain.VmoScriptmodule;
import com.vmware.o11n.service.domain.VmoScriptmodulecategory;
import com.vmware.o11n.service.domain.VmoScriptmodulecontent;
import com.vmware.o11n.service.repository.ScriptModuleCategoryRepository;
import com.vmware.o11n.service.repository.ScriptModuleContentRepository;
import com.vmware.o11n.service.repository.ScriptModuleRepository;
import com.vmware.o11n.service.repository.Specs;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a transaction; the read methods below narrow it with readOnly.
 */
@Service
@Transactional
public class ScriptModuleManagementServiceImpl extends AbstractManagementService implements IScriptModuleManagementService {

	@Autowired
	private ScriptModuleRepository repository;

	/**
	 * Content rows are not reached through the module entity; they carry the module id in
	 * scriptModuleId and are looked up by it.
	 */
	@Autowired
	private ScriptModuleContentRepository contentRepository;

	@Autowired
	private ScriptModuleCategoryRepository categoryRepository;

	/**
	 * Creates a module with an empty content row. Returns null when scriptModule is null or when
	 * any step fails.
	 */
	@Override
	public ScriptModule insertScriptModule(ScriptModule scriptModule) throws DunesServerException {
		ScriptModule retScriptModule = null;
		if (scriptModule != null) {
			try {
				// insert module
				VmoScriptmodule entity = new VmoScriptmodule();
				entity.fromModel(scriptModule);
				// save returns the stored entity with its generated id, which the content row and
				// version history need next, so the result must be reassigned.
				entity = repository.save(entity);

				// insert content
				VmoScriptmodulecontent newContent = new VmoScriptmodulecontent();
				// This id link is the only tie between content and module;
				// findScriptModuleContentForScriptModuleId depends on it.
				newContent.setScriptModuleId(entity.getId());
				newContent = contentRepository.save(newContent);

				insertVersionHistory(entity.getId());
				signContent(newContent.toModel(), true);

				retScriptModule = entity.toModel();

				writeInLog(retScriptModule, "Action created", "Action '" + retScriptModule.getName() + "' created.");
				// The category's list of children changed, so the parent category is notified
				// rather than the module itself.
				jmsHelper.notifyDunesParentObjectUpdated(scriptModule.getScriptModuleCategoryId(), false);
			} catch (final Exception ex) {
				retScriptModule = null;
				log.warn("Unable to insert a ScriptModule", ex);
			}
		}
		return retScriptModule;
	}

	/**
	 * Saves module fields only and leaves the content row untouched. An unknown id is a silent
	 * no-op.
	 */
	@Override
	public void updateScriptModuleOnly(ScriptModule scriptModule) throws DunesServerException {
		if (scriptModule != null) {
			try {
				VmoScriptmodule entity = findScriptModuleForId(scriptModule.getId());
				if (entity != null) {
					// check for category change
					String originalCategoryId = entity.getScriptModuleCategoryId();

					// update dunes module
					entity.fromModel(scriptModule);
					entity = repository.save(entity);
					ScriptModule newModule = entity.toModel();

					jmsHelper.notifyDunesObjectUpdated(newModule, false);

					// When the category changed, both the old and the new category get a
					// parent-updated notification, because one lost a child and the other gained
					// one.
					writeInLog(newModule, "Action saved", "Action '" + newModule.getName() + "' saved.");

					// check if the category has changed
					if (!originalCategoryId.equals(newModule.getScriptModuleCategoryId())) {
						// notify the old and the new category for this scriptmodule
						jmsHelper.notifyDunesParentObjectUpdated(originalCategoryId, false);
						jmsHelper.notifyDunesParentObjectUpdated(newModule.getScriptModuleCategoryId(), false);
					}
				}
			} catch (final Exception ex) {
				log.warn("Unable to update a ScriptModule", ex);
			}
		}
	}

	/**
	 * Looks the entity up again by id, so only the id of the passed model matters. Deletion is
	 * announced with notifyLocalClient false.
	 */
	@Override
	public void deleteScriptModule(ScriptModule scriptModule) throws DunesServerException {
		if (scriptModule != null) {
			try {
				VmoScriptmodule entity = findScriptModuleForId(scriptModule.getId());
				if (entity != null) {
					deleteWithContent(entity, false);
				}
			} catch (final Exception ex) {
				log.warn("Unable to delete ScriptModule ('" + scriptModule.getId() + "')", ex);
			}
		}
	}

	/**
	 * Builds the XML of the module with its content and category attached; deleteWithContent
	 * stores it with the version history. Returns null when the content or category cannot be
	 * read, and deletion then goes on with a null snapshot.
	 */
	private String prepareDeleteScriptModuleContent(VmoScriptmodule bean) throws DunesServerException {
		try {
			ScriptModule module = bean.toModel();
			ScriptModuleContent moduleContent = getScriptModuleContent(module);
			ScriptModuleCategory moduleCategory = getScriptModuleCategory(module);

			module.setDunesObjectContent(moduleContent);
			module.setScriptModuleCategory(moduleCategory);

			return XmlScriptModuleWriter.getXmlString(module, true);
		} catch (final DunesServerException e) {
			log.warn("Unable to retrieve script module content", e);
			return null;
		}
	}

	/**
	 * Returns null, not an empty list, when the category or its id is null or the lookup fails;
	 * otherwise the modules sorted by name ascending.
	 */
	@Transactional(readOnly = true)
	@Override
	public Collection<ScriptModule> getScriptModules(ScriptModuleCategory category) throws DunesServerException {
		List<ScriptModule> retCol = null;
		if (category != null && category.getId() != null) {
			try {
				Collection<VmoScriptmodule> col = findScriptModulesForCategoryId(category.getId());
				retCol = DunesObjectConvertor.convertEntityToModelObjects(col);
			} catch (final Exception ex) {
				retCol = null;
				log.warn("Unable to get script modules for a category", ex);
			}
		}
		return retCol;
	}

	/**
	 * Finds content by the owning module's id. Returns null when the module is null, has no
	 * content row, or the lookup fails, because the finder swallows errors.
	 */
	@Transactional(readOnly = true)
	@Override
	public ScriptModuleContent getScriptModuleContent(ScriptModule scriptModule) throws DunesServerException {
		ScriptModuleContent retScriptModuleContent = null;
		if (scriptModule != null) {
			VmoScriptmodulecontent content = findScriptModuleContentForScriptModuleId(scriptModule.getId());
			if (null != content) {
				try {
					retScriptModuleContent = content.toModel();
				} catch (final Exception ex) {
					retScriptModuleContent = null;
					log.warn("Unable to get script module content for id '" + scriptModule.getId() + "'", ex);
				}
			}
		}
		return retScriptModuleContent;
	}

	/**
	 * Only scriptModuleContent is null-checked. The content row is matched by its own id, not by
	 * module id, and is saved only if that row exists.
	 */
	@Override
	public void updateScriptModuleWithContent(ScriptModule scriptModule, ScriptModuleContent scriptModuleContent) throws DunesServerException {
		if (scriptModuleContent != null) {
			try {
				// update the module
				VmoScriptmodule entity = findScriptModuleForId(scriptModule.getId());
				if (entity != null) {
					entity.fromModel(scriptModule);
					repository.save(entity);
				}

				// update the content
				VmoScriptmodulecontent contentEntity = findScriptModuleContentForId(scriptModuleContent.getId());
				if (contentEntity != null) {
					// The module must exist: its id is written into the content below, and when
					// the module was not found that step throws and ends in the catch after the
					// module step did nothing.
					contentEntity.fromModel(scriptModuleContent);
					// avoid null values
					contentEntity.setScriptModuleId(entity.getId());

					contentEntity = contentRepository.save(contentEntity);

					// The content changed, so it is signed again from the saved state.
					signContent(contentEntity.toModel(), true);
				}

				writeInLog(scriptModule, "Action saved", "Action '" + scriptModule.getName() + "' saved.");
				// Unlike insert, the module itself is notified, since the category's set of
				// children is unchanged.
				jmsHelper.notifyDunesObjectUpdated(scriptModule, false);
			} catch (final Exception ex) {
				log.warn("Unable to get update script module content for id '" + scriptModuleContent.getId() + "'", ex);
			}
		}
	}

	/**
	 * Same sequence as insertScriptModule, but the content is copied from the given model and the
	 * version history is built from vh.
	 */
	@Override
	public ScriptModule insertNewScriptModule(ScriptModule scriptModule, ScriptModuleContent scriptModuleContent, VersionHistory vh) throws DunesServerException {
		ScriptModule retScriptModule = null;

		if (scriptModule != null) {
			try {
				// insert module
				VmoScriptmodule entity = new VmoScriptmodule();
				entity.fromModel(scriptModule);
				entity = repository.save(entity);

				// insert content
				VmoScriptmodulecontent newContent = new VmoScriptmodulecontent();
				newContent.fromModel(scriptModuleContent);
				newContent.setScriptModuleId(entity.getId());
				newContent = contentRepository.save(newContent);

				insertNewVersionHistory(entity.getId(), vh);
				signContent(newContent.toModel(), true);

				retScriptModule = entity.toModel();

				writeInLog(retScriptModule, "Action created", "Action '" + retScriptModule.getName() + "' created.");
				jmsHelper.notifyDunesParentObjectUpdated(scriptModule.getScriptModuleCategoryId(), false);
			} catch (final Exception ex) {
				retScriptModule = null;
				log.warn("Unable to insert new ScriptModule", ex);
			}
		}

		return retScriptModule;
	}

	/**
	 * Upsert keyed by category id plus module name. The category must already exist: when it does
	 * not, findScriptModule fails and the whole import returns null.
	 */
	@Override
	public ScriptModule importScriptModule(ScriptModule scriptModule, ScriptModuleContent scriptModuleContent, VersionHistory vh, ContentSignature sig) throws DunesServerException {
		ScriptModule toInsert = null;
		try {

			boolean isInserted = false;

			// check if module already exists
			VmoScriptmodulecategory catEntity = findScriptModuleCategoryForId(scriptModule.getScriptModuleCategoryId());
			ScriptModule old = findScriptModule(catEntity, scriptModule.getName());

			if (old == null) {
				// insertScriptModule creates and signs an empty content row; the import overwrites
				// that row below. If the insert fails, toInsert is null and the import ends in the
				// catch.
				toInsert = insertScriptModule(scriptModule);
				isInserted = true;
			} else {
				// The existing module keeps its id and category; only the fields in
				// copyScriptModule are taken from the imported model.
				toInsert = old;
				copyScriptModule(toInsert, scriptModule);
				updateScriptModuleOnly(toInsert);
			}

			// handles the content
			VmoScriptmodulecontent contentEntity = findScriptModuleContentForScriptModuleId(toInsert.getId());
			if (contentEntity == null) {
				contentEntity = new VmoScriptmodulecontent();
			}

			// Content found by module id is reused so a module never gets a second content row; a
			// new entity is created only for modules without one.
			contentEntity.fromModel(scriptModuleContent);
			contentEntity.setScriptModuleId(toInsert.getId());

			contentRepository.save(contentEntity);

			// handles version history
			vh.setDunesObjectId(toInsert.getId());

			// add signature as lastContentSignature to VersionHistory if not available
			if (vh.getLastContentSignature() == null && sig != null && sig.signature != null && sig.signature.length > 0) {
				// The signature is copied only when vh has none and sig holds a non-empty byte
				// array. Example: vh without a signature and sig with 256 bytes gets them; a
				// zero-length sig leaves vh unchanged.
				vh.setLastContentSignature(sig.getSignature());
			}

			// Version history is stored under the module's final id, set just above. The signature
			// is then saved against the content row's id.
			importVersionHistory(toInsert.getId(), vh);

			// handles signature
			createOrUpdateContentSignature(sig, contentEntity.getId());

			// notify
			if (isInserted) {
				// A new module changes its category's children, so the parent is notified; an
				// updated module is notified directly.
				writeInLog(scriptModule, "Action created (via import)", "Action '" + scriptModule.getName() + "' created (via import).");
				jmsHelper.notifyDunesParentObjectUpdated(toInsert.getScriptModuleCategoryId(), false);
			} else {
				writeInLog(scriptModule, "Action saved (via import)", "Action '" + scriptModule.getName() + "' saved (via import).");
				jmsHelper.notifyDunesObjectUpdated(toInsert, false);
			}

		} catch (final Exception ex) {
			toInsert = null;
			log.warn("Unable to import a ScriptModule", ex);
		}

		return toInsert;
	}

	/**
	 * Category names can match several rows; the first row returned by findByName is used and the
	 * action is searched by name inside it. Returns null when nothing matches or on failure.
	 */
	@Transactional(readOnly = true)
	@Override
	public ScriptModule getScriptModule(String categoryName, String actionName) throws DunesServerException {
		ScriptModule retAction = null;
		try {
			List<VmoScriptmodulecategory> col = categoryRepository.findByName(categoryName);
			if (col != null && col.size() > 0) {
				VmoScriptmodulecategory cat = col.iterator().next();
				retAction = findScriptModule(cat, actionName);
			}
		} catch (final Exception ex) {
			log.warn("Unable to get ScriptModule for category '" + categoryName + "' and name '" + actionName + "'", ex);
			retAction = null;
		}
		return retAction;
	}

	@Override
	@Transactional(readOnly = true)
	public ScriptModuleCategory getScriptModuleCategoryForName(String name) throws DunesServerException {
		Collection<VmoScriptmodulecategory> retCol = null;
		if (name != null) {
			try {
				retCol = categoryRepository.findByName(name);
			} catch (final Exception ex) {
				retCol = null;
				log.warn("Unable to find a script module for name", ex);
			}

			if (retCol != null && retCol.size() > 0) {
				VmoScriptmodulecategory retCategory = retCol.iterator().next();
				return retCategory.toModel();
			}
		}

		return null;
	}

	@Override
	public ScriptModuleCategory insertScriptModuleCategory(ScriptModuleCategory category) throws DunesServerException {
		ScriptModuleCategory retScriptModuleCat = null;
		if (category != null) {
			try {
				VmoScriptmodulecategory entity = new VmoScriptmodulecategory();
				entity.fromModel(category);
				entity = categoryRepository.save(entity);
				retScriptModuleCat = entity.toModel();
				// Categories are notified as inserted in the root, since they have no parent.
				jmsHelper.notifyDunesObjectInsertedInRoot(retScriptModuleCat, false);
			} catch (final Exception ex) {
				retScriptModuleCat = null;
				log.warn("Unable to insert a ScriptModuleCategory", ex);
			}
		}
		return retScriptModuleCat;
	}

	@Override
	public void updateScriptModuleCategory(ScriptModuleCategory category) throws DunesServerException {
		if (category != null) {
			try {
				// Unknown ids are a silent no-op; the updated category is notified with its saved
				// state.
				VmoScriptmodulecategory entity = findScriptModuleCategoryForId(category.getId());
				if (entity != null) {
					entity.fromModel(category);
					entity = categoryRepository.save(entity);
					jmsHelper.notifyDunesObjectUpdated(entity.toModel(), false);
				}
			} catch (final Exception ex) {
				log.warn("Unable to update a ScriptModuleCategory", ex);
			}
		}
	}

	/**
	 * Order matters: access rights, then every module with its content, version history and
	 * signature, and only then the category row, so no module is left pointing to a removed
	 * category.
	 */
	@Override
	public void deleteScriptModuleCategory(ScriptModuleCategory category) throws DunesServerException {
		if (category != null) {
			try {
				VmoScriptmodulecategory entity = findScriptModuleCategoryForId(category.getId());
				if (entity != null) {
					deleteAccessRights(category.getId());

					// delete all ScriptModules (the Content as well)
					Collection<VmoScriptmodule> scripts = findScriptModulesForCategoryId(category.getId());
					if (scripts != null && !scripts.isEmpty()) {
						for (VmoScriptmodule script : scripts) {
							// notifyLocalClient is true here, unlike a single module delete.
							deleteWithContent(script, true);
						}
					}

					categoryRepository.delete(entity);

					jmsHelper.notifyDunesObjectDeleted(category, false);
				}
			} catch (final Exception ex) {
				log.warn("Unable to delete ScriptModuleCategory ('" + category.getId() + "')", ex);
			}
		}
	}

	@Override
	@Transactional(readOnly = true)
	public Collection<ScriptModuleCategory> getRootScriptModuleCategorys() throws DunesServerException {
		// Starts as an empty list so a failed query yields an empty collection, not null. All
		// categories are returned, sorted by name.
		Collection<ScriptModuleCategory> retCol = new ArrayList<>();
		try {
			List<VmoScriptmodulecategory> entitiesCol = categoryRepository.findAll(new Sort(new String[] { "name" }));
			retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
		} catch (final Exception ex) {
			log.warn("Unable to find all script module categories", ex);
		}
		return retCol;
	}

	@Override
	@Transactional(readOnly = true)
	public ScriptModuleCategory getScriptModuleCategory(ScriptModule scriptModule) throws DunesServerException {
		// Returns null when the module has no category id, the category is missing, or the lookup
		// fails.
		ScriptModuleCategory retScriptModuleCat = null;
		if (scriptModule != null && scriptModule.getScriptModuleCategoryId() != null) {
			try {
				VmoScriptmodulecategory entity = findScriptModuleCategoryForId(scriptModule.getScriptModuleCategoryId());
				if (entity != null) {
					retScriptModuleCat = entity.toModel();
				}
			} catch (final Exception ex) {
				retScriptModuleCat = null;
				log.warn("Unable to get scriptModuleCategory ('" + scriptModule.getScriptModuleCategoryId() + "')", ex);
			}
		}
		return retScriptModuleCat;
	}

	@Override
	@Transactional(readOnly = true)
	public long getChildsCountForScriptModueCategory(ScriptModuleCategory category) throws DunesServerException {
		// Counts modules in the category through the same spec findScriptModule uses. Zero is
		// returned for a null category, a null id or a failure, so zero does not prove the
		// category is empty.
		long result = 0;
		if (category != null && category.getId() != null) {
			try {
				result = repository.count(Specs.scriptCategorySpec(category.getId()));
			} catch (final Exception ex) {
				result = 0;
				log.warn("Unable to get childs counts for a script module category", ex);
			}
		}

		return result;
	}

	/**
	 * Returns an empty list, never null, for a null id or a failed query; otherwise modules sorted
	 * by name ascending.
	 */
	private List<VmoScriptmodule> findScriptModulesForCategoryId(String categoryId) {
		List<VmoScriptmodule> col = new ArrayList<>();

		if (categoryId != null) {
			try {
				col = repository.findByScriptModuleCategoryIdOrderByNameAsc(categoryId);
			} catch (final Exception ex) {
				log.warn("Unable to load scriptmodules category [" + categoryId + "]", ex);
			}
		}

		return col;
	}

	/**
	 * Looks the category up by primary key. Errors are swallowed without logging and give null,
	 * same as a missing row.
	 */
	private VmoScriptmodulecategory findScriptModuleCategoryForId(String scriptModuleId) {
		VmoScriptmodulecategory entity = null;
		if (scriptModuleId != null) {
			try {
				entity = categoryRepository.findOne(scriptModuleId);
			} catch (final Exception ex) {
				entity = null;
			}
		}
		return entity;
	}

	/**
	 * Finds the content row by the id of the module it belongs to.
	 */
	private VmoScriptmodulecontent findScriptModuleContentForScriptModuleId(String anId) {
		VmoScriptmodulecontent entity = null;
		if (anId != null) {
			try {
				entity = contentRepository.findByScriptModuleId(anId);
			} catch (final Exception ex) {
				entity = null;
			}
		}
		return entity;
	}

	/**
	 * Finds the content row by its own primary key, unlike the finder above.
	 */
	private VmoScriptmodulecontent findScriptModuleContentForId(String anId) {
		VmoScriptmodulecontent entity = null;
		if (anId != null) {
			try {
				entity = contentRepository.findOne(anId);
			} catch (final Exception ex) {
				entity = null;
			}
		}
		return entity;
	}

	private VmoScriptmodule findScriptModuleForId(String anId) {
		VmoScriptmodule entity = null;
		if (anId != null) {
			try {
				entity = repository.findOne(anId);
			} catch (final Exception ex) {
				entity = null;
			}
		}
		return entity;
	}

	/**
	 * Combines the category spec and the name spec with AND. When several rows match, the first of
	 * the unsorted result is returned. Query errors are logged and give null.
	 */
	private ScriptModule findScriptModule(VmoScriptmodulecategory catEntity, String actionName) {
		ScriptModule retAction = null;
		try {
			List<VmoScriptmodule> actionsCol = repository.findAll(Specifications.where(Specs.scriptCategorySpec(catEntity.getId())).and(Specs.scriptHasName(actionName)));
			if (actionsCol != null && actionsCol.size() > 0) {
				VmoScriptmodule action = actionsCol.iterator().next();
				retAction = action.toModel();
			}
		} catch (final Exception ex) {
			log.warn("Unable to get ScriptModule for category '" + catEntity.getName() + "' and name '" + actionName + "'", ex);
		}
		return retAction;
	}

	/**
	 * The model is taken before the row is removed, because the notifications at the end need its
	 * data.
	 */
	private void deleteWithContent(VmoScriptmodule entity, boolean notifyLocalClient) throws DunesServerException {
		ScriptModule script = entity.toModel();

		deleteAccessRights(entity.getId());

		// The XML snapshot must be built before deleteContent, since it reads the content row that
		// is removed next.
		deleteVersionHistoryForDunesObject(entity.getId(), "ScriptModule", prepareDeleteScriptModuleContent(entity));
		deleteContent(entity.getId());

		repository.delete(entity);

		jmsHelper.notifyDunesObjectDeleted(script, notifyLocalClient);
		jmsHelper.notifyDunesParentObjectUpdated(script.getScriptModuleCategoryId(), notifyLocalClient);
	}

	/**
	 * The signature is keyed by the content row's id, so it is removed before that row. A module
	 * with no content row is skipped.
	 */
	private void deleteContent(String id) throws DunesServerException {
		VmoScriptmodulecontent content = findScriptModuleContentForScriptModuleId(id);
		if (null != content) {
			deleteContentSignature(content.getId());
			contentRepository.delete(content);
		}
	}

	/**
	 * Copies only these fields; id, category id and content of to are kept.
	 */
	private void copyScriptModule(ScriptModule to, ScriptModule from) {
		to.xmlParameterString = from.xmlParameterString;
		to.name = from.name;
		to.description = from.description;
		to.resultType = from.resultType;
		to.mode = from.mode;

		to.version = from.version;
		to.allowedOperations = from.allowedOperations;
	}

	/**
	 * Loads the category onto the model before delegating so the log entry can name it. If the
	 * module has no category id or the category is gone, nothing is logged. Any argument that is
	 * not a ScriptModule raises ClassCastException.
	 */
	@Override
	protected void writeInLog(DunesObject dunesObject, String shortDesc, String longDesc) {
		ScriptModule sm = (ScriptModule) dunesObject;
		if (null != sm.getScriptModuleCategoryId()) {
			VmoScriptmodulecategory smc = categoryRepository.findOne(sm.getScriptModuleCategoryId());
			if (null != smc) {
				sm.setScriptModuleCategory(smc.toModel());
				super.writeInLog(sm, shortDesc, longDesc);
			}
		}
	}

	/**
	 * Loads the current content, replaces its script and the module's fields from the version's
	 * XML, then saves both through updateScriptModuleWithContent. The category name read from the
	 * XML is not used here, and save errors are only logged.
	 */
	@Override
	public ScriptModule revertScriptModuleToVersion(ScriptModule module, String version) throws DunesServerException {
		ScriptModuleContent scriptContent = this.getScriptModuleContent(module);
		this.loadContentAndCategoryNameFromVersion(module, version, scriptContent);
		this.updateScriptModuleWithContent(module, scriptContent);

		return module;
	}

	/**
	 * Throws when the version has no stored content. Otherwise the reader fills module from the
	 * XML, the script goes into scriptContent, and the category name is returned for the caller.
	 */
	private String loadContentAndCategoryNameFromVersion(ScriptModule module, String version, ScriptModuleContent scriptContent)
			throws DunesServerException {
		String content = this.getVersionHistoryContent(module.getId(), version);
		if (content == null) {
			throw new DunesServerException(MessageFormat.format("No content is found for {0} with version ''{1}'", module.getName(), version));
		} else {
			XmlScriptModuleReader reader = new XmlScriptModuleReader();
			reader.readScriptModuleFromFileContent(module, content);
			scriptContent.setScript(reader.getScriptModuleScript());
			return reader.getScriptModuleCategoryName();
		}
	}

	/**
	 * Rebuilds a deleted module under its old id from the XML stored under version "-1.0.0". The
	 * category is found by name or created when absent.
	 */
	@Override
	public ScriptModule restoreScriptModuleFromVersionHistory(String dunesId) throws DunesServerException {
		ScriptModule scriptModule = new ScriptModule(dunesId);
		ScriptModuleContent content = new ScriptModuleContent(null);
		String categoryName = this.loadContentAndCategoryNameFromVersion(scriptModule, "-1.0.0", content);
		ScriptModuleCategory category = this.getScriptModuleCategoryForName(categoryName);
		if (category == null) {
			category = new ScriptModuleCategory(null);
			category.setName(categoryName);

			category = this.insertScriptModuleCategory(category);
		}

		scriptModule.setScriptModuleCategory(category);
		scriptModule.setDunesObjectContent(content);

		/* Ensure the scripting module content and module IDs are the same */
		content.setScriptModuleId(scriptModule.getId());

		// The content's module id was just set to the restored id so the new content row links
		// back to it. Version history is undeleted only after the rows are saved.
		this.restoreScriptingModuleContent(scriptModule);
		this.undeleteVersionHistoryForDunesObject(dunesId);

		try {
			this.signContent(scriptModule.getScriptModuleContent(), true);
		} catch (ContentSignatureException e) {
			// A signing failure is turned into DunesServerException, while a failed notification
			// below is only logged and the restored module is still returned.
			throw new DunesServerException("Cannot sign the content of the restored action", e);
		}

		try {
			this.jmsHelper.notifyDunesParentObjectUpdated(scriptModule.getScriptModuleCategoryId(), false);
		} catch (Exception e) {
			log.warn("JMS notification for restored action failed", e);
		}

		return scriptModule;
	}

	private void restoreScriptingModuleContent(ScriptModule scriptModule) throws DunesServerException {
		// Refuses the restore when a module with the same category name and name already exists.
		if (this.getScriptModule(scriptModule.getScriptModuleCategoryName(), scriptModule.getName()) != null) {
			throw new DunesServerException(String.format("A scripting module with name '%s' already exists!", scriptModule.getActionFullName()));
		}

		VmoScriptmodule moduleBean = new VmoScriptmodule();
		// The id is set so the restored row keeps the id its version history is stored under.
		moduleBean.setId(scriptModule.getId());
		moduleBean.fromModel(scriptModule);

		this.repository.save(moduleBean);

		VmoScriptmodulecontent contentBean = new VmoScriptmodulecontent();
		contentBean.fromModel(scriptModule.getScriptModuleContent());

		contentBean = this.contentRepository.save(contentBean);

		// The model's content is replaced with the saved entity's model so the caller signs the
		// stored row, including its id.
		scriptModule.setDunesObjectContent(contentBean.toModel());
	}
}
