package ch.dunes.model.workflow;

import java.util.Collection;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * Finds workflow categories by their slash-separated path.
 */
public final class WorkflowCategoryHelper {

    private WorkflowCategoryHelper() {
    }

    /**
     * The category at the given path ("Root/Sub/Leaf"), or null when a part is missing.
     */
    public static WorkflowCategory getWorkflowCategoryForPath(String path, IVSOFactoryClient factory)
            throws Exception {
        if (path == null) {
            return null;
        }
        Collection<WorkflowCategory> level = factory.getRootWorkflowCategorys();
        WorkflowCategory current = null;
        // Empty parts are skipped, so "/Root//Sub/" finds the same category as "Root/Sub". A path
        // with no non-empty part returns null.
        for (String part : path.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            current = null;
            for (WorkflowCategory category : level) {
                // Names are compared exactly, case included, and the first match at a level wins.
                if (part.equals(category.getName())) {
                    current = category;
                    break;
                }
            }
            if (current == null) {
                return null;
            }
            // Each level of the path costs one factory call.
            level = current.getWorkflowCategorys();
        }
        return current;
    }
}
