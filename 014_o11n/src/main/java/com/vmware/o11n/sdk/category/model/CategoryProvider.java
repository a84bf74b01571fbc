/*
 * Defines the contract that each category source implements over one shared IVSOFactoryClient,
 * plus helpers the subclasses reuse. findForId runs an equality query on the id property and
 * narrows the result to zero or one object. createChildRefs maps child objects through each
 * subclass's own createCategoryItemRef.
 */
package com.vmware.o11n.sdk.category.model;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.RestApiException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

public abstract class CategoryProvider {

	private IVSOFactoryClient factory;

	public CategoryProvider(IVSOFactoryClient factory){
		setFactory(factory);
	}

	public abstract Collection<Category> getRootCategories() throws RemoteException, DunesServerException;

	public abstract Collection<Category> getAllCategories() throws RemoteException, DunesServerException;

	public abstract Category getCategoryById(String id) throws RemoteException, DunesServerException;
	
	public abstract void deleteCategory(String id) throws RemoteException, DunesServerException;

	public abstract String getType();

	protected abstract  CategoryItemRef  createCategoryItemRef(DunesObject obj);

	public abstract Category createCategory(String parentId, String folderName, String description) throws RemoteException, DunesServerException;

	private DunesQuery createEqualsQuery(String property, String value){
		DunesQuery query = new DunesQuery();
		query.setQueryElement(new QueryExpressionEqual(property, value));
		return query;
	}

	protected DunesObject findForId(String dunesType, String id){
		DunesQueryResult queryResult = null;
		try{
			// Any exception from the query, checked ones included, is rethrown wrapped in
			// RestApiException, so this path never surfaces a bare RemoteException.
			queryResult = getFactory().findForQuery(dunesType, createEqualsQuery("id", id));
		} catch (Exception e) {
			throw new RestApiException(e);
		}
		// Ids are expected to be unique: two or more matches is an error, exactly one is returned,
		// and none gives null.
		if(queryResult.getElements().size() > 1)
			throw new RestApiException("Multiple categories found for id : " + id);
		if(queryResult.getElements().size() == 1) 
			return (DunesObject) queryResult.getElements().get(0);
		return null;
	}


	public Collection<CategoryItemRef> createChildRefs(Collection<? extends DunesObject> childs) {
		// A null collection gives an empty list rather than null, so callers can pass the result
		// to addChildItems unconditionally.
		if(childs == null)
			return new ArrayList<CategoryItemRef>();
		Collection<CategoryItemRef> res = new ArrayList<CategoryItemRef>();
		for (DunesObject child : childs) {
			// Null references from createCategoryItemRef are kept, so for a non-null input the
			// result has one entry per child.
			CategoryItemRef itemRef = createCategoryItemRef(child);
			res.add(itemRef);
		}
		return res;
	}

	public IVSOFactoryClient getFactory() {
		return factory;
	}

	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}
}
