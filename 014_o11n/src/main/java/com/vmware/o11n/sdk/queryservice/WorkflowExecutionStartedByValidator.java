/*
 * Accepts a workflow token only if its running user name appears in the context list of allowed
 * starters. The match is exact and case-sensitive.
 */
package com.vmware.o11n.sdk.queryservice;

import ch.dunes.model.workflow.WorkflowToken;

import java.util.List;

public class WorkflowExecutionStartedByValidator extends BaseQueryResultItemValidator<WorkflowToken, List<String>> {

    public WorkflowExecutionStartedByValidator(List<String> context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validate(WorkflowToken queryResultItem) {
        // A null context rejects every token, and so does an empty list. Null entries in the list
        // are skipped.
        if (this.context != null) {
            String userName = queryResultItem.getRunningUserName();
            for (String startedBy : context) {
                if (startedBy != null && startedBy.equals(userName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
