package com.vmware.o11n.web.inventory;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.InventoryItem;
import com.vmware.o11n.sdk.inventory.InventoryService;
import com.vmware.o11n.sdk.queryservice.IQueryCondition;
import com.vmware.o11n.sdk.queryservice.IQuerySortOrder;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.sdk.util.URLUtils;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.inventory.model.WsInventoryItem;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.HandlerMapping;

/**
 * REST controller for root inventory service - exposes REST API for browsing the plugin inventory.
 */
@Controller
@RequestMapping("/inventory")
public class InventoryServiceController extends BaseController {

    @Autowired
    private InventoryService inventoryService;

    /**
     * REST method for reading/browsing the Orchestrator plugin inventory.
     * Maps to the path "/inventory/**"
     * 
     * @param maxResult
     *            Optional parameter, the maximum number of results that should be returned.
     * @param startIndex
     *            Optional parameter, the index in the whole list from which results should be returned.
     * @param isQueryCount
     *            Optional parameter, if isQueryCount should be performed and results should be for counts
     *            instead of full list items.
     * @param keys
     *            Optional parameter, if specified, only the attributes with the given keys should be
     *            returned for the children.
     * @param conditions
     *            Optional parameter, if specified, then only the children of the returned inventory item
     *            that satisfy these IQueryConditions should be returned.
     * @param sortOrders
     *            Optional parameter, if specified, the children of the returned inventory item will be
     *            sorted in the sorting order specified by these IQuerySortOrder instances.
     * @param request
     *            The HTTP servlet request.
     * @return The inventory item that corresponds to the path in the request.
     * @throws Exception
     *             on failure of the underlying data source to execute the browse request
     */
    @RequestMapping(value = "/**", method = RequestMethod.GET)
    public @ResponseBody
    WsInventoryItem browseInventoryPath(
            @RequestParam(value = "maxResult", defaultValue = "0x7fffffff") int maxResult,
            @RequestParam(value = "startIndex", defaultValue = "0") int startIndex,
            @RequestParam(value = "queryCount", defaultValue = "false") boolean isQueryCount,
            @RequestParam(value = "keys", required = false) List<String> keys,
            @RequestParam(value = "conditions", required = false) List<String> conditions,
            @RequestParam(value = "sortOrders", required = false) List<String> sortOrders,
            HttpServletRequest request) throws Exception {

        // Get the path from the request
        // (the path is the value matched by the wildcard mapping)
        String path = (String) request.getAttribute(
                HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);

        // remove the prefix "/inventory" from the path
        String controllerPrefix = "/inventory";
        // The wildcard mapping can hand over the path with or without the controller prefix, so it
        // is stripped only when present. For "/inventory/a/b" this yields "a/b", and for
        // "/inventory" an empty string.
        if (path.startsWith(controllerPrefix)) {
            path = path.substring(controllerPrefix.length());
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
        }

        // Segments are decoded after the prefix is removed, so an encoded slash inside a segment
        // stays part of that segment and does not split it.
        String[] pathSegments = URLUtils.decodePathSegments(path);

        // These lists are null when the request has no conditions or sortOrders parameter, so the
        // utility methods receive null in that case.
        List<IQueryCondition> conditionList = InventoryServiceUtils.getQueryConditionList(conditions);
        List<IQuerySortOrder> sortOrderList = InventoryServiceUtils.getQuerySortOrderList(sortOrders);

        // Browse the inventory
        InventoryItem item = inventoryService.browse(pathSegments, maxResult, startIndex, isQueryCount,
                keys, conditionList, sortOrderList);

        // A null result from browse means the path does not resolve to an item, and it is reported
        // as a missing resource instead of an empty body.
        if (item == null) {
            throw new ResourceNotFoundException();
        }

        // The same keys filter applies to the item's own attributes and to those of its children,
        // so both are trimmed the same way.
        WsInventoryItem wsItem = new WsInventoryItem(item, keys);
        wsItem.setHRef(InventoryServiceUtils.getInventoryItemHref(request, item));

        // add up link
        Link upLink = createUpLink(request, item);
        // Only one "up" link is added. The parent link takes priority, and the root link is used
        // only for a single non-empty segment such as "a".
        if (upLink != null) {
            wsItem.addLink(upLink);
        }
        else if (pathSegments.length == 1 && StringUtils.hasText(pathSegments[0])) {
            // this is the 2nd level of path, add link to inventory root
            wsItem.addLink(new Link("up", InventoryServiceUtils.getInventoryRootHref(request)));
        }

        // add "down" links to related items
        addRelatedItems(request, item, wsItem, keys, startIndex, maxResult);

        // set offset and totalCount for related items
        int offset = item.relatedItemsOffset();
        // A zero offset is left unset, so the start index appears only for a page that does not
        // begin at the start.
        if (offset != 0) {
            wsItem.getRelations().setStartIndex(offset);
        }
        int total = item.relatedItemsTotalCount();
        // The count is the total number of related items reported by the item, not the number of
        // "down" links on this page.
        wsItem.getRelations().setCount(total);

        return wsItem;
    }

    /**
     * Adds "down" links to the related items of the given item.
     */
    private void addRelatedItems(HttpServletRequest request, InventoryItem item, WsInventoryItem wsItem,
            List<String> keys, int startIndex, int maxResult) throws UnsupportedEncodingException {

        // A null or empty keys list means no filtering, so every attribute is copied onto each
        // link.
        boolean filtered = null != keys && !keys.isEmpty();

        // One "down" link is added per related item, in the order that item.relatedItems() returns
        // them.
        for (InventoryItem relatedItem : item.relatedItems()) {
            Link link = new Link("down", InventoryServiceUtils.getInventoryItemHref(request, relatedItem));

            for (Attribute attr : relatedItem.attributes()) {
                if (filtered) {
                    if (keys.contains(attr.getName())) {
                        link.addAttribute(new WsAttribute(attr));
                    }
                }
                else {
                    link.addAttribute(new WsAttribute(attr));
                }
            }

            wsItem.addLink(link);
        }
    }

    /**
     * Creates an "up" link to the parent item of the given item. This method returns <b>null</b> if this
     * item has no parent.
     */
    private Link createUpLink(HttpServletRequest request, InventoryItem item) throws UnsupportedEncodingException {

        // An item without a parent yields no link, which lets the caller fall back to the root
        // link.
        InventoryItem parent = item.getParent();
        if (parent != null) {
            return new Link("up", InventoryServiceUtils.getInventoryItemHref(request, parent));
        }
        else {
            return null;
        }
    }
}
