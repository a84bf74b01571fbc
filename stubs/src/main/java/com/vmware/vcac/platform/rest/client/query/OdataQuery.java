// Stand-in for the automation platform's OData query ($filter terms joined by "and", $skip).
package com.vmware.vcac.platform.rest.client.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An OData query: filter terms (all must hold) and a number of results to skip.
 */
public class OdataQuery {

    private final List<FilterParam> filters = new ArrayList<FilterParam>();
    private int skip;

    public static OdataQuery query() {
        return new OdataQuery();
    }

    public OdataQuery setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public int getSkip() {
        return skip;
    }

    public OdataQuery addFilter(FilterParam filter) {
        filters.add(filter);
        return this;
    }

    public List<FilterParam> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!filters.isEmpty()) {
            sb.append("$filter=");
            for (int i = 0; i < filters.size(); i++) {
                if (i > 0) {
                    sb.append(" and ");
                }
                sb.append(filters.get(i));
            }
            sb.append('&');
        }
        sb.append("$skip=").append(skip);
        return sb.toString();
    }
}
