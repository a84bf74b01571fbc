/*
 * Turns tag conditions into query objects for tag search. readTagConditions parses raw request
 * strings of the form [:]name[=value] into ITagCondition objects, one per string, with
 * parseTagCondition doing the splitting, decoding and global-prefix handling.
 * buildSearchByTagQuery converts an ITagQuery holding such conditions into a server-side TagQuery.
 * The class keeps no state, so its static methods can be called in any order.
 */
package com.vmware.o11n.sdk.tags;

import ch.dunes.model.tagging.HasTagCondition;
import ch.dunes.model.tagging.TagQuery;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.queryservice.ITagCondition;
import com.vmware.o11n.sdk.queryservice.ITagQuery;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.TagCondition;
import com.vmware.o11n.sdk.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagUtils {

    public static final String GLOBAL_TAG_PREFIX = ":";

    private static final String CONDITION_DELIMITERS = "=";

    public static TagQuery buildSearchByTagQuery(final ITagQuery sdkQuery) {

        final TagQuery taggedWithQuery = new TagQuery();

        final List<ITagCondition> sdkConditions = sdkQuery.getTagConditions();
        for (final ITagCondition sdkCondition : sdkConditions) {
            final HasTagCondition cond = new HasTagCondition(sdkCondition
                    .getTag(), sdkCondition.getValue(), sdkCondition.isGlobal());
            taggedWithQuery.has(cond);
        }

        // The type filter is set after the conditions, using the fully qualified name TypeMapper
        // derives from the query's namespace and simple type.
        taggedWithQuery.ofType(TypeMapper.getDunesFQTypeName(sdkQuery.getNamespace(), sdkQuery.getSimpleType()));

        return taggedWithQuery;
    }

    /**
     * Parses a list of URL-encoded tag conditions and copies them to a list of
     * {@link ITagCondition} objects. The conditions represent
     * <code>[:]tagName[=tagValue]</code> strings, where a leading
     * <code>:</code> marks a global tag. Note that the prefix and the value
     * could be omitted.
     *
     * @param conditions
     *            often a request parameter provided by the user.
     * @throws QueryException
     *             when conditions are malformed
     */
    public static List<ITagCondition> readTagConditions(
            final List<String> conditions) throws QueryException {
        List<ITagCondition> conditionList = new ArrayList<ITagCondition>();
        if (conditions == null) {
            // A null input yields an empty list from Collections.emptyList(), which callers cannot
            // add to; any non-null input, even an empty one, yields a new modifiable ArrayList.
            conditionList = Collections.emptyList();
        } else {
            for (final String condition : conditions) {
                final ITagCondition tagCondition = parseTagCondition(condition);
                if (tagCondition != null) {
                    conditionList.add(tagCondition);
                }
            }
        }

        return conditionList;
    }

    private static ITagCondition parseTagCondition(final String condition)
            throws QueryException {

        String tagName = condition;
        String tagValue = null;

        // Splitting with limit 2 cuts at the first literal = only, before decoding, so "env=a=b"
        // gives name "env" and value "a=b", while "env" alone gives one element and leaves the
        // value null.
        final String[] splitted = condition.split(CONDITION_DELIMITERS, 2);
        try {
            // Any exception from decoding the name becomes a QueryException that names the raw
            // fragment.
            tagName = URLUtils.decode(splitted[0]);
        } catch (Exception e) {
            throw new QueryException("Malformed condition parameter: " + splitted[0]);
        }
        if (splitted.length == 2) {
            try {
                tagValue = URLUtils.decode(splitted[1]);
            } catch (UnsupportedEncodingException e) {
                throw new QueryException("Malformed condition parameter: " + splitted[1]);
            }
        }

        boolean isGlobal = false;
        // The prefix test runs on the decoded name, so ":owner=x" yields name "owner", value "x",
        // global true; only one colon is stripped, so "::a" becomes the global tag ":a".
        if (tagName.startsWith(GLOBAL_TAG_PREFIX)) {
            isGlobal = true;
            tagName = tagName.substring(1);
        }


        final ITagCondition tagCondition = new TagCondition(tagName, tagValue, isGlobal);

        return tagCondition;
    }
}
