package com.vmware.o11n.web.inventory;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.inventory.InventoryService;
import com.vmware.o11n.sdk.queryservice.IQueryCondition;
import com.vmware.o11n.sdk.queryservice.IQueryResult;
import com.vmware.o11n.sdk.queryservice.IQueryResultCount;
import com.vmware.o11n.sdk.queryservice.IQueryResultElement;
import com.vmware.o11n.sdk.queryservice.IQueryResultEntry;
import com.vmware.o11n.sdk.queryservice.IQueryResultList;
import com.vmware.o11n.sdk.queryservice.IQuerySortOrder;
import com.vmware.o11n.sdk.queryservice.ITagCondition;
import com.vmware.o11n.sdk.queryservice.ListQuery;
import com.vmware.o11n.sdk.queryservice.NoSuchAdaptorException;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.SimpleListQuery;
import com.vmware.o11n.sdk.queryservice.TagQuery;
import com.vmware.o11n.sdk.tags.TagUtils;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.inventory.model.InventoryItemsList;
import com.vmware.o11n.web.inventory.model.WsInventoryItem;
import com.vmware.o11n.web.workflow.LinkPostProcessor;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The catalog (query) service: lists the objects of one type of a namespace, with paging, conditions, sort
 * orders and tag filters.
 */
@Controller
@RequestMapping(InventoryServiceUtils.CATALOG_SERVICE_PATH)
public class CatalogServiceController extends BaseController {

    /**
     * Key of the entry holding an object's id: getObject filters on it and toLink reads it to
     * build the href.
     */
    private static final String ID_KEY = "id";

    @Autowired
    private InventoryService inventoryService;

    @RequestMapping(value = "/{namespace}/{type}", method = RequestMethod.GET)
    public @ResponseBody InventoryItemsList listObjects(
            @PathVariable("namespace") String namespace,
            @PathVariable("type") String type,
            @RequestParam(value = "maxResult", defaultValue = "2147483647") int maxResult,
            @RequestParam(value = "startIndex", defaultValue = "0") int startIndex,
            @RequestParam(value = "queryCount", defaultValue = "false") boolean isQueryCount,
            @RequestParam(value = "keys", required = false) List<String> keys,
            @RequestParam(value = "conditions", required = false) List<String> conditions,
            @RequestParam(value = "sortOrders", required = false) List<String> sortOrders,
            @RequestParam(value = "tags", required = false) List<String> tags,
            HttpServletRequest request) throws NoSuchAdaptorException, QueryException {
        // maxResult defaults to Integer.MAX_VALUE, so without it every match is asked for; no root
        // object or post-processor is used here.
        return findSimpleListQuery(namespace, type, maxResult, startIndex, isQueryCount, keys, conditions,
                sortOrders, null, tags, request, null);
    }

    /**
     * One object of a type, at the link the list gives it (its id is encoded twice there): its attributes
     * and href, as on that link.
     */
    @RequestMapping(value = "/{namespace}/{type}/{id}", method = RequestMethod.GET)
    public @ResponseBody WsInventoryItem getObject(
            @PathVariable("namespace") String namespace,
            @PathVariable("type") String type,
            @PathVariable("id") String id,
            HttpServletRequest request) throws NoSuchAdaptorException, QueryException {
        // At most one result is asked for, filtered on the id condition, so a duplicate id yields
        // only the first match.
        InventoryItemsList list = findSimpleListQuery(namespace, type, 1, 0, false, null,
                Collections.singletonList(ID_KEY + "=" + id), null, null, null, request, null);
        // Links stay null when nothing matched, because the list creates them only on the first
        // addLink.
        if (list.getLinks() == null) {
            throw new ResourceNotFoundException("Cannot find object " + namespace + ":" + type + " " + id);
        }
        Link link = list.getLinks().get(0);
        WsInventoryItem item = new WsInventoryItem();
        item.setAttributes(link.getAttributes());
        item.setHRef(link.getHRef());
        return item;
    }

    /**
     * Runs a list query on one type and gives one "down" link per object (with its attributes, or those
     * named in keys), each passed to the post-processor when one is given; the count is the total number
     * of matches.
     */
    public InventoryItemsList findSimpleListQuery(String namespace, String type, int maxResult, int startIndex,
            boolean isQueryCount, List<String> keys, List<String> conditions, List<String> sortOrders,
            Object rootObject, List<String> tags, HttpServletRequest request, LinkPostProcessor postProcessor)
            throws NoSuchAdaptorException, QueryException {

        List<IQueryCondition> conditionList = InventoryServiceUtils.getQueryConditionList(conditions);
        List<IQuerySortOrder> sortOrderList = InventoryServiceUtils.getQuerySortOrderList(sortOrders);
        List<ITagCondition> tagConditions = TagUtils.readTagConditions(tags);

        ListQuery query;
        // Only a tag filter switches to TagQuery; its paging is then set through setters instead
        // of the constructor.
        if (tagConditions.isEmpty()) {
            query = new SimpleListQuery(namespace, type, maxResult, startIndex);
        } else {
            TagQuery tagQuery = new TagQuery(namespace, type);
            tagQuery.addTagConditions(tagConditions);
            tagQuery.setMaxResult(maxResult);
            tagQuery.setStartIndex(startIndex);
            query = tagQuery;
        }
        query.setQueryCount(isQueryCount);
        query.addConditions(conditionList);
        query.addSortOrders(sortOrderList);
        if (rootObject != null) {
            query.setRootObject(rootObject);
        }

        IQueryResult result = inventoryService.find(query);

        InventoryItemsList list = new InventoryItemsList();
        // With queryCount set, no links are built even when the result is a list; only the total
        // is returned.
        if (result instanceof IQueryResultList && !isQueryCount) {
            IQueryResultList resultList = (IQueryResultList) result;
            for (IQueryResultElement element : resultList.getElements()) {
                list.addLink(toLink(request, namespace, type, element, keys, postProcessor));
            }
            // Left out for the first page, so start-index appears only when beginIndex is above 0.
            if (resultList.getBeginIndex() > 0) {
                list.setStartIndex(resultList.getBeginIndex());
            }
        }
        // Set whenever the result carries a total, alongside any links.
        if (result instanceof IQueryResultCount) {
            list.setCount(((IQueryResultCount) result).getTotalCount());
        }
        return list;
    }

    /**
     * Builds a down link for one result element; the id entry feeds the href even when keys leaves
     * it out of the attributes.
     */
    private Link toLink(HttpServletRequest request, String namespace, String type, IQueryResultElement element,
            List<String> keys, LinkPostProcessor postProcessor) {
        // Stays null when the element has no id entry.
        String id = null;
        // The empty href is a placeholder, replaced below once the id is known.
        Link link = new Link(Link.Relation.DOWN, "");
        for (IQueryResultEntry entry : element.getEntries()) {
            if (ID_KEY.equals(entry.getKey())) {
                id = entry.getValue();
            }
            // Null or empty keys keep every entry as an attribute.
            if (keys == null || keys.isEmpty() || keys.contains(entry.getKey())) {
                link.addAttribute(new WsAttribute(entry.getKey(), entry.getValue()));
            }
        }
        link.setHRef(InventoryServiceUtils.getQueryHref(request, namespace, type, id));
        // The post-processor runs last, so it sees the final href and attributes.
        if (postProcessor != null) {
            postProcessor.postProcessLink(link);
        }
        return link;
    }
}
