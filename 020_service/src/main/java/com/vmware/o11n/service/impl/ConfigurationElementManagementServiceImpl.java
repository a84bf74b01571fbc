/*
 * Stores configuration elements, the single content record linked to each element, and a tree of
 * element categories, converting between model objects and JPA entities. Element writes run in a
 * fixed order: save the element entity, create or merge its content keyed by the element id, write
 * version history, sign the content, then log and broadcast a change through jmsHelper. Most
 * public methods catch any exception, log a warning and return null, an empty list or 0 instead of
 * throwing. Deletes cascade by hand: access rights, version history, content with its signatures,
 * then the entity, with category deletion recursing through child elements and subcategories.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationElementContent;
import ch.dunes.model.configuration.ConfigurationElementHelper;
import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IConfigurationElementManagementService;
import com.vmware.o11n.service.domain.VmoConfigelement;
import com.vmware.o11n.service.domain.VmoConfigelementcategory;
import com.vmware.o11n.service.domain.VmoConfigelementcontent;
import com.vmware.o11n.service.repository.ConfigurationElementCategoryRepository;
import com.vmware.o11n.service.repository.ConfigurationElementContentRepository;
import com.vmware.o11n.service.repository.ConfigurationElementRepository;
import com.vmware.o11n.service.repository.Specs;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ConfigurationElementManagementServiceImpl extends AbstractManagementService implements
	IConfigurationElementManagementService {

    /**
     * Element entities, looked up by id or by category id.
     */
    @Autowired
    private ConfigurationElementRepository repository;

    /**
     * Category entities, queried by parent id or through Specs specifications.
     */
    @Autowired
    private ConfigurationElementCategoryRepository categoryRepository;

    /**
     * Content rows point to their element only through an element id string, so each lookup and
     * delete goes through findByElementId.
     */
    @Autowired
    private ConfigurationElementContentRepository contentRepository;

    /**
     * Returns null for a null id, an unknown id or a failed lookup, because the private finder
     * turns all three into null.
     */
    @Override
    @Transactional(readOnly = true)
    public ConfigurationElement getConfigurationElementForId(String id) throws DunesServerException {
	ConfigurationElement retCfgElt = null;
	VmoConfigelement entity = findConfigurationElementForId(id);
	if (entity != null) {
	    retCfgElt = entity.toModel();
	}
	return retCfgElt;
    }

    @Override
    public ConfigurationElement insertConfigurationElement(ConfigurationElement configElt)
	    throws DunesServerException {
	// Starts as null so a null argument or any failure in the steps below yields a null result.
	ConfigurationElement retCfgElt = null;
	if (configElt != null) {
	    try {
		VmoConfigelement entity = VmoConfigelement.newInstance();
		entity.fromModel(configElt);

		// The entity returned by save is kept, since it carries the generated id that the content
		// row and version history need.
		entity = repository.save(entity);

		// Create ConfigurationElementContent
		VmoConfigelementcontent newContent = new VmoConfigelementcontent();
		// The new content row carries only the element link; its XML content is left unset.
		newContent.setElementId(entity.getId());

		newContent = contentRepository.save(newContent);

		// Create the version history
		insertVersionHistory(entity.getId());

		// create and update content signature
		signContent(newContent.toModel(), true);

		retCfgElt = entity.toModel();

		writeInLog(retCfgElt, "ConfigurationElement created",
			"ConfigurationElement '" + retCfgElt.getName() + "' created.");
		// Only the parent category is announced, so views of its child list refresh; no separate
		// notification is sent for the element itself.
		jmsHelper.notifyDunesParentObjectUpdated(retCfgElt.getConfigurationElementCategoryId(), false);
	    } catch (Exception ex) {
		// Cleared so a model built before a later step failed is not returned.
		retCfgElt = null;
		log.warn("Unable to insert a ConfigurationElement", ex);
	    }
	}
	return retCfgElt;
    }

    /*
     * Update the configuration element but do not touch the content or do any version history tasks
     */
    @Override
    public void updateConfigurationElementOnly(ConfigurationElement configElt) throws DunesServerException {
	// A null argument or an id with no stored element does nothing and reports nothing.
	if (configElt != null) {
	    try {
		VmoConfigelement entity = findConfigurationElementForId(configElt.getId());
		if (entity != null) {
		    // save original category ID to be able to check if we should
		    // notify the parent category of modifications
		    String originalCategoryId = entity.getCategoryId();

		    entity.fromModel(configElt);
		    entity = repository.save(entity);
		    ConfigurationElement newCfgElt = entity.toModel();

		    jmsHelper.notifyDunesObjectUpdated(newCfgElt, false);
		    writeInLog(newCfgElt, "ConfigurationElement saved",
			    "ConfigurationElement '" + newCfgElt.getName() + "' saved.");

		    // Example: moving an element from category A to B notifies both A and B as parents; if
		    // the category is unchanged, only the object update above is sent.
		    if (!originalCategoryId.equals(newCfgElt.getConfigurationElementCategoryId())) {
			jmsHelper.notifyDunesParentObjectUpdated(originalCategoryId, false);
			jmsHelper.notifyDunesParentObjectUpdated(newCfgElt.getConfigurationElementCategoryId(), false);
		    }
		}
	    } catch (Exception ex) {
		log.warn("Unable to update a ConfigurationElement", ex);
	    }
	}
    }

    @Override
    public void deleteConfigurationElement(ConfigurationElement configElt) throws DunesServerException {
	// The element is looked up again by id rather than trusting the passed model; unknown ids are
	// ignored.
	if (configElt != null) {
	    try {
		VmoConfigelement entity = findConfigurationElementForId(configElt.getId());
		if (entity != null) {
		    // Passes false as the notifyLocalClient flag, whereas category deletion passes true
		    // for each element it removes.
		    deleteWithContent(entity, false);
		}
	    } catch (Exception ex) {
		log.warn("Unable to delete ConfigurationElement ('" + configElt.getId() + "')", ex);
	    }
	}
    }

    /*
     * Inserts a new configuration element together with the given content and version history.
     */
    @Override
    public ConfigurationElement insertNewConfigurationElement(ConfigurationElement configElt,
	    ConfigurationElementContent configEltContent, VersionHistory vh) throws DunesServerException {
	// Works like insertConfigurationElement, but the content row gets the XML from the given
	// content and the supplied version history is stored instead of a fresh one.
	ConfigurationElement retCfgElt = null;
	if (configElt != null) {
	    try {
		VmoConfigelement entity = VmoConfigelement.newInstance();
		entity.fromModel(configElt);

		entity = repository.save(entity);

		// Create ConfigurationElementContent
		VmoConfigelementcontent newContent = new VmoConfigelementcontent();
		newContent.setElementId(entity.getId());
		// A null configEltContent fails here, ending in the catch branch with a null result.
		newContent.setXmlContent(configEltContent.getXmlContent());

		newContent = contentRepository.save(newContent);

		// Create the version history
		insertNewVersionHistory(entity.getId(), vh);

		signContent(newContent.toModel(), true);

		retCfgElt = entity.toModel();

		writeInLog(retCfgElt, "ConfigurationElement created",
			"ConfigurationElement '" + retCfgElt.getName() + "' created.");
		// The parent id comes from the input model, not from the saved entity as in
		// insertConfigurationElement.
		jmsHelper.notifyDunesParentObjectUpdated(configElt.getConfigurationElementCategoryId(), false);
	    } catch (Exception ex) {
		retCfgElt = null;
		log.warn("Unable to insert new ConfigurationElement", ex);
	    }
	}
	return retCfgElt;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ConfigurationElement> getConfigurationElements(ConfigurationElementCategory category)
	    throws DunesServerException {
	List<ConfigurationElement> retList = null;
	// A null category or category id returns null rather than an empty list.
	if (category != null && category.getId() != null) {
	    try {
		List<VmoConfigelement> col = null;
		try {
		    col = repository.findByCategoryId(category.getId());
		} catch (Exception ex) {
		    // A repository failure does not abort: the null list is still passed to the converter,
		    // and only a converter failure is logged.
		    col = null;
		}

		retList = DunesObjectConvertor.convertEntityToModelObjects(col);
	    } catch (Exception ex) {
		retList = null;
		log.warn("Unable to get ConfigurationElements for a category", ex);
	    }
	}
	return retList;
    }

    @Override
    public ConfigurationElement importConfigurationElement(ConfigurationElement configElt,
	    ConfigurationElementContent content, VersionHistory vh, ContentSignature sig,
	    ConfigurationImportOptions options) throws DunesServerException {
	ConfigurationElement retCfgElt = null;
	// Records whether the import created the element, which later selects the log text and
	// notification kind.
	boolean isInserted = false;
	if (configElt != null && content != null) {
	    try {
		VmoConfigelement entity = null;

		// Three cases: no id creates an entity with a generated id; an id that exists updates that
		// entity; an id that is not stored creates a new entity with that same id.
		if (configElt.getId() == null) {
		    isInserted = true;
		    entity = VmoConfigelement.newInstance();
		} else {
		    VmoConfigelement old = findConfigurationElementForId(configElt.getId());
		    if (old != null) {
			isInserted = false;
			entity = old;
		    } else {
			// newInstance(id) keeps the id from the imported model instead of generating one.
			entity = VmoConfigelement.newInstance(configElt.getId());
			isInserted = true;
		    }
		}

		entity.fromModel(configElt);
		entity = repository.save(entity);
		// This model reflects the saved element before any content has been attached or merged.
		retCfgElt = entity.toModel();

		// create/update configuration element content
		content.setConfigurationElementId(entity.getId());

		VmoConfigelementcontent contentEntity = findConfigurationElementContentForConfigurationElement(entity
			.getId());

		if (contentEntity == null) {
		    contentEntity = new VmoConfigelementcontent();

		    // With no existing content and attribute values excluded, the XML is rebuilt from the
		    // element with the imported content attached, so the helper can read that content.
		    if (!options.getImportAttributeValues()) {
			retCfgElt.setConfigurationElementContent(content);
			content.setXmlContent(ConfigurationElementHelper.createContentWithoutAttributeValues(retCfgElt));
			// Rebuilt from the entity so the returned model no longer carries the content attached
			// for the helper.
			retCfgElt = entity.toModel();
		    }

		    contentEntity.fromModel(content);
		} else {
		    // Update ConfigurationElementContent
		    retCfgElt.setConfigurationElementContent(contentEntity.toModel());
		    configElt.setConfigurationElementContent(content);

		    // The assumption is that content must be set already
		    String mergedContent = null;
		    // The import option chooses between overrideExistingKeys and
		    // mergeKeysAndIgnoreNewValues.
		    if (options.getImportAttributeValues()) {
			mergedContent = ConfigurationElementHelper.overrideExistingKeys(retCfgElt, configElt);
		    } else {
			mergedContent = ConfigurationElementHelper.mergeKeysAndIgnoreNewValues(retCfgElt, configElt);
		    }

		    contentEntity.setXmlContent(mergedContent);

		    // Whatever the merge helper left on retCfgElt is written back to the element entity
		    // and saved.
		    entity.fromModel(retCfgElt);
		    repository.save(entity);
		}

		// Shared by both branches: a new content row is inserted here, and an existing one gets
		// its merged XML.
		contentEntity = contentRepository.save(contentEntity);

		// Needs the saved content id, so it must follow the content save.
		createOrUpdateContentSignature(sig, contentEntity.getId());

		vh.setDunesObjectId(entity.getId());
		// The imported signature fills the version history only when the history has none and the
		// signature array is non-null and non-empty; an existing last signature is never replaced.
		if (vh.getLastContentSignature() == null && sig != null && sig.signature != null
			&& sig.signature.length > 0) {
		    vh.setLastContentSignature(sig.getSignature());
		}

		importVersionHistory(entity.getId(), vh);

		// New elements notify their parent category, as on insert; updated ones send an object
		// update, as on save.
		if (isInserted) {
		    writeInLog(retCfgElt, "ConfigurationElement created (via import)",
			    "ConfigurationElement '" + retCfgElt.getName() + "' created (via import).");
		    jmsHelper.notifyDunesParentObjectUpdated(retCfgElt.getConfigurationElementCategoryId(), false);
		} else {
		    writeInLog(retCfgElt, "ConfigurationElement saved (via import)",
			    "ConfigurationElement '" + retCfgElt.getName() + "' saved (via import).");
		    jmsHelper.notifyDunesObjectUpdated(retCfgElt, false);
		}
	    } catch (Exception ex) {
		retCfgElt = null;
		log.warn("Unable to import a ConfigurationElement", ex);
	    }
	}
	return retCfgElt;
    }

    @Override
    @Transactional(readOnly = true)
    public ConfigurationElementContent getConfigurationElementContent(ConfigurationElement configElt)
	    throws DunesServerException {
	// When several content rows share the element id, the first one returned by the repository is
	// used; none yields null.
	ConfigurationElementContent retContent = null;
	if (configElt != null) {
	    try {
		List<VmoConfigelementcontent> col = null;
		try {
		    col = contentRepository.findByElementId(configElt.getId());
		} catch (Exception ex) {
		    // A failed query is logged here and treated as having no content.
		    log.warn("Can't find ConfigurationElementContent for configurationElementId '"
			    + configElt.getId() + "'", ex);
		    col = null;
		}

		if (col != null && !col.isEmpty()) {
		    retContent = col.iterator().next().toModel();
		}
	    } catch (Exception ex) {
		retContent = null;
		log.warn("Unable to get workflow ConfigurationElementContent for configurationElementId '"
			+ configElt.getId() + "'", ex);
	    }
	}
	return retContent;
    }

    @Override
    public void updateConfigurationElementWithContent(ConfigurationElement configElt,
	    ConfigurationElementContent configEltContent) throws DunesServerException {
	// Only the content argument is checked; a null element makes the first lookup fail and the
	// whole update end in the catch branch.
	if (configEltContent != null) {
	    try {
		// The element and its content are found separately, the content by its own id rather than
		// by element id, and each is saved only if found.
		VmoConfigelement entity = findConfigurationElementForId(configElt.getId());
		if (entity != null) {
		    entity.fromModel(configElt);
		    repository.save(entity);
		}

		VmoConfigelementcontent contentEntity = findConfigurationElementContentForId(configEltContent.getId());
		if (contentEntity != null) {
		    contentEntity.fromModel(configEltContent);
		    contentEntity = contentRepository.save(contentEntity);

		    // The content is signed again after each save so the signature matches the stored XML.
		    signContent(contentEntity.toModel(), true);
		}

		// The log entry and notification are sent even when neither entity was found.
		writeInLog(configElt, "ConfigurationElement saved",
			"ConfigurationElement '" + configElt.getName() + "' saved.");
		jmsHelper.notifyDunesObjectUpdated(configElt, false);
	    } catch (Exception ex) {
		log.warn("Unable to update ConfigurationElementContent for id '" + configEltContent.getId() + "'", ex);
	    }
	}
    }

    // ConfigurationElementCategory
    @Override
    public ConfigurationElementCategory insertConfigurationElementCategory(ConfigurationElementCategory category)
	    throws DunesServerException {
	// Returns null for a null argument or any failure.
	ConfigurationElementCategory retCat = null;
	if (category != null) {
	    try {
		VmoConfigelementcategory entity = new VmoConfigelementcategory();
		entity.fromModel(category);
		entity = categoryRepository.save(entity);

		retCat = entity.toModel();
		// A category without a parent is announced as a root insertion; otherwise its parent is
		// told its children changed.
		if (retCat.getParentConfigurationElementCategoryId() == null) {
		    jmsHelper.notifyDunesObjectInsertedInRoot(retCat, false);
		} else {

		    jmsHelper.notifyDunesParentObjectUpdated(retCat.getParentConfigurationElementCategoryId(), false);
		}
	    } catch (Exception ex) {
		retCat = null;
		log.warn("Unable to insert a ConfigurationElementCategory", ex);
	    }
	}
	return retCat;
    }

    @Override
    public void updateConfigurationElementCategory(ConfigurationElementCategory category)
	    throws DunesServerException {
	if (category != null) {
	    try {
		// The entity is changed but not passed to save; storing the change relies on the entity
		// being managed by the current transaction.
		VmoConfigelementcategory entity = findConfigurationElementCategoryForId(category.getId());
		if (entity != null) {
		    // Captured before fromModel overwrites it, so parent changes can be detected.
		    String originalParentId = entity.getParentCategoryId();
		    entity.fromModel(category);
		    jmsHelper.notifyDunesObjectUpdated(entity.toModel(), false);

		    // Cases: new parent A and old parent B notify B then A; new parent A and no old parent
		    // removes the category from the root, then notifies A; no new parent and old parent B
		    // notifies B and inserts the category in the root; an unchanged parent sends only the
		    // object update.
		    if (category.getParentConfigurationElementCategoryId() != null) {
			if (!category.getParentConfigurationElementCategoryId().equals(originalParentId)) {
			    if (originalParentId != null) {
				jmsHelper.notifyDunesParentObjectUpdated(originalParentId, false);
			    } else {
				jmsHelper.notifyDunesObjectRemovedInRoot(category, false);
			    }
			    jmsHelper.notifyDunesParentObjectUpdated(category
				    .getParentConfigurationElementCategoryId(), false);
			}
		    } else {
			if (originalParentId != null) {
			    jmsHelper.notifyDunesParentObjectUpdated(originalParentId, false);
			    jmsHelper.notifyDunesObjectInsertedInRoot(category, false);
			}
		    }
		}
	    } catch (Exception ex) {
		log.warn("Unable to update a ConfigurationElementCategory", ex);
	    }
	}
    }

    @Override
    public void deleteConfigurationElementCategory(ConfigurationElementCategory category)
	    throws DunesServerException {
	// Deletes the category and, through the private delete, every element and subcategory below
	// it; unknown ids are ignored.
	if (category != null) {
	    try {
		VmoConfigelementcategory entity = findConfigurationElementCategoryForId(category.getId());
		if (entity != null) {
		    this.delete(entity);
		}
	    } catch (Exception ex) {
		log.warn("Unable to delete ConfigurationElementCategory ('" + category.getId() + "')", ex);
	    }
	}
    }

    @Override
    @Transactional(readOnly = true)
    public List<ConfigurationElementCategory> getRootConfigurationElementCategorys() throws DunesServerException {
	// Unlike the other getters, a failure here yields an empty list rather than null.
	List<ConfigurationElementCategory> retList = null;
	try {
	    Specification<VmoConfigelementcategory> rootCategoriesSpec = Specs.rootCategoriesSpec();
	    // Root categories are returned sorted by name.
	    List<VmoConfigelementcategory> entitiesCol = categoryRepository.findAll(rootCategoriesSpec,
		    new Sort("name"));

	    retList = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
	} catch (Exception ex) {
	    retList = new ArrayList<ConfigurationElementCategory>();
	    log.warn("Unable to find all root ConfigurationElementCategories", ex);
	}

	return retList;
    }

    @Override
    @Transactional(readOnly = true)
    public ConfigurationElementCategory getConfigurationElementCategory(ConfigurationElement configElt)
	    throws DunesServerException {
	ConfigurationElementCategory retCat = null;
	// Needs both an element and its category id; otherwise null is returned without a lookup.
	if (configElt != null && configElt.getConfigurationElementCategoryId() != null) {
	    try {
		VmoConfigelementcategory entity = findConfigurationElementCategoryForId(configElt
			.getConfigurationElementCategoryId());
		if (entity != null) {
		    retCat = entity.toModel();
		}
	    } catch (Exception ex) {
		retCat = null;
		log.warn("Unable to get ConfigurationElementCategory ('"
			+ configElt.getConfigurationElementCategoryId() + "')", ex);
	    }
	}
	return retCat;
    }

    @Override
    @Transactional(readOnly = true)
    public ConfigurationElementCategory getParentConfigurationElementCategory(ConfigurationElementCategory category)
	    throws DunesServerException {
	ConfigurationElementCategory retCat = null;
	// A category without a parent id returns null, the same result as a failed lookup.
	if (category != null && category.getParentConfigurationElementCategoryId() != null) {
	    try {
		VmoConfigelementcategory entity = findConfigurationElementCategoryForId(category
			.getParentConfigurationElementCategoryId());
		if (entity != null) {
		    retCat = entity.toModel();
		}
	    } catch (Exception ex) {
		retCat = null;
		log.warn("Unable to get parent ConfigurationElementCategory object for a category", ex);
	    }
	}
	return retCat;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ConfigurationElementCategory> getConfigurationElementCategorys(ConfigurationElementCategory category)
	    throws DunesServerException {
	List<ConfigurationElementCategory> retCategories = null;
	if (category != null) {
	    try {
		// Direct child categories only; elements in the category are not included.
		Specification<VmoConfigelementcategory> byParentSpec = Specs.parentCategoriesSpec(category.getId());
		List<VmoConfigelementcategory> entitiesCol = categoryRepository.findAll(byParentSpec);

		retCategories = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
	    } catch (Exception ex) {
		retCategories = null;
		log.warn("Unable to get ConfigurationElementCategory objects for a parent category", ex);
	    }
	}
	return retCategories;
    }

    @Override
    @Transactional(readOnly = true)
    public long getChildsCountForConfigurationElementCategory(ConfigurationElementCategory category)
	    throws DunesServerException {
	// Sums direct subcategories and elements; example: 2 subcategories and 3 elements give 5.
	long result = 0;
	if (category != null && category.getId() != null) {
	    try {
		Specification<VmoConfigelementcategory> categoriesSpec = Specs
			.parentCategoriesSpec(category.getId());

		result = categoryRepository.count(categoriesSpec);

		// If only the element count fails, the subcategory count is kept; if the subcategory count
		// fails, 0 is returned.
		try {
		    result += repository.count(Specs.configurationCategorySpec(category.getId()));
		} catch (Exception ex) {
		    log.warn("Unable to get childs count for a workflow", ex);
		}
	    } catch (Exception ex) {
		result = 0;
		log.warn("Unable to get childs counts for a workflow category", ex);
	    }
	}
	return result;
    }

    /**
     * The private finders turn a null id and any repository exception into null, so callers treat
     * missing and failed lookups alike.
     */
    private VmoConfigelement findConfigurationElementForId(final String anId) {
	VmoConfigelement entity = null;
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
     * Returns null rather than an empty collection for a null id or a failed query; callers check
     * both.
     */
    private Collection<VmoConfigelement> findConfigurationElementsForCategoryId(final String categoryId) {
	Collection<VmoConfigelement> col = null;
	if (categoryId != null) {
	    try {
		col = repository.findByCategoryId(categoryId);
	    } catch (Exception ex) {
		col = null;
	    }
	}
	return col;
    }

    private void deleteWithContent(VmoConfigelement entity, boolean notifyLocalClient) throws DunesServerException {
	// The model is captured before the entity is deleted so the notifications can still read its
	// id and category.
	ConfigurationElement cfgElt = entity.toModel();

	// Dependent records are removed before the element row: access rights, version history, then
	// content.
	deleteAccessRights(entity.getId());
	deleteVersionHistoryForDunesObject(entity.getId(), "ConfigurationElement", null);
	deleteContent(entity.getId());

	repository.delete(entity);

	jmsHelper.notifyDunesObjectDeleted(cfgElt, notifyLocalClient);
	jmsHelper.notifyDunesParentObjectUpdated(cfgElt.getConfigurationElementCategoryId(), notifyLocalClient);
    }

    private void deleteContent(String id) throws DunesServerException {
	// Each content row's signature is removed before the row itself.
	List<VmoConfigelementcontent> contents = contentRepository.findByElementId(id);

	for (VmoConfigelementcontent content : contents) {
	    deleteContentSignature(content.getId());
	    contentRepository.delete(content);
	}
    }

    private VmoConfigelementcontent findConfigurationElementContentForId(final String anId) {
	VmoConfigelementcontent entity = null;
	if (anId != null) {
	    try {
		entity = contentRepository.findOne(anId);
	    } catch (Exception ex) {
		entity = null;
	    }
	}
	return entity;
    }

    /**
     * Used by import to decide between creating and merging content; returns the first row for the
     * element or null.
     */
    private VmoConfigelementcontent findConfigurationElementContentForConfigurationElement(final String anId) {
	VmoConfigelementcontent entity = null;
	if (anId != null) {
	    try {

		List<VmoConfigelementcontent> col = contentRepository.findByElementId(anId);

		if (col != null && !col.isEmpty()) {
		    entity = col.iterator().next();
		}
	    } catch (Exception ex) {
		entity = null;
	    }
	}
	return entity;
    }

    private VmoConfigelementcategory findConfigurationElementCategoryForId(final String anId) {
	VmoConfigelementcategory entity = null;
	if (anId != null) {
	    try {
		entity = categoryRepository.findOne(anId);
	    } catch (Exception ex) {
		entity = null;
	    }
	}
	return entity;
    }

    /**
     * Direct child categories of the given category; null for a null id or a failed query.
     */
    private List<VmoConfigelementcategory> findConfigurationElementCategoriesForCategoryId(final String categoryId) {
	List<VmoConfigelementcategory> col = null;
	if (categoryId != null) {
	    try {
		col = categoryRepository.findByParentCategoryId(categoryId);
	    } catch (Exception ex) {
		col = null;
	    }
	}
	return col;
    }

    /**
     * Depth-first: the category's elements go first, then each subcategory recursively, and the
     * category row is deleted last.
     */
    private void delete(VmoConfigelementcategory entity) throws DunesServerException {
	ConfigurationElementCategory category = entity.toModel();

	deleteAccessRights(entity.getId());

	Collection<VmoConfigelement> cfgElts = findConfigurationElementsForCategoryId(entity.getId());
	if (cfgElts != null && !cfgElts.isEmpty()) {
	    for (VmoConfigelement cfgElt : cfgElts) {
		// Each contained element is deleted with notifyLocalClient set to true.
		deleteWithContent(cfgElt, true);
	    }
	}

	Collection<VmoConfigelementcategory> cats = findConfigurationElementCategoriesForCategoryId(entity.getId());
	if (cats != null && !cats.isEmpty()) {
	    for (VmoConfigelementcategory cat : cats) {
		this.delete(cat);
	    }
	}

	categoryRepository.delete(entity);

	// Notifications follow the delete; the category itself is announced with the flag false, its
	// parent with true.
	jmsHelper.notifyDunesObjectDeleted(category, false);
	if (category.getParentConfigurationElementCategoryId() != null) {
	    jmsHelper.notifyDunesParentObjectUpdated(category.getParentConfigurationElementCategoryId(), true);
	}
    }
}
