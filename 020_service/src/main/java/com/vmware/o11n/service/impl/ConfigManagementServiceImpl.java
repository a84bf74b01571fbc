/*
 * Stores configuration categories and their items through two repositories, turning caller model
 * objects into persistence entities with fromModel and back with toModel. After each successful
 * save or delete, it sends notifications through the inherited jmsHelper: one for the changed
 * object and one for its parent. A category's parent is "_ROOT" and an item's parent is its
 * category id. Failures are caught and logged, so callers get null, an empty collection or a
 * silent no-op instead of an exception. Private finders map a null key or a repository error to
 * null, and the item-delete helper is shared by single-item and whole-category deletion.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.config.ConfigCategory;
import ch.dunes.model.config.ConfigItem;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IConfigManagementService;
import com.vmware.o11n.service.domain.VmoConfigcategory;
import com.vmware.o11n.service.domain.VmoConfigitem;
import com.vmware.o11n.service.repository.ConfigCategoryRepository;
import com.vmware.o11n.service.repository.ConfigItemRepository;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ConfigManagementServiceImpl extends AbstractManagementService implements IConfigManagementService {

    @Autowired
    private ConfigItemRepository itemRepository;

    @Autowired
    private ConfigCategoryRepository categoryRepository;

    @Override
    public ConfigCategory insertConfigCategory(ConfigCategory category) throws DunesServerException {
        // A null category skips the repository and returns null.
        ConfigCategory retConfigCat = null;
        if (category != null) {
            try {
                VmoConfigcategory entity = new VmoConfigcategory();
                entity.fromModel(category);
                // The model returned to the caller is built from the entity that save hands back,
                // not from the input, so it shows what was stored.
                entity = categoryRepository.save(entity);
                retConfigCat = entity.toModel();

                // notification
                jmsHelper.notifyDunesParentObjectUpdated("_ROOT", false);
            }
            catch (Exception ex) {
                // A failure in the notification also lands here, so null can be returned even
                // though save already returned.
                retConfigCat = null;
                log.warn("Unable to insert a ConfigCategory", ex);
            }
        }
        return retConfigCat;
    }

    @Override
    public void updateConfigCategory(ConfigCategory category) throws DunesServerException {
        if (category != null) {
            try {
                // Only an existing category is changed: a null or unknown id finds nothing and the
                // call does nothing.
                VmoConfigcategory entity = findConfigCategoryForId(category.getId());
                if (entity != null) {
                    entity.fromModel(category);
                    entity = categoryRepository.save(entity);
                    jmsHelper.notifyDunesObjectUpdated(entity.toModel(), false);
                }
            }
            catch (Exception ex) {
                // Errors are logged and never rethrown, so callers cannot tell a failed update
                // from a successful one.
                log.warn("Unable to update ConfigCategory ('" + category.getId() + "')", ex);
            }
        }
    }

    @Override
    public void deleteConfigCategory(ConfigCategory category) throws DunesServerException {
        if (category != null) {
            try {
                VmoConfigcategory entity = findConfigCategoryForId(category.getId());
                if (entity != null) {
                    // delete child ConfigItems
                    Collection<VmoConfigitem> configItems = findConfigItemsForCategoryId(category.getId());
                    if (configItems != null) {
                        // A null result means no items were found or the lookup failed, and in
                        // both cases the category is still deleted.
                        for (VmoConfigitem item : configItems) delete(item);
                    }

                    // delete this ConfigCategory
                    categoryRepository.delete(entity);

                    // notification
                    jmsHelper.notifyDunesObjectDeleted(category, false);
                    // The root is notified because the category list under it has shrunk.
                    jmsHelper.notifyDunesParentObjectUpdated("_ROOT", false);

                }
            }
            catch (Exception ex) {
                log.warn("Unable to delete ConfigCategory ('" + category.getId() + "')", ex);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<ConfigCategory> getAllConfigCategorys() throws DunesServerException {
        Collection<ConfigCategory> retCol = null;
        try {
            Iterable<VmoConfigcategory> entitiesCol = categoryRepository.findAll();
            retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
        }
        catch (Exception ex) {
            // On failure this returns an empty list, unlike the single-object getters, which
            // return null.
            retCol = new ArrayList<ConfigCategory>();
            log.warn("Unable to find all config categories", ex);
        }
        return retCol;
    }

    @Override
    @Transactional(readOnly = true)
    public ConfigCategory getConfigCategory(ConfigItem item) throws DunesServerException {
        ConfigCategory retConfigCat = null;
        // An item with no category id gets null without a lookup.
        if (item != null && item.getConfigCategoryId() != null) {
            try {
                VmoConfigcategory entity = findConfigCategoryForId(item.getConfigCategoryId());
                if (entity != null) {
                    retConfigCat = entity.toModel();
                }
            }
            catch (Exception ex) {
                retConfigCat = null;
                log.warn("Unable to get ConfigCategory ('" + item.getConfigCategoryId() + "')", ex);
            }
        }
        return retConfigCat;
    }

    @Override
    @Transactional(readOnly = true)
    public ConfigItem getConfigItemForName(String name) throws DunesServerException {
        ConfigItem retConfigItem = null;
        // No try block is needed here because findConfigItemForName already turns a null name or a
        // repository error into null.
        VmoConfigitem entity = findConfigItemForName(name);
        if (entity != null) {
            retConfigItem = entity.toModel();
        }
        return retConfigItem;
    }

    @Override
    public ConfigItem insertConfigItem(ConfigItem item) throws DunesServerException {
        ConfigItem retConfigItem = null;
        if (item != null) {
            try {
                VmoConfigitem entity = new VmoConfigitem();
                entity.fromModel(item);
                entity = itemRepository.save(entity);
                retConfigItem = entity.toModel();

                // notification
                jmsHelper.notifyDunesParentObjectUpdated(item.getConfigCategoryId(), false);
            }
            catch (Exception ex) {
                retConfigItem = null;
                log.warn("Unable to insert a ConfigItem", ex);
            }
        }
        return retConfigItem;
    }

    @Override
    public void updateConfigItem(ConfigItem item) throws DunesServerException {
        if (item != null) {
            try {
                // As with categories, an unknown or null id leaves the repository untouched and
                // sends no notification.
                VmoConfigitem entity = findConfigItemForId(item.getId());
                if (entity != null) {
                    entity.fromModel(item);
                    entity = itemRepository.save(entity);
                    jmsHelper.notifyDunesObjectUpdated(entity.toModel(), false);
                }
            }
            catch (Exception ex) {
                log.warn("Unable to update ConfigItem ('" + item.getId() + "')", ex);
            }
        }
    }

    @Override
    public void deleteConfigItem(ConfigItem item) throws DunesServerException {
        if (item != null) {
            try {
                VmoConfigitem entity = findConfigItemForId(item.getId());
                if (entity != null) {
                    // The shared helper deletes the item and sends both its own notification and
                    // its category's.
                    delete(entity);
                }
            }
            catch (Exception ex) {
                log.warn("Unable to delete ConfigItem ('" + item.getId() + "')", ex);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<ConfigItem> getAllConfigItems() throws DunesServerException {
        Collection<ConfigItem> retCol = null;
        try {
            Iterable<VmoConfigitem> entitiesCol = itemRepository.findAll();
            retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
        }
        catch (Exception ex) {
            retCol = new ArrayList<ConfigItem>();
            log.warn("Unable to find all config items", ex);
        }
        return retCol;
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<ConfigItem> getConfigItems(ConfigCategory category) throws DunesServerException {
        // A null category or id returns null, not an empty list.
        List<ConfigItem> retCol = null;
        if (category != null && category.getId() != null) {
            try {
                Collection<VmoConfigitem> col = null;
                // The inner catch swallows a repository error without logging it and passes null
                // on to the convertor. Only a failure during conversion reaches the outer catch
                // and gets logged.
                try {
                    col = itemRepository.findByConfigCategoryId(category.getId());
                }
                catch (Exception ex) {
                    col = null;
                }
                retCol = DunesObjectConvertor.convertEntityToModelObjects(col);
            }
            catch (Exception ex) {
                retCol = null;
                log.warn("Unable to get config items for a category", ex);
            }
        }
        return retCol;
    }

    /**
     * Finds a category by id, returning null for a null id, a missing row or any repository
     * exception, so callers cannot tell these apart.
     */
    private VmoConfigcategory findConfigCategoryForId(String anId) {
        VmoConfigcategory entity = null;
        if (anId != null) {
            try {
                entity = categoryRepository.findOne(anId);
            }
            catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    /**
     * Returns the items of a category, or null when the id is null or the query throws.
     */
    private List<VmoConfigitem> findConfigItemsForCategoryId(String anId) {
        List<VmoConfigitem> col = null;
        if (anId != null) {
            try {
                col = itemRepository.findByConfigCategoryId(anId);
            }
            catch (Exception ex) {
                col = null;
            }
        }
        return col;
    }

    /**
     * Finds an item by id, mapping a null id, a missing row or any exception to null.
     */
    private VmoConfigitem findConfigItemForId(String anId) {
        VmoConfigitem entity = null;
        if (anId != null) {
            try {
                entity = itemRepository.findOne(anId);
            }
            catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    /**
     * Looks up items by name and keeps the first one the repository returns. If two items share
     * the name "a", whichever comes first in the result list wins, and an empty list gives null.
     */
    private VmoConfigitem findConfigItemForName(String aName) {
        VmoConfigitem entity = null;
        if (aName != null) {
            try {
                List<VmoConfigitem> col = itemRepository.findByName(aName);
                if (col != null && !col.isEmpty()) {
                    entity = col.iterator().next();
                }
            }
            catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    /**
     * Expects a non-null entity and is called only after a finder or an item query has produced
     * one.
     */
    private void delete(VmoConfigitem entity) throws RemoteException {
        // The model is built before the delete, and the notifications use it, including its
        // category id for the parent update.
        ConfigItem item = entity.toModel();
        itemRepository.delete(entity);
        jmsHelper.notifyDunesObjectDeleted(item, false);
        jmsHelper.notifyDunesParentObjectUpdated(item.getConfigCategoryId(), false);
    }

}
