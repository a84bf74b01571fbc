/*
 * Manages resource elements, the content row attached to each element and the category tree that
 * holds them, converting between model objects and persisted entities through toModel and
 * fromModel. Each write saves the element row first so that its generated id can link the content
 * row, version history and signature. It then recomputes the owning category's checksum from its
 * elements' content checksums and sends change notifications through the inherited jmsHelper.
 * Deleting a category walks the tree depth first, removing elements and subcategories before the
 * category row itself. Most public methods catch failures, log a warning and return null, an empty
 * list or zero instead of throwing.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IResourceElementManagementService;
import com.vmware.o11n.service.domain.VmoResourceelement;
import com.vmware.o11n.service.domain.VmoResourceelementcategory;
import com.vmware.o11n.service.domain.VmoResourceelementcontent;
import com.vmware.o11n.service.repository.ResourceElementCategoryRepository;
import com.vmware.o11n.service.repository.ResourceElementContentRepository;
import com.vmware.o11n.service.repository.ResourceElementRepository;
import com.vmware.o11n.service.repository.Specs;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level transaction covers every public method, and the read-only ones override it.
 * Exceptions are caught inside the methods, so callers learn of a failure only through a null or
 * empty result and the log.
 */
@Service
@Transactional
public class ResourceElementManagementServiceImpl extends AbstractManagementService implements IResourceElementManagementService{
    /**
     * Holds the element rows, looked up by id or by category id, and counted per category for the
     * child count.
     */
    @Autowired
    private ResourceElementRepository repository;
    
    /**
     * Holds the content rows, found by their own id or by the element id they point to; it also
     * supplies the per-category content checksums.
     */
    @Autowired
    private ResourceElementContentRepository contentRepository;
    
    /**
     * Holds the category tree; each category row keeps a parent category id, null for root
     * categories, and a checksum column written by updateResourceElementCategoryChecksum.
     */
    @Autowired
    private ResourceElementCategoryRepository categoryRepository;
    

    @Override
    @Transactional(readOnly = true)
    public ResourceElement getResourceElementForId(final String id) throws DunesServerException {
		// Stays null when the id is null, no row exists or the lookup throws, since
		// findResourceElementForId turns all three cases into null.
		ResourceElement retResElt = null;
        VmoResourceelement entity = findResourceElementForId(id);
        if (entity != null) {
            retResElt = entity.toModel();
        }
		return retResElt;
	}
    

    @Override
    public ResourceElement insertResourceElement(final ResourceElement resElt) throws DunesServerException {
        ResourceElement retResElt = null;
        if (resElt != null) {
            try {
                // newInstance leaves the id to be assigned; the save below returns the stored
                // entity, and its id is needed by every later step.
                VmoResourceelement entity = VmoResourceelement.newInstance();
                entity.fromModel(resElt);

                entity = repository.save(entity);

                // The content row is saved without any content, so every element inserted here has
                // a content row from the start for later calls such as
                // updateResourceElementWithContent to update.
                VmoResourceelementcontent newContent = new VmoResourceelementcontent();
                newContent.setElementId(entity.getId());
                newContent = contentRepository.save(newContent);
                
                // This must run after the element save because the version history is keyed by the
                // element id.
                insertVersionHistory(entity.getId());
                
                signContent(newContent.toModel(), true);
                
                
                // The model is built from the saved entity so it carries the id and category id as
                // stored, rather than the caller's values.
                retResElt = entity.toModel();
                
                // The category's checksum now includes the new content's checksum. If the category
                // row is missing, updateResourceElementCategoryChecksum throws an IOException and
                // the catch below returns null, even though the element and content were already
                // saved in this transaction.
                recalculateCategoryChecksum(retResElt.getResourceElementCategoryId());
                
                writeInLog(retResElt, "ResourceElement created", 
                        "ResourceElement '" + retResElt.getName()
                        + "' created.");
                jmsHelper.notifyDunesParentObjectUpdated(retResElt.getResourceElementCategoryId(), false);
            } catch (Exception ex) {
                // Any failure, including one during notification, makes the caller see null rather
                // than a partly built element.
                retResElt = null;
                log.warn("Unable to insert a ResourceElement", ex);
            }
        }
        return retResElt;
    }

