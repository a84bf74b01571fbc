/*
 * Spring component that serves category requests by delegating to per-type category providers.
 * Each operation builds a fresh aggregated provider holding workflow, action, configuration and
 * resource providers, all given the factory client from BaseService. It then either queries that
 * aggregate across types or picks the provider matching a category type. Nothing is cached between
 * calls.
 */
package com.vmware.o11n.sdk.category;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.category.model.ActionCategoryProvider;
import com.vmware.o11n.sdk.category.model.AggregatedCategoryProvider;
import com.vmware.o11n.sdk.category.model.Category;
import com.vmware.o11n.sdk.category.model.CategoryProvider;
import com.vmware.o11n.sdk.category.model.ConfigurationCategoryProvider;
import com.vmware.o11n.sdk.category.model.ResourceCategoryProvider;
import com.vmware.o11n.sdk.category.model.WorkflowCategoryProvider;
import com.vmware.o11n.sdk.exception.IllegalStateTransitionException;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.service.BaseService;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CategoryServiceImpl extends BaseService implements CategoryService, org.springframework.beans.factory.InitializingBean {

    public CategoryServiceImpl() {
    }

    public CategoryServiceImpl(IVSOFactoryClient vcoFactory) {
        super(vcoFactory);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // nothing to do there
    }

    @Override
    public Collection<Category> getCategories(String type, boolean isRoot) throws RemoteException, DunesServerException {
        final AggregatedCategoryProvider categoryProvider = getCategoryProvider();
        // The requested type is handed to the aggregated provider as its filter before either list
        // is fetched.
        categoryProvider.setCategoryTypeFilter(type);
        if (isRoot) {
            return categoryProvider.getRootCategories();
        } else {
            return categoryProvider.getAllCategories();
        }
    }

    @Override
    public Category getCategory(String categoryId) throws RemoteException, DunesServerException {
        final AggregatedCategoryProvider categoryProvider = getCategoryProvider();
        return categoryProvider.getCategoryById(categoryId);
    }

    @Override
    public Category insertCategory(String parentId, String type, String folderName, String description) throws RemoteException, DunesServerException {
        final AggregatedCategoryProvider aggProvider = getCategoryProvider();
        final CategoryProvider provider = aggProvider.getProviderByType(type);
        // An unknown type is rejected before the name is examined; a null folderName fails with a
        // NullPointerException at trim, and a name of only whitespace is refused.
        if (provider == null) {
            throw new RuntimeException("Unsupported category type " + type);
        }
        if (folderName.trim().equals("")) {
            throw new IllegalArgumentException("Category name must be specified.");
        }
        return provider.createCategory(parentId, folderName, description);
    }

    private List<CategoryProvider> getAvailableCategoryProviders() {
        // New provider instances are built on every call, registered in this fixed order.
        return Arrays.asList(
                new WorkflowCategoryProvider(getFactoryClient()),
                new ActionCategoryProvider(getFactoryClient()),
                new ConfigurationCategoryProvider(getFactoryClient()),
                new ResourceCategoryProvider(getFactoryClient())
        );
    }

    private AggregatedCategoryProvider getCategoryProvider() {
        final AggregatedCategoryProvider categoryProvider = new AggregatedCategoryProvider(getFactoryClient());
        final List<CategoryProvider> availableProviders = getAvailableCategoryProviders();
        for (CategoryProvider provider : availableProviders) {
            categoryProvider.registerProvider(provider);
        }
        return categoryProvider;
    }

    @Override
    public void deleteCategory(String id, boolean deleteNonEmptyContent) throws RemoteException, DunesServerException {
        // The category is looked up across all registered types, since only its id is known here.
        Category cat = getCategoryProvider().getCategoryById(id);
        if (cat == null) {
            throw new ResourceNotFoundException("Category not found: " + id + ".");
        }
        if (!deleteNonEmptyContent) {
            // A null child list counts as empty, so such a category is deleted even without the
            // flag.
            if (cat.getChildItems() != null && cat.getChildItems().size() > 0) {
                throw new IllegalStateTransitionException("Category " + id + " is parent category");
            }
        }
        // A second aggregated provider is built here, and the deletion is routed to the provider
        // for the category's own type.
        getCategoryProvider().getProviderByType(cat.getType()).deleteCategory(id);
    }
}
