/*
 * Combines several registered CategoryProvider instances into one read-only view with an optional
 * type filter. Root and full listings visit providers in registration order and concatenate their
 * results, skipping any provider whose getType differs from categoryTypeFilter. Lookup by id asks
 * each provider in turn and returns the first hit. Creation, deletion, item references and getType
 * itself throw UnsupportedOperationException, so writes must go to a concrete provider, for
 * example one found by getProviderByType.
 */
package com.vmware.o11n.sdk.category.model;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AggregatedCategoryProvider extends CategoryProvider {
    /**
     * Registration order decides listing order and which provider wins an id lookup; registering
     * the same provider twice is not rejected.
     */
    List<CategoryProvider> providers = new ArrayList<CategoryProvider>();
    
    /**
     * Null means every provider is included.
     */
    private String categoryTypeFilter;

	public AggregatedCategoryProvider(IVSOFactoryClient factory) {
        super(factory);
    }

    public void registerProvider(CategoryProvider provider){
        providers.add(provider);
    }

    @Override
    public Collection<Category> getRootCategories() throws RemoteException, DunesServerException {
        Collection<Category> aggResult = new ArrayList<Category>();
        for (CategoryProvider provider : providers) {
        	if(!filtered(provider.getType())){
            	Collection<Category> result = provider.getRootCategories();
            	aggResult.addAll(result);
        	}
        }
        return aggResult;
    }
    
    private boolean filtered(String type){
    	// Case-insensitive: a filter of "workflowcategory" keeps a provider of type
    	// "WorkflowCategory" and skips one of type "ScriptModuleCategory".
    	if(categoryTypeFilter != null && !categoryTypeFilter.equalsIgnoreCase(type)){
    		return true;
    	}
		return false;
    }

    @Override
    public Collection<Category> getAllCategories() throws RemoteException, DunesServerException {
        Collection<Category> aggResult = new ArrayList<Category>();
        for (CategoryProvider provider : providers) {
        	if(!filtered(provider.getType())){
            	Collection<Category> result = provider.getAllCategories();
            	aggResult.addAll(result);
        	}
        }
    	return aggResult;
    }

    @Override
    public Category getCategoryById(String id) throws RemoteException, DunesServerException {
        // The type filter is not applied here. The first non-null result wins, and an exception
        // from any provider stops the search before later providers are asked.
        for (CategoryProvider provider : providers) {
            Category category = provider.getCategoryById(id);
            if(category != null)
                return category;
        }
        return null;
    }

    @Override
    public Category createCategory(String parentId, String folderName, String description){
    	throw new UnsupportedOperationException("createCategory not supported!");
    }

    @Override
    public String getType() {
    	throw new UnsupportedOperationException("getType not supported on aggregated categories list!!!");
    }

    /**
	 * @return the categoryTypeFilter
	 */
	public String getCategoryTypeFilter() {
		return categoryTypeFilter;
	}

	/**
	 * @param categoryTypeFilter the categoryTypeFilter to set
	 */
	public void setCategoryTypeFilter(String categoryTypeFilter) {
		this.categoryTypeFilter = categoryTypeFilter;
	}

	@Override
	protected CategoryItemRef createCategoryItemRef(DunesObject obj) {
		throw new UnsupportedOperationException("createCategoryItemRef Not implemented!");
	}
	
	public CategoryProvider getProviderByType(String type) {
		for (CategoryProvider provider : providers) {
			// Unlike the filter, this match is case-sensitive and needs the exact type string;
			// null is returned if no provider matches.
			if(provider.getType().equals(type)) {
				return provider;
			}
		}
		return null;
	}
	
	@Override
	public void deleteCategory(String id) throws RemoteException,
			DunesServerException {
		throw new UnsupportedOperationException("deleteCategoryItemRef Not implemented!");
	}
}
