/*
 * Presents workflow categories from the factory client as a tree of Category objects. Listing
 * reads either the root categories or every object of the type named by getType, and the private
 * createCategory converts each WorkflowCategory with its path, parent reference, and references to
 * sub-categories and workflows. Unlike the other providers shown, id lookups here call the
 * factory's getWorkflowCategoryForId directly instead of the inherited findForId. Creation targets
 * the root or an existing parent, and refuses a name already used among that level's direct
 * children.
 */
package com.vmware.o11n.sdk.category.model;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

public class WorkflowCategoryProvider extends CategoryProvider {

    public WorkflowCategoryProvider(IVSOFactoryClient factory) {
        super(factory);
    }

    @Override
    public Collection<Category> getRootCategories() throws RemoteException, DunesServerException {
        Collection<WorkflowCategory> categoryList = getFactory().getRootWorkflowCategorys();
        return convertCategoryList(categoryList);
    }

    @Override
    public Collection<Category> getAllCategories() throws RemoteException, DunesServerException {
        // findAll is keyed by the string from getType, which must match the element type cast to
        // here.
        Collection<WorkflowCategory> categoryList =  (Collection<WorkflowCategory>) getFactory().findAll(getType());
        return convertCategoryList(categoryList);
    }

    @Override
    public Category getCategoryById(String id) throws RemoteException, DunesServerException {
        // A direct factory lookup: there is no multiple-match check, and failures propagate as
        // RemoteException or DunesServerException instead of being wrapped in RestApiException.
        WorkflowCategory dunesCategory = getFactory().getWorkflowCategoryForId(id);
        return createCategory(dunesCategory);
    }

    @Override
    public Category createCategory(String parentId, String folderName, String description) throws RemoteException, DunesServerException {
        // Null means a root-level category and is what gets stored as the new folder's parent.
        WorkflowCategory parent = null;
        if(parentId != null) {
            parent = getFactory().getWorkflowCategoryForId(parentId);
            // An unknown parentId raises ResourceNotFoundException rather than creating the
            // category at root.
            if(parent == null) {
                throw new ResourceNotFoundException("Parent category with id " + parentId + " not found.");
            } else {
                // Only the parent's direct sub-categories are compared, case-sensitively; the same
                // name elsewhere in the tree is allowed.
                verifyDuplicateName(parent.getWorkflowCategorys(), folderName);
            }
        } else {
            Collection<WorkflowCategory> rootCat = getFactory().getRootWorkflowCategorys();
            verifyDuplicateName(rootCat, folderName);
        }
        WorkflowCategory folder = new WorkflowCategory(null);
        folder.setName(folderName);
        folder.setDescription(description);
        folder.setParentWorkflowCategory(parent);
        // The object returned by the insert is converted, not the local folder.
        WorkflowCategory result = getFactory().insertWorkflowCategory(folder);
        return createCategory(result);
    }

    @Override
    public String getType() {
        return "WorkflowCategory";
    }

    private Category createCategory(WorkflowCategory dunesCategory) {
        // Returns null for null so getCategoryById can hand back null for an unknown id.
        if(dunesCategory == null)
            return null;
        Category cat = new Category();
        cat.setId(dunesCategory.getId());
        cat.setName(dunesCategory.getName());
        cat.setPath(dunesCategory.getPath());
        cat.setType(dunesCategory.getDunesObjectName());
        cat.setDescription(dunesCategory.getDescription());
        WorkflowCategory par = dunesCategory.getParentWorkflowCategory();
        // Root categories have no parent, so setParent is skipped for them.
        if(par != null) {
            cat.setParent(createCategoryItemRef(par));
        }
        // Sub-category references precede workflow references: with 1 sub-category and 4
        // workflows, the first child item is the sub-category.
        cat.addChildItems(createChildRefs(dunesCategory.getWorkflowCategorys()));
        cat.addChildItems(createChildRefs(dunesCategory.getWorkflows()));
        return cat;
    }

    private Collection<Category> convertCategoryList(Collection<WorkflowCategory> categoryList) throws RemoteException, DunesServerException{
        // Builds one Category per input element, keeping iteration order.
        Collection<Category> result = new ArrayList<Category>();
        for (WorkflowCategory dunesCategory : categoryList) {
            result.add(createCategory(dunesCategory));
        }
        return result;
    }

    @Override
    protected CategoryItemRef createCategoryItemRef(DunesObject obj) {
        if(obj == null)
            return null;
        // Workflow categories and workflows both become id, type name, name and description
        // references; any other type, or null, gives null.
        if(obj  instanceof WorkflowCategory){
            WorkflowCategory category = (WorkflowCategory) obj;
            CategoryItemRef itemRef = new CategoryItemRef(obj.getDunesObjectName(), obj.getId());
            itemRef.setName(category.getName());
            itemRef.setDescription(category.getDescription());
            return itemRef;
        } else if(obj instanceof  Workflow){
            Workflow module = (Workflow) obj;
            CategoryItemRef itemRef = new CategoryItemRef(obj.getDunesObjectName(), obj.getId());
            itemRef.setName(module.getName());
            itemRef.setDescription(module.getDescription());
            return itemRef;
        }
        return null;
    }

    private void verifyDuplicateName(Collection<WorkflowCategory> childCategories, String categoryName){
        for (WorkflowCategory category : childCategories) {
            // Throws IllegalStateException on the first exact name match, before anything is
            // inserted.
            if(category.getName().equals(categoryName)) {
                throw new IllegalStateException("Category "+ categoryName +" already exists.");
            }
        }
    }

	@Override
	public void deleteCategory(String id) throws RemoteException,
			DunesServerException {
		// Looks the category up and deletes it in two separate factory calls, passing along
		// whatever the lookup returns.
		getFactory().deleteWorkflowCategory(getFactory().getWorkflowCategoryForId(id));
	}
}
