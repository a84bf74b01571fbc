/*
 * Exposes script module (action) categories from the factory client as Category objects in a flat,
 * single-level list. Reads fetch ScriptModuleCategory objects either as roots or through findAll
 * on the type name from getType. Each one is converted by the private createCategory, which links
 * its script modules as child references through the inherited createChildRefs and this class's
 * createCategoryItemRef. Creation checks for a name clash among root categories before inserting.
 * Lookup and deletion go through the inherited query-based findForId.
 */
package com.vmware.o11n.sdk.category.model;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

public class ActionCategoryProvider extends CategoryProvider {

    public ActionCategoryProvider(IVSOFactoryClient factory) {
        super(factory);
    }

    @Override
    public Collection<Category> getRootCategories() throws DunesServerException, RemoteException {
        Collection<ScriptModuleCategory> categoryList = getFactory().getRootScriptModuleCategorys();
        return convertCategoryList(categoryList);
    }

    @Override
    public Collection<Category> getAllCategories() throws RemoteException, DunesServerException {
        // The query type and the element type of the cast both come from getType, so the two have
        // to name the same kind of object.
        Collection<ScriptModuleCategory> categoryList = (Collection<ScriptModuleCategory>) getFactory().findAll(getType());
        return convertCategoryList(categoryList);
    }

    @Override
    public Category getCategoryById(String id) throws RemoteException, DunesServerException {
        // findForId yields null when no category has this id, and the converter then returns null
        // instead of throwing; two or more matches raise RestApiException.
        ScriptModuleCategory dunesCategory = (ScriptModuleCategory)findForId(getType(),id);
        return createCategory(dunesCategory);
    }

    @Override
    public Category createCategory(String parentId, String folderName, String description) throws RemoteException, DunesServerException {
        // Any non-null parentId is rejected, even the id of an existing category, because action
        // categories live only at root level.
        if(parentId != null) {
            throw new IllegalArgumentException("Action categories can be created only on root level.");
        }
        Collection<ScriptModuleCategory> rootCat = getFactory().getRootScriptModuleCategorys();
        // The name check uses equals, so it is case-sensitive: "Utils" and "utils" can both exist.
        // A clash raises IllegalStateException before anything is inserted.
        verifyDuplicateName(rootCat, folderName);
        ScriptModuleCategory folder = new ScriptModuleCategory(null);
        folder.setName(folderName);
        folder.setDescription(description);
        // The object returned by the factory, not the local folder, is converted, so the result
        // reflects what the insert produced.
        ScriptModuleCategory result = getFactory().insertScriptModuleCategory(folder);
        return createCategory(result);
    }

    @Override
    public String getType() {
        return "ScriptModuleCategory";
    }

    /**
     * Null input gives null, so an unmatched id passes straight through getCategoryById. Path is
     * just the name and parent is null because these categories are root-only. Children are the
     * category's script modules, never sub-categories.
     */
    private Category createCategory(ScriptModuleCategory dunesCategory) {
        if(dunesCategory == null)
            return null;
        Category cat = new Category();
        cat.setId(dunesCategory.getId());
        cat.setName(dunesCategory.getName());
        cat.setPath(dunesCategory.getName());
        cat.setType(dunesCategory.getDunesObjectName());
        cat.setDescription(dunesCategory.getDescription());
        cat.setParent(null);
        cat.addChildItems(createChildRefs(dunesCategory.getScriptModules()));
        return cat;
    }
    
    private Collection<Category> convertCategoryList(Collection<ScriptModuleCategory> categoryList) throws RemoteException, DunesServerException{
        Collection<Category> result = new ArrayList<Category>();
        // One Category per input element, in iteration order.
        for (ScriptModuleCategory dunesCategory : categoryList) {
            result.add(createCategory(dunesCategory));
        }
        return result;
    }

    @Override
    protected CategoryItemRef createCategoryItemRef(DunesObject obj) {
    	if(obj == null)
    		return null;
    	if(obj  instanceof ScriptModuleCategory){
    		ScriptModuleCategory category = (ScriptModuleCategory) obj;
    		CategoryItemRef itemRef = new CategoryItemRef(obj.getDunesObjectName(), obj.getId());
    		itemRef.setName(category.getName());
    		itemRef.setDescription(category.getDescription());
    		return itemRef;
    	} else if(obj instanceof  ScriptModule){
    		ScriptModule module = (ScriptModule) obj;
    		CategoryItemRef itemRef = new CategoryItemRef(obj.getDunesObjectName(), obj.getId());
    		itemRef.setName(module.getName());
    		itemRef.setDescription(module.getDescription());
    		return itemRef;
    	}
    	return null;
    }
    
    private void verifyDuplicateName(Collection<ScriptModuleCategory> childCategories, String categoryName){
        for (ScriptModuleCategory category : childCategories) {
            if(category.getName().equals(categoryName)) {
                throw new IllegalStateException("Category "+ categoryName +" already exists.");
            }
        }
    }
    
    @Override
    public void deleteCategory(String id) throws RemoteException, DunesServerException {
    	// The object found, or null when no id matches, is handed to the factory's delete call as
    	// is.
    	getFactory().deleteScriptModuleCategory((ScriptModuleCategory) findForId(getType(), id));

    }
}
