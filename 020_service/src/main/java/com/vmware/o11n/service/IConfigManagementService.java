package com.vmware.o11n.service;

import ch.dunes.model.config.ConfigCategory;
import ch.dunes.model.config.ConfigItem;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Management service of the stored inventory objects (see ConfigManagementServiceImpl).
 */
public interface IConfigManagementService {

    ConfigCategory insertConfigCategory(ConfigCategory category) throws DunesServerException;

    void updateConfigCategory(ConfigCategory category) throws DunesServerException;

    void deleteConfigCategory(ConfigCategory category) throws DunesServerException;

    Collection<ConfigCategory> getAllConfigCategorys() throws DunesServerException;

    /**
     * Finds the category that holds an item.
     */
    ConfigCategory getConfigCategory(ConfigItem item) throws DunesServerException;

    /**
     * Looks up a single item by its name, not by id.
     */
    ConfigItem getConfigItemForName(String name) throws DunesServerException;

    ConfigItem insertConfigItem(ConfigItem item) throws DunesServerException;

    void updateConfigItem(ConfigItem item) throws DunesServerException;

    void deleteConfigItem(ConfigItem item) throws DunesServerException;

    Collection<ConfigItem> getAllConfigItems() throws DunesServerException;

    /**
     * Returns only the items of the given category; getAllConfigItems returns all of them.
     */
    Collection<ConfigItem> getConfigItems(ConfigCategory category) throws DunesServerException;
}