    @Override
    public void updateResourceElementOnly(final ResourceElement resElt) throws DunesServerException {
        if (resElt != null) {
            try {
                VmoResourceelement entity = findResourceElementForId(resElt.getId());
                if (entity != null) {
                    // The category id is read before fromModel overwrites the entity, because it
                    // is the only record of where the element was before a possible move.
                    final String originalCategoryId = entity.getCategoryId();
                    
                    entity.fromModel(resElt);
                    
                    repository.save(entity);
                    
                    ResourceElement newResElt = entity.toModel();
                    jmsHelper.notifyDunesObjectUpdated(newResElt, false);
                    writeInLog(newResElt, "ResourceElement saved", 
                            "ResourceElement '" + newResElt.getName()
                            + "' saved.");

                    // On a move, both the old and the new parent categories are notified so that
                    // each refreshes its child list. If the entity had no category, calling equals
                    // on the null id throws, and the catch logs it after the save has already run.
                    if (!originalCategoryId.equals(newResElt.getResourceElementCategoryId()) ) {
                        jmsHelper.notifyDunesParentObjectUpdated(originalCategoryId, false);
                        jmsHelper.notifyDunesParentObjectUpdated(newResElt.getResourceElementCategoryId(), false); 
                    }
                }
            } catch (Exception ex) {
                log.warn("Unable to update a ResourceElement", ex);
            }
        }
    }

