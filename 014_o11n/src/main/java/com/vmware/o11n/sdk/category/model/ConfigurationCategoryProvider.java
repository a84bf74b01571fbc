/*
 * Exposes configuration element categories as a tree of Category objects backed by the factory
 * client. Listing reads the root categories or every category of the type named by getType, and
 * each ConfigurationElementCategory passes through the private createCategory. That converter
 * records the category's path, a reference to its parent, and references to both its
 * sub-categories and its configuration elements. Creation may target the root or an existing
 * parent found by findForId, and rejects a name already used among that level's direct children
 * before inserting. Lookups and deletion use the inherited findForId, so a failing query surfaces
 * as RestApiException.
 */
package com.vmware.o11n.sdk.category.model;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

public class ConfigurationCategoryProvider extends CategoryProvider {

	public ConfigurationCategoryProvider(IVSOFactoryClient factory) {
		super(factory);
	}

	@Override
	public Collection<Category> getRootCategories() throws RemoteException, DunesServerException {
		Collection<ConfigurationElementCategory> categoryList = getFactory().getRootConfigurationElementCategorys();
		return convertCategoryList(categoryList);
	}

	@Override
	public Collection<Category> getAllCategories() throws RemoteException, DunesServerException {
		Collection<ConfigurationElementCategory> categoryList =  (Collection<ConfigurationElementCategory>) getFactory().findAll(getType());
		return convertCategoryList(categoryList);
	}

	@Override
	public Category getCategoryById(String id) throws RemoteException, DunesServerException {
		// Null when no category has this id; several matches raise RestApiException inside
		// findForId.
		ConfigurationElementCategory dunesCategory = (ConfigurationElementCategory) findForId(getType(), id);
		return createCategory(dunesCategory);
	}

	@Override
	public Category createCategory(String parentId, String folderName, String description) throws RemoteException, DunesServerException {
		// Stays null for a root-level category, and that null is what gets stored as the new
		// folder's parent.
		ConfigurationElementCategory parent = null;
		if(parentId != null) {
			parent = (ConfigurationElementCategory) findForId(getType(), parentId);
			// An unknown parentId is reported as not found instead of falling back to creating the
			// category at root.
			if(parent == null) {
				throw new ResourceNotFoundException("Parent category with id " + parentId + " not found.");
			} else {
				// Only the parent's direct sub-categories are checked, so the same name under a
				// different parent is allowed; the comparison is case-sensitive.
				verifyDuplicateName(parent.getConfigurationElementCategorys(), folderName);
			}
		} else {
			Collection<ConfigurationElementCategory> rootCat = getFactory().getRootConfigurationElementCategorys();
			verifyDuplicateName(rootCat, folderName);
		}
		ConfigurationElementCategory folder = new ConfigurationElementCategory(null);
		folder.setName(folderName);
		folder.setDescription(description);
		folder.setParentConfigurationElementCategory(parent);
		// The object returned by the factory is converted, not the local folder.
		ConfigurationElementCategory result = getFactory().insertConfigurationElementCategory(folder);
		return createCategory(result);
	}
	
    private void verifyDuplicateName(Collection<ConfigurationElementCategory> categories, String categoryName){
        // Throws on the first exact name match, before any insert is attempted.
        for (ConfigurationElementCategory category : categories) {
            if(category.getName().equals(categoryName)) {
                throw new IllegalStateException("Category "+ categoryName +" already exists.");
            }
        }
    }

	@Override
	public String getType() {
		return "ConfigurationElementCategory";
	}

	@Override
	protected CategoryItemRef createCategoryItemRef(DunesObject obj) {
		// Sub-categories and elements both map to an id, type name, name and description
		// reference; other types and null give null.
		if(obj == null)
			return null;
		if(obj  instanceof ConfigurationElementCategory){
			ConfigurationElementCategory category = (ConfigurationElementCategory) obj;
			CategoryItemRef itemRef = new CategoryItemRef(obj.getDunesObjectName(), obj.getId());
			itemRef.setName(category.getName());
			itemRef.setDescription(category.getDescription());
			return itemRef;
		} else if(obj instanceof  ConfigurationElement){
			ConfigurationElement module = (ConfigurationElement) obj;
			CategoryItemRef itemRef = new CategoryItemRef(obj.getDunesObjectName(), obj.getId());
			itemRef.setName(module.getName());
			itemRef.setDescription(module.getDescription());
			return itemRef;
		}
		return null;
	}

	private Category createCategory(ConfigurationElementCategory dunesCategory) {
		// Null passes through so getCategoryById can return null for an unknown id.
		if(dunesCategory == null)
			return null;
		Category cat = new Category();
		cat.setId(dunesCategory.getId());
		cat.setName(dunesCategory.getName());
		cat.setPath(dunesCategory.getPath());
		cat.setType(dunesCategory.getDunesObjectName());
		cat.setDescription(dunesCategory.getDescription());
		ConfigurationElementCategory par = dunesCategory.getParentConfigurationElementCategory();
		// Root categories skip setParent entirely.
		if(par != null) {
			cat.setParent(createCategoryItemRef(par));
		}
		// Sub-category references are added before element references: a category with 2
		// sub-categories and 3 elements lists the two sub-categories first.
		cat.addChildItems(createChildRefs(dunesCategory.getConfigurationElementCategorys()));
		cat.addChildItems(createChildRefs(dunesCategory.getConfigurationElements()));
		return cat;

	}

	private Collection<Category> convertCategoryList(Collection<ConfigurationElementCategory> categoryList) throws RemoteException, DunesServerException{
		Collection<Category> result = new ArrayList<Category>();
		for (ConfigurationElementCategory dunesCategory : categoryList) {
			result.add(createCategory(dunesCategory));
		}
		return result;
	}

	@Override
	public void deleteCategory(String id) throws RemoteException,
			DunesServerException {
		// Whatever findForId returns, including null for an unknown id, is passed to the factory
		// unchanged.
		this.getFactory().deleteConfigurationElementCategory((ConfigurationElementCategory) findForId(getType(), id));
	}
}
