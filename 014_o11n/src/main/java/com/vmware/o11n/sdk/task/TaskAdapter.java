/*
 * Builds a REST-facing Task by copying fields from a server task in the constructor, renaming some
 * on the way: execution date becomes start date, recurrence end date becomes end date, restart
 * mode becomes start mode, and running user name becomes user.
 */
package com.vmware.o11n.sdk.task;

import ch.dunes.model.ar.AccessRightsHelper;

/**
 * Adaptation of Dunes task to match a task from the REST API
 */
public class TaskAdapter extends Task {
    public TaskAdapter(ch.dunes.model.task.Task adaptee) {
        setName(adaptee.getName());
        setUser(adaptee.getRunningUserName());
        setDescription(adaptee.getDescription());
        setStartDate(adaptee.getExecutionDate());
        setEndDate(adaptee.getRecurrenceEndDate());
        setRecurrencePattern(adaptee.getRecurrencePattern());
        // Workflow id and name are copied only when a workflow is attached; otherwise those two
        // setters are not called.
        if (adaptee.getWorkflow() != null) {
            setWorkflowId(adaptee.getWorkflow().getId());
            setWorkflowName(adaptee.getWorkflow().getName());
        }
        setState(adaptee.getState());
        setId(adaptee.getId());
        setRecurrenceCycle(adaptee.getRecurrenceCycle());
        setStartMode(adaptee.getRestartMode());

        setCanEdit(AccessRightsHelper.canEdit(adaptee));
        setCanExecute(AccessRightsHelper.canExecute(adaptee));
    }
}
