package com.vmware.o11n.service;

import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationElementContent;
import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.util.DunesServerException;
import java.util.List;

/**
 * Management service of the stored inventory objects (see ConfigurationElementManagementServiceImpl).
 */
public interface IConfigurationElementManagementService {

    ConfigurationElement getConfigurationElementForId(String id) throws DunesServerException;

    ConfigurationElement insertConfigurationElement(ConfigurationElement configElt) throws DunesServerException;

    /**
     * Updates the element alone. updateConfigurationElementWithContent also writes the content.
     */
    void updateConfigurationElementOnly(ConfigurationElement configElt) throws DunesServerException;

    void deleteConfigurationElement(ConfigurationElement configElt) throws DunesServerException;

    /**
     * Inserts a new element together with its content and version history in one call.
     */
    ConfigurationElement insertNewConfigurationElement(ConfigurationElement configElt, ConfigurationElementContent configEltContent, VersionHistory vh) throws DunesServerException;

    List<ConfigurationElement> getConfigurationElements(ConfigurationElementCategory category) throws DunesServerException;

    /**
     * Imports an element with its content, version history, signature and import options.
     */
    ConfigurationElement importConfigurationElement(ConfigurationElement configElt, ConfigurationElementContent content, VersionHistory vh, ContentSignature sig, ConfigurationImportOptions options) throws DunesServerException;

    /**
     * Content is read apart from the element itself.
     */
    ConfigurationElementContent getConfigurationElementContent(ConfigurationElement configElt) throws DunesServerException;

    void updateConfigurationElementWithContent(ConfigurationElement configElt, ConfigurationElementContent configEltContent) throws DunesServerException;

    ConfigurationElementCategory insertConfigurationElementCategory(ConfigurationElementCategory category) throws DunesServerException;

    void updateConfigurationElementCategory(ConfigurationElementCategory category) throws DunesServerException;

    void deleteConfigurationElementCategory(ConfigurationElementCategory category) throws DunesServerException;

    /**
     * Returns only the top-level categories. getConfigurationElementCategorys gives the children
     * of one category.
     */
    List<ConfigurationElementCategory> getRootConfigurationElementCategorys() throws DunesServerException;

    ConfigurationElementCategory getConfigurationElementCategory(ConfigurationElement configElt) throws DunesServerException;

    /**
     * Goes up one level from a category.
     */
    ConfigurationElementCategory getParentConfigurationElementCategory(ConfigurationElementCategory category) throws DunesServerException;

    List<ConfigurationElementCategory> getConfigurationElementCategorys(ConfigurationElementCategory category) throws DunesServerException;

    /**
     * The count comes back as a long.
     */
    long getChildsCountForConfigurationElementCategory(ConfigurationElementCategory category) throws DunesServerException;
}
