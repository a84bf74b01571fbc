package ch.dunes.scripting.server.script;

import ch.dunes.model.tagging.TagQuery;
import ch.dunes.scripting.jsmodel.Definitions;

/**
 * Builds tag queries from script values.
 */
final class TaggingHelper {

    /**
     * Never instantiated; all members are static.
     */
    private TaggingHelper() {
    }

    /**
     * A query from a script array of conditions; each condition is an array [tag, value, global]
     * or just a tag name (any value, not global).
     */
    static TagQuery buildTagQueryFromNativeObject(Object[] conditions) {
        TagQuery query = new TagQuery();
        for (Object condition : conditions) {
            Object element = Definitions.toJavaObject(condition);
            if (element instanceof Object[]) {
                Object[] parts = (Object[]) element;
                // An empty array or a null tag name is refused rather than matching any tag.
                if (parts.length == 0 || parts[0] == null) {
                    throw new IllegalArgumentException("A tag condition needs a tag name");
                }
                String value = parts.length > 1 && parts[1] != null ? parts[1].toString() : null;
                // Only a third part whose text is "true", in any case, makes the condition global;
                // a missing third part or any other text gives false.
                boolean global = parts.length > 2 && Boolean.parseBoolean(String.valueOf(parts[2]));
                query.has(parts[0].toString(), value, global);
            } else if (element != null) {
                query.has(element.toString(), null, false);
            } else {
                throw new IllegalArgumentException("Empty tag condition");
            }
        }
        return query;
    }
}