    @Override
    public void deleteResourceElement(ResourceElement resElt) throws DunesServerException {
        if (resElt != null) {
            try {
                // The element is re-read by id, so only the id of the passed model matters; an
                // unknown id makes this a silent no-op.
                VmoResourceelement entity = findResourceElementForId(resElt.getId());
                if (entity != null) {
                    // The category id is captured before deleteWithContent removes the row; the
                    // recalculation that follows then excludes the deleted content's checksum.
                    final String categoryId = entity.getCategoryId();
                    deleteWithContent(entity, false);
                    recalculateCategoryChecksum(categoryId);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete ResourceElement ('" + resElt.getId() + "')", ex);
            }
        }
    }

    /**
     * Same sequence as insertResourceElement, except the content row is filled from the given
     * content and the given version history is stored instead of a fresh one. A null content
     * throws inside the try, so the method returns null.
     */
    @Override
    public ResourceElement insertNewResourceElement(ResourceElement resElt,
            ResourceElementContent content, VersionHistory vh) throws DunesServerException {
        ResourceElement retResElt = null;
        if (resElt != null) {
            try {
                VmoResourceelement entity = VmoResourceelement.newInstance();
                entity.fromModel(resElt);

                entity = repository.save(entity);

                VmoResourceelementcontent newContent = new VmoResourceelementcontent();
                newContent.setElementId(entity.getId());
                // Only the content value and the owner field are copied, not the content's id or
                // element id, so the new row always points at the freshly saved element.
                newContent.setContent(content.getContent());
                newContent.setObfuscationOwner(content.getObfuscationOwner());

                newContent = contentRepository.save(newContent);

                
                insertNewVersionHistory(entity.getId(), vh);
                
                signContent(newContent.toModel(), true);

                
                
                retResElt = entity.toModel();
                
                recalculateCategoryChecksum(retResElt.getResourceElementCategoryId());
                
                writeInLog(retResElt, "ResourceElement created", 
                        "ResourceElement '" + retResElt.getName()
                        + "' created.");
                jmsHelper.notifyDunesParentObjectUpdated(retResElt.getResourceElementCategoryId(), false);
            } catch (Exception ex) {
                retResElt = null;
                log.warn("Unable to insert new ResourceElement", ex);
            }
        }
        return retResElt;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ResourceElement> getResourceElements(final ResourceElementCategory category) throws DunesServerException {
        List<ResourceElement> retList = null;
        // A category without an id yields null instead of an empty list, the same result as a
        // lookup failure.
        if (category != null && category.getId() != null) {
            try {
                List<VmoResourceelement> col = findResourceElementsForCategoryId(category.getId());
                
                // The repository orders the list by name ascending, so the returned models keep
                // alphabetical order.
                retList = DunesObjectConvertor.convertEntityToModelObjects(col);
            }
            catch (Exception ex) {
                retList = null;
                log.warn("Unable to get ResourceElements for a category", ex);
            }
        }
        return retList;
    }

    @Override
    public ResourceElement importResourceElement(ResourceElement resElt,
            ResourceElementContent content, VersionHistory vh, ContentSignature sig) throws DunesServerException {
        ResourceElement retResElt = null;
        // Records whether this import created a new element row; it decides between a created log
        // entry with parent notification and a saved log entry with object notification.
        boolean isInserted = false;
        if (resElt != null && content != null) {
            try {
                VmoResourceelement entity = null;
                // Three cases apply. No id creates a new element with a generated id; an id that
                // matches a row updates that row; an id with no row creates a new element that
                // keeps the imported id, so references from other imported objects still resolve.
                if (resElt.getId() == null) {
                    entity = VmoResourceelement.newInstance();
                    isInserted = true;
                }
                else {
                    VmoResourceelement old = findResourceElementForId(resElt.getId());
                    if (old != null) {
                        isInserted = false;
                        entity = old;
                    } else {
                        entity = VmoResourceelement.newInstance(resElt.getId());
                        isInserted = true;
                    }
                }
       
                entity.fromModel(resElt);
                
                entity = repository.save(entity);
                
                // The caller's content object is pointed at the saved element id before fromModel
                // copies it, so even a brand-new content row links to the right element.
                content.setResourceElementId(entity.getId());
                VmoResourceelementcontent contentEntity = findResourceElementContentForResourceElementId(entity.getId());

                // An existing content row is reused, so a repeated import of the same element
                // overwrites the content instead of adding a second row.
                if (contentEntity == null) {
                    contentEntity = new VmoResourceelementcontent();
                }
                contentEntity.fromModel(content);
                
                contentEntity = contentRepository.save(contentEntity);
                
                vh.setDunesObjectId(entity.getId());
                // The signature from the package seeds the version history only when the history
                // has none and the signature has at least one byte. For example, a signature of
                // length 0 leaves the history's last signature null.
                if (vh.getLastContentSignature() == null && sig != null && sig.signature != null && sig.signature.length>0) {
                    vh.setLastContentSignature(sig.getSignature());
                }
                
                importVersionHistory(entity.getId(), vh);
                
                // The signature is attached to the content row id, not the element id, which
                // matches deleteContent removing signatures per content row.
                createOrUpdateContentSignature(sig, contentEntity.getId());
                
                retResElt = entity.toModel();
                
                recalculateCategoryChecksum(retResElt.getResourceElementCategoryId());
                
                if (isInserted) {
                    writeInLog(retResElt, "ResourceElement created (via import)", 
                            "ResourceElement '" + retResElt.getName()
                            + "' created (via import).");
                    jmsHelper.notifyDunesParentObjectUpdated(retResElt.getResourceElementCategoryId(), false);
                } else {
                    writeInLog(retResElt, "ResourceElement saved (via import)", 
                            "ResourceElement '" + retResElt.getName()
                            + "' saved (via import).");
                    jmsHelper.notifyDunesObjectUpdated(retResElt, false);
                }

            } catch (Exception ex) {
                retResElt = null;
                log.warn("Unable to import a ResourceElement", ex);
            }
            
        }
        return retResElt;
    }

    @Override
    @Transactional(readOnly = true)
    public ResourceElementContent getResourceElementContent(ResourceElement resElt) throws DunesServerException {
        ResourceElementContent retContent = null;
        if (resElt != null) {
            try {
                // When several content rows exist for the element, only the first one returned by
                // the repository is read.
                VmoResourceelementcontent contentEntity = findResourceElementContentForResourceElementId(resElt.getId());

                if (contentEntity != null) {
                    retContent = contentEntity.toModel();
                }
            } catch (Exception ex) {
                retContent = null;
                log.warn("Unable to get ResourceElementContent for resourceElementId '" 
                        + resElt.getId() + "'", ex);
            }
        }
        return retContent;
    }

    @Override
    public ResourceElementContent updateResourceElementWithContent(ResourceElement resElt,
            ResourceElementContent content) throws DunesServerException {
        ResourceElementContent updatedContent = null;
        // Only content is checked for null. A null element throws inside the try, and the catch
        // logs it with the content id and returns null.
        if (content != null) {
            try {
                // A missing element row is skipped without error, so the content can still be
                // updated even when its element is absent.
                VmoResourceelement entity = findResourceElementForId(resElt.getId());
                if (entity != null) {
                    entity.fromModel(resElt);

                    repository.save(entity);
                }
                
                // The content is found by its own id, not through the element, so the caller must
                // pass a content model that carries the id of an existing row.
                VmoResourceelementcontent contentEntity = findResourceElementContentForId(content.getId());

                if (contentEntity != null) {
                    contentEntity.fromModel(content);
                    
                    contentEntity = contentRepository.save(contentEntity);

                    updatedContent = contentEntity.toModel();
                    // The content is re-signed only after the save, so the signature covers the
                    // values just stored; a missing content row leaves the result null.
                    signContent(updatedContent, true);
                }
                // The category id comes from the caller's model rather than the stored entity, so
                // a model without a category id skips the checksum update.
                if (resElt.getResourceElementCategoryId() != null) {
                    recalculateCategoryChecksum(resElt.getResourceElementCategoryId());
                }
                writeInLog(resElt, "ResourceElement saved", 
                        "ResourceElement '" + resElt.getName()
                        + "' saved.");
                
                // The caller's model is sent, not one rebuilt from the saved entity.
                jmsHelper.notifyDunesObjectUpdated(resElt, false);
            } catch (Exception ex) {
                log.warn("Unable to update ResourceElementContent for id '" 
                        + content.getId() + "'", ex);
            }
        }
        return updatedContent;
    }
    
    @Override
    public ResourceElementCategory insertResourceElementCategory(ResourceElementCategory category) throws DunesServerException {
        ResourceElementCategory retCat = null;
        if (category != null) {
            try {
                VmoResourceelementcategory entity = new VmoResourceelementcategory();
                entity.fromModel(category);

                entity = categoryRepository.save(entity);
                retCat = entity.toModel();
                // A category without a parent is announced as a new root; otherwise only its
                // parent is told to refresh its children.
                if (retCat.getParentResourceElementCategoryId() == null) {
                    jmsHelper.notifyDunesObjectInsertedInRoot(retCat, false);
                } else {
                    jmsHelper.notifyDunesParentObjectUpdated(retCat.getParentResourceElementCategoryId(), false);
                }
            } catch (Exception ex) {
                retCat = null;
                log.warn("Unable to insert a ResourceElementCategory", ex);
            }
        }
        return retCat;
    }

    @Override
    public void updateResourceElementCategory(ResourceElementCategory category) throws DunesServerException {
        if (category != null) {
            try {
                VmoResourceelementcategory entity = findResourceElementCategoryForId(category.getId());
                if (entity != null) {
                    // The parent id is captured before fromModel, since it is needed to tell which
                    // notifications a move requires.
                    final String originalParentId = entity.getParentCategoryId();
                    
                    entity.fromModel(category);
                    
                    categoryRepository.save(entity);
                    
                    jmsHelper.notifyDunesObjectUpdated(entity.toModel(), false);
                    // Moves are handled as follows. A to B notifies both A and B as updated. Root
                    // to B removes the category from the root and updates B. A to root updates A
                    // and inserts into the root. An unchanged parent sends only the object update.
                    if (category.getParentResourceElementCategoryId() != null) {
                        if (!category.getParentResourceElementCategoryId().equals(originalParentId)) {
                            if (originalParentId != null) {
                                jmsHelper.notifyDunesParentObjectUpdated(originalParentId, false);
                            } else {
                                jmsHelper.notifyDunesObjectRemovedInRoot(category, false);
                            }
                            jmsHelper.notifyDunesParentObjectUpdated(category.getParentResourceElementCategoryId(), false);
                        }                        
                    } else {
                        if (originalParentId != null) {
                            jmsHelper.notifyDunesParentObjectUpdated(originalParentId, false);
                            jmsHelper.notifyDunesObjectInsertedInRoot(category, false);
                        }
                    }
                }
            } catch (Exception ex) {
                log.warn("Unable to update a ResourceElementCategory", ex);
            }
        }
    }

    @Override
    public void deleteResourceElementCategory(ResourceElementCategory category) throws DunesServerException {
        if (category != null) {
            try {
                VmoResourceelementcategory entity = findResourceElementCategoryForId(category.getId());
                if (entity != null) {
                    // Deletes the whole subtree below this category, not just the row itself.
                    delete(entity);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete ResourceElementCategory ('" + category.getId() + "')", ex);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<ResourceElementCategory> getRootResourceElementCategorys() throws DunesServerException {
        List<ResourceElementCategory> retList = null;
        try {
            // rootCategoriesSpec selects the categories that have no parent, sorted by name
            // ascending.
            Specification<VmoResourceelementcategory> rootCategoriesSpec = Specs.rootCategoriesSpec();
            List<VmoResourceelementcategory> entitiesCol = categoryRepository.findAll(rootCategoriesSpec,
                    new Sort("name"));
            retList = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
        }
        catch (Exception ex) {
            // Unlike the other list methods, a failure here returns an empty list instead of null.
            retList = new ArrayList<ResourceElementCategory>();
            log.warn("Unable to find all root ResourceElementCategories", ex);
        }
        return retList;
    }

    @Override
    @Transactional(readOnly = true)
    public ResourceElementCategory getResourceElementCategory(ResourceElement resElt) throws DunesServerException {
        ResourceElementCategory retCat = null;
        // An element without a category id returns null without querying.
        if (resElt != null && resElt.getResourceElementCategoryId() != null) {
            try {
                VmoResourceelementcategory entity = findResourceElementCategoryForId(resElt.getResourceElementCategoryId());
                if (entity != null) {
                    retCat = entity.toModel();
                }
            } catch (Exception ex) {
                retCat = null;
                log.warn("Unable to get ResourceElementCategory ('"
                        + resElt.getResourceElementCategoryId() + "')", ex);
            }
        }
        return retCat;
    }

    @Override
    @Transactional(readOnly = true)
    public ResourceElementCategory getParentResourceElementCategory(ResourceElementCategory category) throws DunesServerException {
        ResourceElementCategory retCat = null;
        if (category != null && category.getParentResourceElementCategoryId() != null) {
            try {
                VmoResourceelementcategory entity = findResourceElementCategoryForId(category.getParentResourceElementCategoryId());
                if (entity != null) {
                    retCat = entity.toModel();
                }
            } catch (Exception ex) {
                retCat = null;
                log.warn("Unable to get parent ResourceElementCategory object for a category", ex);
            }

        }
        return retCat;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ResourceElementCategory> getResourceElementCategorys(ResourceElementCategory category)
            throws DunesServerException {
        List<ResourceElementCategory> retCategories = null;
        if (category != null) {
            try {
                // A category with a null id is passed through to the repository unchanged, and the
                // result depends on how that finder handles a null parent id.
                Collection<VmoResourceelementcategory> entitiesCol = categoryRepository.findByParentCategoryIdOrderByNameAsc(category.getId());
                retCategories = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
            }
            catch (Exception ex) {
                retCategories = null;
                log.warn("Unable to get ResourceElementCategory objects for a parent category", ex);
            }
        }
        return retCategories;
    }
    
    @Override
    @Transactional(readOnly = true)
    public long getChildsCountForResourceElementCategory(ResourceElementCategory category) throws DunesServerException {
        // Sums direct subcategories and direct elements of the category, not the whole subtree.
        // For example, 2 subcategories and 3 elements give 5.
        long result = 0;
        if ((category != null) && (category.getId() != null)) {
            try {
                Specification<VmoResourceelementcategory> categoriesSpec = Specs.parentCategoriesSpec(category.getId());
                result = categoryRepository.count(categoriesSpec);
            }
            catch (Exception ex) {
                log.warn("Unable to get childs counts for a ResourceElementCategory", ex);
            }
            // This runs separately from the subcategory count, so if the first query fails the
            // result holds only the element count, and the reverse.
            try {
                result += repository.count(Specs.resourceCategorySpec(category.getId()));
            }
            catch (Exception ex) {
                log.warn("Unable to get childs count for a ResourceElement", ex);
            }             
        }
        return result;
    }
    
    // -------------------------------------------------------- private methods
    
    private VmoResourceelement findResourceElementForId(final String anId) {
		// Returns null for a null id, a missing row or any repository exception, so callers cannot
		// tell these cases apart.
		VmoResourceelement entity = null;
		if (anId != null) {
			try {
                entity = repository.findOne(anId);
			} catch (Exception ex) {
			    entity = null;
			}
		}
		return entity;
    }
    
    private List<VmoResourceelement> findResourceElementsForCategoryId(final String categoryId) {
        List<VmoResourceelement> col = null;
        if (categoryId != null) {
            try {
                // The list comes back ordered by name ascending. Null here means a null category
                // id or a failed query, and callers check for both null and empty.
                col = repository.findByCategoryIdOrderByNameAsc(categoryId);
            } catch (Exception ex) {
                col = null;
            }
        }
        return col;
    }
    
    /**
     * The order matters. The model is built before the row is deleted so the notifications still
     * have its id and category. Access rights, version history and content go before the element
     * row. The category checksum is not recomputed here, so callers that keep the category must do
     * that themselves.
     */
    private void deleteWithContent(final VmoResourceelement entity, boolean notifyLocalClient) throws DunesServerException {
        ResourceElement resElt = entity.toModel();
        
        deleteAccessRights(entity.getId());
        
        deleteVersionHistoryForDunesObject(entity.getId(), "ResourceElement", null);
        
        deleteContent(entity.getId());
        
        repository.delete(entity);
        jmsHelper.notifyDunesObjectDeleted(resElt, notifyLocalClient);
        jmsHelper.notifyDunesParentObjectUpdated(resElt.getResourceElementCategoryId(), notifyLocalClient);
    }
    
    private void deleteContent(final String elementId) throws DunesServerException {
        // Every content row for the element is removed, not only the first one, together with each
        // row's signature, which is stored against the content row id.
        List<VmoResourceelementcontent> col = contentRepository.findByElementId(elementId);
        if (null!=col) {
            for (VmoResourceelementcontent content : col) {
                deleteContentSignature(content.getId());
                contentRepository.delete(content);
            }
        }
    }
	
    /**
     * Like the other private finders, this converts a repository exception into null.
     */
    private VmoResourceelementcontent findResourceElementContentForId(final String anId) {
		VmoResourceelementcontent entity = null;
		if (anId != null) {
			try {
			    entity = contentRepository.findOne(anId);
			} catch (Exception ex) {
			    entity = null;
			}
		}
		return entity;
	}

    private VmoResourceelementcontent findResourceElementContentForResourceElementId(final String anId) {
        VmoResourceelementcontent entity = null;
        if (anId != null) {
            try {
                List<VmoResourceelementcontent> col = contentRepository.findByElementId(anId);
                
                if (col != null && !col.isEmpty()) {
                    // Only the first row is used when several content rows point at the same
                    // element; which one comes first depends on the repository's ordering.
                    entity = col.iterator().next(); 
                }

            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }
	
    private VmoResourceelementcategory findResourceElementCategoryForId(final String anId) {
        VmoResourceelementcategory entity = null;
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
     * Unlike the finders, this throws when the category is missing, so a checksum update for an
     * unknown category makes the calling public method fail and return its fallback.
     */
    private void updateResourceElementCategoryChecksum(String categoryId, String checksum) throws IOException {
        VmoResourceelementcategory elementCategory = 
                findResourceElementCategoryForId(categoryId);
        if (elementCategory == null) {
            throw new IOException("Unable to find resource category with ID: " 
                    + categoryId);
        }
        elementCategory.setChecksum(checksum);
        categoryRepository.save(elementCategory);
    }    

    /**
     * Returns only the direct children of the category; delete recurses into each one to reach
     * deeper levels.
     */
    private List<VmoResourceelementcategory> findResourceElementCategoriesForCategoryId(final String categoryId) {
        List<VmoResourceelementcategory> col = null;
        if (categoryId != null) {
            try {
                col = categoryRepository.findByParentCategoryIdOrderByNameAsc(categoryId);
            } catch (Exception ex) {
                col = null;
            }
        }
        return col;
    }
    
    /**
     * This runs depth first. Elements are deleted with notifyLocalClient set to true,
     * subcategories are deleted recursively, and only then is this category's row removed, so no
     * child rows are left pointing at a deleted parent.
     */
    private void delete(final VmoResourceelementcategory entity) throws DunesServerException {
        ResourceElementCategory category = entity.toModel();
        deleteAccessRights(entity.getId());

        Collection<VmoResourceelement> cfgElts = findResourceElementsForCategoryId(entity.getId());
        if (cfgElts != null && !cfgElts.isEmpty()) {
            for (VmoResourceelement cfgElt : cfgElts) {
                deleteWithContent(cfgElt, true);
            }
        }
        Collection<VmoResourceelementcategory> cats = findResourceElementCategoriesForCategoryId(entity.getId());
        if (cats != null && !cats.isEmpty()) {
            for (VmoResourceelementcategory cat : cats) {
                delete(cat);
            }
        }
        categoryRepository.delete(entity);
        
        // The deleted category is announced, and its parent, if any, is told to refresh with the
        // local client included. For a root category only the delete notification is sent.
        jmsHelper.notifyDunesObjectDeleted(category, false);
        if (category.getParentResourceElementCategoryId() != null) {
            jmsHelper.notifyDunesParentObjectUpdated(category.getParentResourceElementCategoryId(), true);
        }
    }
    
    private void recalculateCategoryChecksum(final String elementCategoryId) throws IOException {
        // Both steps take the same id, so the stored checksum always matches the content rows in
        // that category at the moment of the call.
        final String categoryChecksum = calculateCateforyChecksum(elementCategoryId);
        
        updateResourceElementCategoryChecksum(elementCategoryId, categoryChecksum);
    }
    
    // MD5 over the concatenated checksums of all element contents in the category; empty when there are none
    private String calculateCateforyChecksum(final String categoryId) {
        List<String> elementCheckSums = contentRepository.getChecksumByCategoryId(categoryId);
        StringBuilder strBuffer = new StringBuilder();
        
        // The checksums are joined in the order the repository returns them, so the category
        // checksum changes if that order changes even when the set of contents does not.
        for (String elChecksum: elementCheckSums) {
            strBuffer.append(elChecksum);
        }
        String categoryChecksum = "";
        if (strBuffer.length() > 0 ) {
            // md5Hex from commons-codec returns the digest as a 32-character lowercase hex string.
            categoryChecksum = DigestUtils.md5Hex(strBuffer.toString());            
        }
        return categoryChecksum;
    }
}
