package com.vmware.o11n.service;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowContent;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Management service of the stored inventory objects (see WorkflowManagementServiceImpl).
 */
public interface IWorkflowManagementService {

    Workflow getWorkflowForId(String id) throws DunesServerException;

    Workflow insertWorkflow(Workflow wf) throws DunesServerException;

    /**
     * Takes the workflow alone. updateWorkflowWithContent also takes its content.
     */
    void updateWorkflowOnly(Workflow wf) throws DunesServerException;

    void deleteWorkflow(Workflow wf) throws DunesServerException;

    /**
     * Takes the workflow, its content and its version history together, where insertWorkflow takes
     * only the workflow.
     */
    Workflow insertNewWorkflow(Workflow wf, WorkflowContent content, VersionHistory vh) throws DunesServerException;

    Collection<Workflow> getWorkflows(WorkflowCategory category) throws DunesServerException;

    /**
     * Same inputs as insertNewWorkflow, plus a ContentSignature.
     */
    Workflow importWorkflow(Workflow wf, WorkflowContent content, VersionHistory vh, ContentSignature sig) throws DunesServerException;

    WorkflowContent getWorkflowContent(Workflow wf) throws DunesServerException;

    void updateWorkflowWithContent(Workflow wf, WorkflowContent wfContent) throws DunesServerException;

    WorkflowCategory insertWorkflowCategory(WorkflowCategory category) throws DunesServerException;

    void updateWorkflowCategory(WorkflowCategory category) throws DunesServerException;

    void deleteWorkflowCategory(WorkflowCategory category) throws DunesServerException;

    Collection<WorkflowCategory> getRootWorkflowCategorys() throws DunesServerException;

    WorkflowCategory getWorkflowCategory(Workflow wf) throws DunesServerException;

    WorkflowCategory getWorkflowCategoryForId(String workflowCategoryId) throws DunesServerException;

    WorkflowCategory getParentWorkflowCategory(WorkflowCategory category) throws DunesServerException;

    Collection<WorkflowCategory> getWorkflowCategorys(WorkflowCategory category) throws DunesServerException;

    long getChildsCountForWorkflowCategory(WorkflowCategory category) throws DunesServerException;

    /**
     * The target version is given as a String.
     */
    Workflow revertWorkflowToVersion(Workflow wf, String version) throws DunesServerException;

    /**
     * Takes the category to restore into as well as the workflow id, unlike
     * restoreScriptModuleFromVersionHistory.
     */
    Workflow restoreWorkflowFromVersionHistory(String workflowId, WorkflowCategory category) throws DunesServerException;
}
