/*
 * Maps resource element categories from the factory client into a tree of Category objects. Read
 * calls fetch ResourceElementCategory objects, either the roots or all of the type named by
 * getType, and convert each through the private createCategory. That converter fills in the path,
 * a parent reference when one exists, and child references for nested categories and resource
 * elements. New categories go under the root or under an existing parent located by findForId,
 * after a check that no sibling already has the name. Id lookup and deletion both depend on the
 * inherited findForId.
 */
package com.vmware.o11n.sdk.category.model;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

public class ResourceCategoryProvider extends CategoryProvider {

	public ResourceCategoryProvider(IVSOFactoryClient factory) {
		super(factory);
	}

	@Override
	public Collection<Category> getRootCategories() throws DunesServerException, RemoteException {
		Collection<ResourceElementCategory> categoryList = getFactory().getRootResourceElementCategorys();
		return convertCategoryList(categoryList);
	}

	@Override
	public Collection<Category> getAllCategories() throws RemoteException, DunesServerException {
		// The type passed to findAll and the cast target both come from getType, so they must name
		// the same kind of object.
		Collection<ResourceElementCategory> categoryList =  (Collection<ResourceElementCategory>) getFactory().findAll(getType());
		return convertCategoryList(categoryList);
	}

	@Override
	public Category getCategoryById(String id) throws RemoteException, DunesServerException {
		// An unknown id gives null here and null from the converter, not an exception.
		ResourceElementCategory dunesCategory = (ResourceElementCategory) findForId(getType(), id);
		return createCategory(dunesCategory);
	}

	@Override
	public Category createCategory(String parentId, String folderName, String description) throws RemoteException, DunesServerException{
		// Remains null when creating at root and is then stored as the new folder's parent.
		ResourceElementCategory parent = null;
		if(parentId != null) {
			parent = (ResourceElementCategory) findForId(getType(), parentId);
			// A parentId that matches nothing raises ResourceNotFoundException; nothing is
			// inserted.
			if(parent == null) {
				throw new ResourceNotFoundException("Parent category with id " + parentId + " not found.");
			} else {
				// Siblings under this parent only; names are compared case-sensitively with
				// equals.
				verifyDuplicateName(parent.getResourceElementCategorys(), folderName);
			}
		} else {
			Collection<ResourceElementCategory> rootCat = getFactory().getRootResourceElementCategorys();
			// Root-level names are checked against the current root categories.
			verifyDuplicateName(rootCat, folderName);
		}
		ResourceElementCategory folder = new ResourceElementCategory(null);
		folder.setName(folderName);
		folder.setDescription(description);
		folder.setParentResourceElementCategory(parent);
		// The factory's returned object, not the local folder, is what gets converted.
		ResourceElementCategory result = getFactory().insertResourceElementCategory(folder);
		return createCategory(result);
	}


	@Override
	public String getType() {
		return "ResourceElementCategory";
	}

	private Category createCategory(ResourceElementCategory dunesCategory) {
		// Null in, null out, which keeps getCategoryById free of a separate null check.
		if(dunesCategory == null)
			return null;
		Category cat = new Category();
		cat.setId(dunesCategory.getId());
		cat.setName(dunesCategory.getName());
		cat.setPath(dunesCategory.getPath());
		cat.setType(dunesCategory.getDunesObjectName());
		cat.setDescription(dunesCategory.getDescription());
		ResourceElementCategory par = dunesCategory.getParentResourceElementCategory();
		// setParent is only called for non-root categories.
		if(par != null) {
			cat.setParent(createCategoryItemRef(par));
		}
		// Nested categories come first in the child items, then resource elements, each in the
		// order the getters return them.
		cat.addChildItems(createChildRefs(dunesCategory.getResourceElementCategorys()));
		cat.addChildItems(createChildRefs(dunesCategory.getResourceElements()));
		return cat;

	}

	@Override
	protected CategoryItemRef createCategoryItemRef(DunesObject obj) {
		if(obj == null)
			return null;
		// Categories and resource elements get the same four-field reference; null or any other
		// type gives null.
		if(obj  instanceof ResourceElementCategory){
			ResourceElementCategory category = (ResourceElementCategory) obj;
			CategoryItemRef itemRef = new CategoryItemRef(obj.getDunesObjectName(), obj.getId());
			itemRef.setName(category.getName());
			itemRef.setDescription(category.getDescription());
			return itemRef;
		} else if(obj instanceof  ResourceElement){
			ResourceElement module = (ResourceElement) obj;
			CategoryItemRef itemRef = new CategoryItemRef(obj.getDunesObjectName(), obj.getId());
			itemRef.setName(module.getName());
			itemRef.setDescription(module.getDescription());
			return itemRef;
		}
		return null;
	}

	private Collection<Category> convertCategoryList(Collection<ResourceElementCategory> categoryList) throws RemoteException, DunesServerException {
		Collection<Category> result = new ArrayList<Category>();
		for (ResourceElementCategory dunesCategory : categoryList) {
			result.add(createCategory(dunesCategory));
		}
		return result;
	}

	private void verifyDuplicateName(Collection<ResourceElementCategory> resourceElementCategorys, String categoryName){
		for (ResourceElementCategory category : resourceElementCategorys) {
			// The first exact match stops creation with IllegalStateException.
			if(category.getName().equals(categoryName)) {
				throw new IllegalStateException("Category "+ categoryName +" already exists.");
			}
		}
	}
	
	@Override
	public void deleteCategory(String id) throws RemoteException,
			DunesServerException {
		// The result of findForId, null included, goes straight to the factory's delete call.
		this.getFactory().deleteResourceElementCategory((ResourceElementCategory) findForId(getType(), id));
	}

}
