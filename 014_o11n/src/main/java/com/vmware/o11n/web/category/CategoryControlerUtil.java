/*
 * Builds the REST links and hrefs for categories and for the items they contain. It maps the type
 * name of each item to the URL root segment of its resource kind.
 */
package com.vmware.o11n.web.category;

import com.vmware.o11n.sdk.category.model.Category;
import com.vmware.o11n.sdk.category.model.CategoryItemRef;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CategoryControlerUtil {

    public static final String CATEGORIES_ROOT_PATH = "categories";
    public static final String CATEGORIES_SERVICE_ROOT_PATH = "/" + CATEGORIES_ROOT_PATH;

    /**
     * Every category type shares the "categories" root, while the item types map to their own
     * roots; this map is public and mutable, and any type name missing from it is rejected when a
     * link is built.
     */
    public static Map<String, String> DUNES_TYPE_TO_REST_NAMESPACE_MAP = 
        new HashMap<String, String>();

    static {
        DUNES_TYPE_TO_REST_NAMESPACE_MAP.put("WorkflowCategory", "categories");
        DUNES_TYPE_TO_REST_NAMESPACE_MAP.put("Workflow", "workflows");
        DUNES_TYPE_TO_REST_NAMESPACE_MAP.put("ResourceElementCategory", "categories");
        DUNES_TYPE_TO_REST_NAMESPACE_MAP.put("ResourceElement", "resources");
        DUNES_TYPE_TO_REST_NAMESPACE_MAP.put("ConfigurationElementCategory", "categories");
        DUNES_TYPE_TO_REST_NAMESPACE_MAP.put("ConfigurationElement", "configurations");
        DUNES_TYPE_TO_REST_NAMESPACE_MAP.put("ScriptModuleCategory", "categories");
        DUNES_TYPE_TO_REST_NAMESPACE_MAP.put("ScriptModule", "actions");
    }

    /**
     * Util method for creating links out of categories.
     */
    public static Link createCategoryLink(String relation, Category category, HttpServletRequest request) {

        // Name, id, type and description are always added here, even when their values are null.
        Link link = new Link();
        link.setRel(relation);
        link.addAttribute(new WsAttribute("name", category.getName()));
        link.addAttribute(new WsAttribute("id", category.getId()));
        link.addAttribute(new WsAttribute("type", category.getType()));
        link.addAttribute(new WsAttribute("description", category.getDescription()));

        String basePath = WebContainerUtils.getAbsoluteContextPath(request);

        // The href joins the absolute context path, the categories root and the category id, so it
        // does not depend on the current request path.
        String hRef = WebContainerUtils.appendToPath(basePath, CATEGORIES_ROOT_PATH,
                category.getId());

        link.setHRef(hRef);

        return link;
    }

    /**
     * Util method for creating links out of category items.
     */
    public static Link createCategoryItemLink(String relation, CategoryItemRef item,
            HttpServletRequest request) {

        // The type name of the item selects the URL root; for example, "ScriptModule" leads to
        // "actions".
        String resourceRootPath = DUNES_TYPE_TO_REST_NAMESPACE_MAP.get(item.getDunesObjectName());

        // An item type missing from the map, such as "Foo", fails the whole link with a
        // RestApiException.
        if (resourceRootPath == null) {
            throw new RestApiException("Unsupported category item type : "
                    + item.getDunesObjectName());
        }

        String basePath = WebContainerUtils.getAbsoluteContextPath(request);

        String href = WebContainerUtils.appendToPath(basePath, resourceRootPath,
                item.getId());

        Link link = new Link(relation, href);

        link.addAttribute(new WsAttribute("id", item.getId()));
        link.addAttribute(new WsAttribute("type", item.getDunesObjectName()));

        // Name and description are optional on an item and are only added when present, unlike in
        // category links.
        if (item.getName() != null) {
            link.addAttribute(new WsAttribute("name", item.getName()));
        }

        if (item.getDescription() != null) {
            link.addAttribute(new WsAttribute("description", item.getDescription()));
        }

        return link;
    }

    /**
     * Creates the href of the category with the given id, based on the
     * categories root found in the current request path.
     */
    public static String createCategoryHref(HttpServletRequest request, String categoryId) {
        // cut the request path back to the categories root, if present
        String requestPath = WebContainerUtils.appendToCurrentPath(request);
        // indexOf finds the first "/categories" in the path, so a later occurrence, such as in an
        // id, does not affect the cut.
        int rootIndex = requestPath.indexOf(CATEGORIES_SERVICE_ROOT_PATH);

        if (rootIndex > -1) {
            // For example, ".../api/categories/abc/permissions" is cut to ".../api/categories",
            // and id "xyz" then gives ".../api/categories/xyz/".
            requestPath = requestPath.substring(0, rootIndex
                    + CATEGORIES_SERVICE_ROOT_PATH.length());
        }

        // When the root is absent, the whole current path is kept and the id is appended to it;
        // the result always ends with "/".
        return new StringBuilder(requestPath).append("/").append(categoryId).append("/").toString();
    }
}
