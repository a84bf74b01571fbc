/*
 * Declares the category operations: listing the categories of a type, either all of them or only
 * the root ones, fetching one by id, creating one under a parent, and deleting one, optionally
 * even when it still has content.
 */
package com.vmware.o11n.sdk.category;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.category.model.Category;

import java.rmi.RemoteException;
import java.util.Collection;

public interface CategoryService {

    Collection<Category> getCategories(String type, boolean isRoot) throws RemoteException, DunesServerException;

    Category getCategory(String categoryId) throws RemoteException, DunesServerException;

    Category insertCategory(String parentId, String type, String folderName, String description) throws RemoteException, DunesServerException;

    void deleteCategory(String id, boolean deleteNonEmptyContent) throws RemoteException, DunesServerException;

}
