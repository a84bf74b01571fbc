package ch.dunes.model.dunes;

import java.util.Collection;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * Finds policy template categories by their slash-separated path.
 */
public final class PolicyTemplateCategoryHelper {

    private PolicyTemplateCategoryHelper() {
    }

    /**
     * The category at the given path ("Root/Sub/Leaf"), or null when a part is missing.
     */
    public static PolicyTemplateCategory getPolicyTemplateCategoryForPath(String path, IVSOFactoryClient factory)
            throws Exception {
        // A null path gives null. Empty segments from leading, trailing or doubled slashes are
        // skipped, so "/Root//Sub/" finds the same category as "Root/Sub". A path made only of
        // slashes gives null.
        if (path == null) {
            return null;
        }
        Collection<PolicyTemplateCategory> level = factory.getRootPolicyTemplateCategorys();
        PolicyTemplateCategory current = null;
        for (String part : path.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            current = null;
            for (PolicyTemplateCategory category : level) {
                // Names are compared exactly and case-sensitively. The first category with a
                // matching name is taken.
                if (part.equals(category.getName())) {
                    current = category;
                    break;
                }
            }
            if (current == null) {
                return null;
            }
            level = current.getPolicyTemplateCategorys();
        }
        return current;
    }
}
