/*
 * Serves the /categories REST resource: it lists, reads, creates and deletes categories through
 * CategoryService and turns the domain objects into web models with hrefs and links. Every
 * permissions endpoint under a category hands off to PermissionsController with the resource type
 * fixed to Categories. Reads and creates both end in createWsCategory, which builds the category's
 * own href from the request path and adds links to its parent, to its children and to its
 * permissions.
 */
package com.vmware.o11n.web.category;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.category.CategoryService;
import com.vmware.o11n.sdk.category.model.Category;
import com.vmware.o11n.sdk.category.model.CategoryItemRef;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.permissions.PermissionsService;
import com.vmware.o11n.web.category.model.CategoriesList;
import com.vmware.o11n.web.category.model.CategoryContext;
import com.vmware.o11n.web.category.model.WsCategory;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.permissions.PermissionsController;
import com.vmware.o11n.web.permissions.model.WsPermission;
import com.vmware.o11n.web.permissions.model.WsPermissionsList;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping("/categories")
public class CategoryController extends BaseController {

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private PermissionsController permissionsController;

    @RequestMapping(value = "", method = RequestMethod.GET)
    @ResponseBody
    public CategoriesList listCategories(
            @RequestParam(value = "categoryType", required = false) String categoryType,
            @RequestParam(value = "isRoot", required = false, defaultValue = "false") boolean isRoot,
            HttpServletRequest request) throws RemoteException, DunesServerException {
        // categoryType is optional and is passed through as given; isRoot defaults to false.
        Collection<Category> categories = categoryService.getCategories(categoryType, isRoot);
        CategoriesList result = new CategoriesList();
        for (Category cat : categories) {
            // Each category becomes a "down" link whose href is built from the context path, not
            // from the request path.
            result.addLink(CategoryControlerUtil.createCategoryLink("down", cat, request));
        }
        // The count is the number of categories returned, which equals the number of links added.
        result.setCount(categories.size());
        return result;
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public WsCategory getCategory(@PathVariable String id, HttpServletRequest request)
            throws RemoteException, DunesServerException {
        Category cat = categoryService.getCategory(id);
        // A null result from the service is turned into ResourceNotFoundException here, before any
        // model is built.
        if (cat == null) {
            throw new ResourceNotFoundException("Category not found: " + id + ".");
        }
        return createWsCategory(cat, request);
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.POST)
    @ResponseBody
    @ResponseStatus(HttpStatus.CREATED)
    public WsCategory addChildCategory(@PathVariable String id,
            @RequestBody CategoryContext categoryContext, HttpServletRequest request,
            HttpServletResponse response) throws RemoteException, DunesServerException,
            UnsupportedEncodingException {

        // The id in the path becomes the parent of the new category; the body must include a
        // category type, because its xmlEnumValue is read directly.
        Category result =
                categoryService.insertCategory(id, categoryContext.getCategoryType().xmlEnumValue,
                        categoryContext.getName(), categoryContext.getDescription());
        return createWsCategory(result, request);
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    @ResponseStatus(HttpStatus.CREATED)
    public WsCategory addRootCategory(@RequestBody CategoryContext categoryContext,
            HttpServletRequest request, HttpServletResponse response) throws RemoteException,
            DunesServerException, UnsupportedEncodingException {
        // A null parent id creates the category at the root level; all other handling matches
        // addChildCategory.
        Category result =
                categoryService.insertCategory(null,
                        categoryContext.getCategoryType().xmlEnumValue, categoryContext.getName(),
                        categoryContext.getDescription());
        return createWsCategory(result, request);
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteCategory(@PathVariable String id,
            @RequestParam(value = "deleteNonEmptyContent", required = false, defaultValue = "false") boolean deleteNonEmptyContent)
            throws RemoteException, DunesServerException, UnsupportedEncodingException {
        // Deleting a category with content is only requested when deleteNonEmptyContent is true;
        // its default is false.
        categoryService.deleteCategory(id, deleteNonEmptyContent);
    }

    @RequestMapping(value = "/{id}/permissions", method = RequestMethod.GET)
    @ResponseBody
    public WsPermissionsList getPermissionsForObject(@PathVariable String id,
            HttpServletRequest request, HttpServletResponse response) throws DunesServerException,
            RemoteException, UnsupportedEncodingException {
        // The permission endpoints below all pass the category id and request through unchanged
        // and fix the resource type to Categories.
        return permissionsController.getPermissionsForObject(
                PermissionsService.ResourceType.Categories, id, request, response);
    }

    @RequestMapping(value = "/{id}/permissions", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deletePermissionsForObject(@PathVariable String id, HttpServletRequest request)
            throws DunesServerException, RemoteException, UnsupportedEncodingException {
        // Removes the whole permission set of the category, and returns 204 with no body.
        permissionsController.deletePermissionsForObject(
                PermissionsService.ResourceType.Categories, id, request);
    }

    @RequestMapping(value = "/{id}/permissions", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    public WsPermissionsList insertPermissionsForObject(@PathVariable String id,
            @RequestBody WsPermissionsList permissions, HttpServletRequest request,
            HttpServletResponse response) throws DunesServerException, RemoteException,
            UnsupportedEncodingException {
        // The posted list is passed on as is, and the list returned by the delegate is sent back
        // with status 201.
        return permissionsController.insertPermissionsForObject(
                PermissionsService.ResourceType.Categories, id, permissions, request, response);
    }

    @RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.GET)
    @ResponseBody
    public WsPermission getPermissionRule(@PathVariable String id, @PathVariable String ruleId,
            HttpServletRequest request, HttpServletResponse response)
            throws DunesServerException, RemoteException, UnsupportedEncodingException {
        // ruleId selects a single rule within the permissions of the category.
        return permissionsController.getPermissionRule(PermissionsService.ResourceType.Categories,
                id, ruleId, request, response);
    }

    @RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deletePermissionRule(@PathVariable String id, @PathVariable String ruleId,
            HttpServletRequest request) throws DunesServerException, RemoteException,
            UnsupportedEncodingException {
        // Deletes only the rule named by ruleId, and leaves the other rules of the category in
        // place.
        permissionsController.deletePermissionRule(PermissionsService.ResourceType.Categories, id,
                ruleId, request);
    }

    @RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void updatePermissionRule(@PathVariable String id, @PathVariable String ruleId,
            @RequestBody WsPermission newPermission, HttpServletRequest request)
            throws DunesServerException, RemoteException, UnsupportedEncodingException {
        // The rule in the body replaces the rule named by ruleId, and the response has no body.
        permissionsController.updatePermissionRule(PermissionsService.ResourceType.Categories, id,
                ruleId, newPermission, request);
    }

    /**
     * Builds the web model for one category, using the href from the current request path, an "up"
     * link to the parent, a "down" link for each child, and a link to its permissions.
     */
    private WsCategory createWsCategory(Category cat, HttpServletRequest request) {
        WsCategory wsCategory = new WsCategory();
        wsCategory.setHRef(CategoryControlerUtil.createCategoryHref(request, cat.getId()));
        wsCategory.setId(cat.getId());
        wsCategory.setName(cat.getName());
        wsCategory.setDescription(cat.getDescription());
        wsCategory.setPath(cat.getPath());
        // The type string of the domain object is converted to the web enum through fromString.
        wsCategory.setType(WsCategory.CategoryType.fromString(cat.getType()));

        // Root categories have no parent, so they get no "up" link.
        if (cat.getParent() != null) {
            wsCategory
                    .addLink(CategoryControlerUtil.createCategoryItemLink("up", cat.getParent(), request));
        }

        // A single child of a type with no REST root makes createCategoryItemLink throw, and the
        // whole response fails.
        for (CategoryItemRef item : cat.getChildItems()) {
            wsCategory.addLink(CategoryControlerUtil.createCategoryItemLink("down", item, request));
        }

        // The permissions link is built from the href set above, so it follows whatever path
        // createCategoryHref produced.
        wsCategory.addLink(new Link("permissions", wsCategory.getHRef() + "/permissions"));

        return wsCategory;
    }
}
