package com.vmware.o11n.service;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.util.DunesServerException;
import java.util.List;

/**
 * Management service of the stored inventory objects (see ResourceElementManagementServiceImpl).
 */
public interface IResourceElementManagementService {

    ResourceElement getResourceElementForId(String id) throws DunesServerException;

    ResourceElement insertResourceElement(ResourceElement resElt) throws DunesServerException;

    /**
     * Takes the element alone. updateResourceElementWithContent is the variant that also takes its
     * content.
     */
    void updateResourceElementOnly(ResourceElement resElt) throws DunesServerException;

    void deleteResourceElement(ResourceElement resElt) throws DunesServerException;

    /**
     * Takes the element, its content and its version history in one call, where
     * insertResourceElement takes only the element.
     */
    ResourceElement insertNewResourceElement(ResourceElement resElt, ResourceElementContent content, VersionHistory vh) throws DunesServerException;

    List<ResourceElement> getResourceElements(ResourceElementCategory category) throws DunesServerException;

    /**
     * Same inputs as insertNewResourceElement, plus a ContentSignature.
     */
    ResourceElement importResourceElement(ResourceElement resElt, ResourceElementContent content, VersionHistory vh, ContentSignature sig) throws DunesServerException;

    ResourceElementContent getResourceElementContent(ResourceElement resElt) throws DunesServerException;

    /**
     * Unlike the void updateResourceElementOnly, this returns a ResourceElementContent.
     */
    ResourceElementContent updateResourceElementWithContent(ResourceElement resElt, ResourceElementContent content) throws DunesServerException;

    ResourceElementCategory insertResourceElementCategory(ResourceElementCategory category) throws DunesServerException;

    void updateResourceElementCategory(ResourceElementCategory category) throws DunesServerException;

    void deleteResourceElementCategory(ResourceElementCategory category) throws DunesServerException;

    List<ResourceElementCategory> getRootResourceElementCategorys() throws DunesServerException;

    ResourceElementCategory getResourceElementCategory(ResourceElement resElt) throws DunesServerException;

    /**
     * Takes a category and returns a category, so it walks one level up the tree.
     */
    ResourceElementCategory getParentResourceElementCategory(ResourceElementCategory category) throws DunesServerException;

    List<ResourceElementCategory> getResourceElementCategorys(ResourceElementCategory category) throws DunesServerException;

    long getChildsCountForResourceElementCategory(ResourceElementCategory category) throws DunesServerException;
}
