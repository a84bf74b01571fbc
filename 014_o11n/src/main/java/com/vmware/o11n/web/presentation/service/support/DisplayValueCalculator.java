/*
 * Fills in human-readable display values for inventory objects inside a parameter value, walking
 * arrays, properties objects and composite objects recursively. Each inventory object is resolved
 * through the inventory service, by type and id when both are set, or else from its href. It is
 * named by the found entry's displayName, else its name entry, else its id in title case. An
 * identity map of visited values stops endless recursion when a value contains itself. Lookup
 * failures are logged and set the display value to null.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.util.StringUtil;

import com.vmware.o11n.sdk.inventory.InventoryService;
import com.vmware.o11n.sdk.queryservice.IQueryResultEntry;
import com.vmware.o11n.sdk.queryservice.IQueryResultSingle;
import com.vmware.o11n.sdk.queryservice.NoSuchAdaptorException;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.UriQuery;
import com.vmware.o11n.sdk.util.DunesURIHelper;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.common.model.parameters.Array;
import com.vmware.o11n.web.common.model.parameters.CompositeObject;
import com.vmware.o11n.web.common.model.parameters.CompositeObjectValue;
import com.vmware.o11n.web.common.model.parameters.KeyValuePair;
import com.vmware.o11n.web.common.model.parameters.PropertiesObject;
import com.vmware.o11n.web.common.model.parameters.SDKObject;

import java.net.URISyntaxException;
import java.util.IdentityHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayValueCalculator {

    private static final Logger LOG = LoggerFactory.getLogger(DisplayValueCalculator.class);

    private InventoryService inventoryService;

    public DisplayValueCalculator(InventoryService inventoryService) {
        this.inventoryService = inventoryService;
    }

    public void calculateDisplayValue(Value value) {
        calculateDisplayValue(value, new IdentityHashMap<Value, Value>());
    }

    /**
     * Visited values are compared by identity, not equals: the same instance is handled once, but
     * two equal yet distinct instances are both handled.
     */
    public void calculateDisplayValue(Value value, IdentityHashMap<Value, Value> visited) {

        if (visited.containsKey(value)) {
            return;
        }
        visited.put(value, value);

        // Values of any other kind are left unchanged.
        if (value instanceof SDKObject) {
            SDKObject sdk = (SDKObject) value;
            String displayValue = getDisplayValue(sdk);
            sdk.setDisplayValue(displayValue);
        } else if (value instanceof Array) {
            List<Value> elements = ((Array) value).getElements();
            if (elements != null) {
                for (Value element : elements) {
                    calculateDisplayValue(element, visited);
                }
            }

        } else if (value instanceof PropertiesObject) {
            List<KeyValuePair> properties = ((PropertiesObject) value).getProperties();
            if (properties != null) {
                for (KeyValuePair pair : properties) {
                    calculateDisplayValue(pair.getValue(), visited);
                }
            }
        } else if (value instanceof CompositeObject) {
            List<CompositeObjectValue> values = ((CompositeObject) value).getValues();
            if (values != null) {
                for (CompositeObjectValue compositeValue : values) {
                    calculateDisplayValue(compositeValue.getValue(), visited);
                }
            }
        }
    }

    private String getDisplayValue(SDKObject sdk) {
        String id = sdk.getId();
        IQueryResultSingle result = null;
        try {
            UriQuery uriQuery = null;
            // Namespace and simple type are both taken from the type string, and the id is used as
            // given.
            if (null != id && null != sdk.getType()) {
                uriQuery = new UriQuery(DunesURIHelper.extractNamespace(sdk.getType()),
                        DunesURIHelper.extractSimpleType(sdk.getType()), id);
            } else {
                String hRef = sdk.getHRef();
                // From the href: one path segment names a module, whose display name is returned
                // without a query. Three segments are read as namespace, type and id. Any other
                // count builds no query.
                String[] pathSegments = InventoryServiceUtils.toPathSegments(hRef);
                if (pathSegments.length == 1) {
                    ModuleInfo module = InventoryServiceUtils.findModuleByName(pathSegments[0]);
                    return module.getModuleDisplayName();
                }
                if (pathSegments.length == 3) {
                    id = pathSegments[2];
                    uriQuery = new UriQuery(pathSegments[0], pathSegments[1], id);
                }
            }

            // With no query, result stays null and the name falls back to the id.
            if (uriQuery != null) {
                result = (IQueryResultSingle) inventoryService.find(uriQuery);
            }
        } catch (NoSuchAdaptorException e) {
            LOG.warn(e.getMessage(), e);
            return null;
        } catch (QueryException e) {
            LOG.warn(e.getMessage(), e);
            return null;
        } catch (URISyntaxException e) {
            LOG.warn(e.getMessage(), e);
            return null;
        }

        String name = null;
        if (result != null) {
            List<IQueryResultEntry> entries = result.getElement().getEntries();

            // displayName is tried before name. For each entry, its display value is preferred
            // over its raw value.
            name = getDisplayValueOfEntryWithKey("displayName", entries);

            // If the entry displayName is not set, we try to get the value of the "name" entry.
            if (name == null) {
                name = getDisplayValueOfEntryWithKey("name", entries);
            }
        }

        if (name == null) {
            // Last fallback: the id, possibly taken from the href, converted to title case.
            name = StringUtil.toTitleCase(id);
        }

        return name;
    }

    /**
     * The first entry whose key equals the given key wins. Returns null when no key matches.
     */
    private String getDisplayValueOfEntryWithKey(String key, List<IQueryResultEntry> entries) {
        for (IQueryResultEntry entry : entries) {
            if (entry.getKey().equals(key)) {
                return entry.getDisplayValue() != null ? entry.getDisplayValue() : entry.getValue();
            }
        }

        return null;
    }
}
