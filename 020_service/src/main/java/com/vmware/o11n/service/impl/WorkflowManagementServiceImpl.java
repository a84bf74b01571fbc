/*
 * Persists workflows, their XML content and workflow categories through three repositories,
 * converting between repository entities and model objects with fromModel and toModel. Create
 * paths save the workflow entity first so its generated id can link the content row, then record
 * version history, sign the content, write a log entry and send JMS notices for the object and its
 * parent category. Many public methods catch every exception, log a warning and return null, an
 * empty collection or nothing instead of throwing. Deleting a category removes its workflows and
 * then its subcategories recursively, and revert and restore rebuild a workflow from XML stored in
 * version history.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.ContentSignatureException;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowContent;
import ch.dunes.model.workflow.XmlWorkflowContentReader;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IWorkflowManagementService;
import com.vmware.o11n.service.domain.VmoWorkflow;
import com.vmware.o11n.service.domain.VmoWorkflowcategory;
import com.vmware.o11n.service.domain.VmoWorkflowcontent;
import com.vmware.o11n.service.repository.Specs;
import com.vmware.o11n.service.repository.WorkflowCategoryRepository;
import com.vmware.o11n.service.repository.WorkflowContentRepository;
import com.vmware.o11n.service.repository.WorkflowRepository;
import com.vmware.o11n.service.support.DunesObjectConvertor;
import com.vmware.o11n.service.workflow.runtime.IDebugger;
import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class WorkflowManagementServiceImpl extends AbstractManagementService implements IWorkflowManagementService {

  /**
   * The repository and service fields are injected; the setters below let callers replace all but
   * the category repository, which has no setter in this class.
   */
  @Autowired
  private WorkflowRepository workflowRepository;

  @Autowired
  private WorkflowContentRepository contentRepository;

  @Autowired
  private WorkflowCategoryRepository categoryRepository;

  /**
   * Used only when a workflow row is deleted, to drop that workflow's runtime tokens first.
   */
  @Autowired
  private IWorkflowRuntimeService workflowRuntimeService;

  /**
   * Used only by deleteWorkflow, which clears breakpoints before the workflow rows go.
   */
  @Autowired
  private IDebugger debuggerHelper;

  /**
   * Set the debuggerHelper
   * 
   * @param debuggerHelper
   */
  public void setDebuggerHelper(IDebugger debuggerHelper) {
    this.debuggerHelper = debuggerHelper;
  }

  /**
   * Set the workflow repository
   *
   * @param repository
   */
  public void setWorkflowRepository(WorkflowRepository repository) {
    this.workflowRepository = repository;
  }

  /**
   * Set the workflow content repository
   *
   * @param repository
   */
  public void setWorkflowContentRepository(WorkflowContentRepository repository) {
    this.contentRepository = repository;
  }

  /**
   * Set the workflowRuntimeService
   * @param workflowRuntimeService
   */
  public void setWorkflowRuntimeService(IWorkflowRuntimeService workflowRuntimeService) {
    this.workflowRuntimeService = workflowRuntimeService;
  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true)
  public Workflow getWorkflowForId(String id) throws DunesServerException {
    // Returns null for an unknown id; repository exceptions are not caught here and reach the
    // caller.
    VmoWorkflow wf;
    Workflow retWorkflow = null;
    wf = findWorkflowById(id);
    if (null != wf) {
      retWorkflow = wf.toModel();
    }
    return retWorkflow;
  }

  /** {@inheritDoc} */
  @Override
  public Workflow insertWorkflow(Workflow wf) throws DunesServerException {

    Workflow retWorkflow = null;
    if (wf != null) {
      try {
        // The entity's id is read only after save, because the saved instance returned by the
        // repository is the one that carries it.
        VmoWorkflow workflow = VmoWorkflow.newInstance();
        workflow.fromModel(wf);
        workflow = workflowRepository.save(workflow);
        // Creates an empty content row tied to the new workflow, so getWorkflowContent later finds
        // a row for it.
        VmoWorkflowcontent workflowContent = new VmoWorkflowcontent();
        workflowContent.setWorkflowId(workflow.getId());
        workflowContent = contentRepository.save(workflowContent);

        // insert new version history for the created workflow
        insertVersionHistory(workflow.getId());

        // Built after the version history is inserted and before signing, so the log and JMS calls
        // below see the saved name and id.
        retWorkflow = workflow.toModel();

        // sign the new created content
        signContent(workflowContent.toModel(), true);

        writeInLog(retWorkflow, "Workflow created", "Workflow '" + retWorkflow.getName() + "' created.");
        jmsHelper.notifyDunesObjectInserted(retWorkflow, false);
        // The parent category is taken from the caller's model; getWorkflowCategoryForId returns
        // null when that id is null.
        jmsHelper.notifyDunesParentObjectUpdated(getWorkflowCategoryForId(wf.getWorkflowCategoryId()), false);
      } catch (Exception ex) {
        // Any failure yields null; rows saved before the failure are not removed by this method.
        retWorkflow = null;
        log.warn("Unable to insert a Workflow", ex);
      }
    }
    return retWorkflow;
  }

  /** {@inheritDoc} */
  @Override
  public void updateWorkflowOnly(Workflow wf) throws DunesServerException {
    if (wf != null) {
      try {
        VmoWorkflow entity = findWorkflowById(wf.getId());
        if (entity != null) {
          // Read before fromModel overwrites the entity, so a category change can be detected
          // after the save.
          WorkflowCategory originalCategory = getWorkflowCategoryForId(entity.getWorkflowCategoryId());
          entity.fromModel(wf);
          VmoWorkflow workflow = workflowRepository.save(entity);

          Workflow newWf = workflow.toModel();
          jmsHelper.notifyDunesObjectUpdated(newWf, false);
          writeInLog(newWf, "Workflow saved", "Workflow '" + newWf.getName() + "' saved.");

          // if the category is changed, notify its parent category
          if (!originalCategory.getId().equals(newWf.getWorkflowCategoryId())) {
            jmsHelper.notifyDunesParentObjectUpdated(originalCategory, false);
            jmsHelper.notifyDunesParentObjectUpdated(getWorkflowCategoryForId(newWf.getWorkflowCategoryId()), false);
          }
        }
      } catch (Exception ex) {
        log.warn("Unable to update a Workflow", ex);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void deleteWorkflow(Workflow wf) throws DunesServerException {
    if (wf != null) {
      try {
        // Breakpoints are cleared first; if that throws, the row deletion in the same try block is
        // skipped and only a warning is logged.
        debuggerHelper.removeBreakpointsForWorkflow(wf.getId());
        delete(wf.getId(), false);
      } catch (Exception ex) {
        log.warn("Unable to delete Workflow ('" + wf.getId() + "')", ex);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public Workflow insertNewWorkflow(Workflow wf, WorkflowContent content, VersionHistory vh) throws DunesServerException {
    Workflow retWorkflow = null;
    if (wf != null) {
      try {
        // save in the database
        VmoWorkflow workflow = VmoWorkflow.newInstance();
        // Unlike insertWorkflow, the content comes from the caller instead of being left empty.
        workflow.fromModel(wf);
        workflow = workflowRepository.save(workflow);
        VmoWorkflowcontent workflowContent = new VmoWorkflowcontent();
        workflowContent.fromModel(content);
        // Set after fromModel so the content always points at the id the workflow received on
        // save, whatever id the caller's content held.
        workflowContent.setWorkflowId(workflow.getId());
        workflowContent = contentRepository.save(workflowContent);

        // insert the new version history from client
        insertNewVersionHistory(workflow.getId(), vh);
        retWorkflow = workflow.toModel();

        // sign the new created content
        signContent(workflowContent.toModel(), true);

        writeInLog(retWorkflow, "Workflow created", "Workflow '" + retWorkflow.getName() + "' created.");
        jmsHelper.notifyDunesObjectInserted(retWorkflow, false);
        jmsHelper.notifyDunesParentObjectUpdated(getWorkflowCategoryForId(wf.getWorkflowCategoryId()), false);
      } catch (Exception ex) {
        retWorkflow = null;
        log.warn("Unable to insert new Workflow", ex);
      }
    }
    return retWorkflow;
  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true)
  public Collection<Workflow> getWorkflows(WorkflowCategory category) throws DunesServerException {
    // A null category gives an empty list rather than null.
    if (null == category) {
      return new ArrayList<Workflow>();
    }

    return findWorkflowsInCategoryWithId(category.getId());
  }

  /** {@inheritDoc} */
  @Override
  public Workflow importWorkflow(Workflow wf, WorkflowContent content, VersionHistory vh, ContentSignature sig) throws DunesServerException {
    Workflow retWorkflow = null;
      // Decides whether log and JMS treat the import as a create or an update.
      boolean isInserted = false;
    if (wf != null && content != null) {
      try {
        VmoWorkflow entity = VmoWorkflow.newInstance();
          // No id: a fresh entity that gets a generated id. Id found: the stored entity is updated
          // in place. Id not found: a fresh entity that keeps the imported id. Only the middle
          // case counts as an update.
          if (wf.getId() == null) {
              isInserted = true;
          } else {
              VmoWorkflow old = findWorkflowById(wf.getId());
              if (old != null) {
                  isInserted = false;
                  entity = old;
              } else {
                  entity.setId(wf.getId());
                  isInserted = true;
              }
          }
        entity.fromModel(wf);
        entity = workflowRepository.save(entity);
        retWorkflow = entity.toModel();
        // The caller's content object is changed here so it names the saved workflow.
        content.setWorkflowId(retWorkflow.getId());
        // Reuses the existing content row, so a re-import overwrites it instead of adding a second
        // row for the same workflow.
        VmoWorkflowcontent contentEntity = contentRepository.findByWorkflowId(retWorkflow.getId());
        if (contentEntity == null) {
            contentEntity = new VmoWorkflowcontent();
        }
        contentEntity.fromModel(content);
        contentEntity = contentRepository.save(contentEntity);
        // import the version history from client
        vh.setDunesObjectId(retWorkflow.getId());
        // in case the history has no signature, set the signature as the latest one
        if (vh.getLastContentSignature() == null && sig != null && sig.signature != null && sig.signature.length > 0) {
          // Only a signature with at least one byte is copied into the history; null or empty
          // signatures leave the history as given.
          vh.setLastContentSignature(sig.getSignature());
        }

        // The history and the signature are both keyed after the saves above, because they need
        // the final workflow id and content row id.
        importVersionHistory(retWorkflow.getId(), vh);

        // import the content signature
        createOrUpdateContentSignature(sig, contentEntity.getId());

          // Only a newly created workflow notifies its category; an update sends just the
          // object-updated notice.
          if (isInserted) {
              writeInLog(retWorkflow, "Workflow created (via import)", "Workflow '" + retWorkflow.getName() + "' created (via import).");
              jmsHelper.notifyDunesObjectInserted(retWorkflow, false);
              jmsHelper.notifyDunesParentObjectUpdated(getWorkflowCategoryForId(retWorkflow.getWorkflowCategoryId()), false);
          } else {
              writeInLog(retWorkflow, "Workflow saved (via import)", "Workflow '" + retWorkflow.getName() + "' saved (via import).");
              jmsHelper.notifyDunesObjectUpdated(retWorkflow, false);
          }
      } catch (Exception ex) {
        String workflowName = "Unknown Workflow";
        // Building the name in its own try keeps a failure there from masking the original
        // exception in the log.
        try { workflowName = wf.getName() + " (" + wf.getId() + ")"; } catch (Exception ignored) {}
        log.warn("Unable to import a Workflow: " + workflowName, ex);
        retWorkflow = null;
      }
    }
    return retWorkflow;
  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true)
  public WorkflowContent getWorkflowContent(Workflow wf) throws DunesServerException {
    WorkflowContent retWorkflowContent = null;
    if (wf != null) {
      try {
        VmoWorkflowcontent workflowContent = null;
        // A failing lookup is logged and leaves the result null; the outer catch covers failures
        // in toModel.
        try {
          workflowContent = findWorkflowContentByWorkflowId(wf.getId());
        } catch (Exception ex) {
          log.warn("Can't find workflow content for workflowId '" + wf.getId() + "'", ex);
        }
        if (null != workflowContent) {
          retWorkflowContent = workflowContent.toModel();
        }

      } catch (Exception ex) {
        retWorkflowContent = null;
        log.warn("Unable to get workflow content for workflowId '" + wf.getId() + "'", ex);
      }
    }
    return retWorkflowContent;
  }

  /** {@inheritDoc} */
  @Override
  public void updateWorkflowWithContent(Workflow wf, WorkflowContent wfContent) throws DunesServerException {

    if (wfContent != null) {
      try {
        // The workflow row is updated only if it exists; the content row is then looked up by the
        // content's own id, not by the workflow id.
        VmoWorkflow entity = findWorkflowById(wf.getId());
        if (entity != null) {
          entity.fromModel(wf);
          workflowRepository.save(entity);
        }
        VmoWorkflowcontent contentEntity = contentRepository.findOne(wfContent.getId());
        if (contentEntity != null) {
          contentEntity.fromModel(wfContent);
          contentRepository.save(contentEntity);
          // The content is re-signed after each save, so the stored signature matches the new XML.
          signContent(contentEntity.toModel(), true);
        }

        // Log and notice are sent even when neither row was found.
        writeInLog(wf, "Workflow saved", "Workflow '" + wf.getName() + "' saved.");
        jmsHelper.notifyDunesObjectUpdated(wf, false);
      } catch (Exception ex) {
        log.warn("Unable to update workflow content for id '" + wfContent.getId() + "'", ex);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public WorkflowCategory insertWorkflowCategory(WorkflowCategory category) throws DunesServerException {
    WorkflowCategory retWorkflowCat = null;
    if (category != null) {
      try {
        VmoWorkflowcategory entity = new VmoWorkflowcategory();
        entity.fromModel(category);
        // The value returned by save is not used; the model is built from the entity instance that
        // was passed in.
        categoryRepository.save(entity);

        retWorkflowCat = entity.toModel();
        jmsHelper.notifyDunesObjectInserted(retWorkflowCat, false);
        // A category without a parent is announced as a new root entry; otherwise its parent gets
        // a parent-updated notice.
        if (retWorkflowCat.getParentWorkflowCategoryId() == null) {
          jmsHelper.notifyDunesObjectInsertedInRoot(retWorkflowCat, false);
        } else {
          jmsHelper.notifyDunesParentObjectUpdated(getWorkflowCategoryForId(retWorkflowCat.getParentWorkflowCategoryId()), false);
        }

      } catch (Exception ex) {
        retWorkflowCat = null;
        log.warn("Unable to insert a WorkflowCategory", ex);
      }
    }
    return retWorkflowCat;
  }

  /** {@inheritDoc} */
  @Override
  public void updateWorkflowCategory(WorkflowCategory category) throws DunesServerException {
    if (category != null) {
      try {
        VmoWorkflowcategory entity = findWorkflowCategoryForId(category.getId());
        if (entity != null) {
          // Read before fromModel overwrites it, so the move can be classified below.
          String originalParentId = entity.getParentCategoryId();
          entity.fromModel(category);
          categoryRepository.save(entity);
          jmsHelper.notifyDunesObjectUpdated(entity.toModel(), false);
          String parentWorkflowCategoryId = category.getParentWorkflowCategoryId();
          // Cases: a new, different parent notifies the old parent, or announces removal from root
          // if there was none, and then notifies the new parent. Moving to root notifies the old
          // parent and announces a new root entry. An unchanged parent sends only the
          // object-updated notice. Example: old parent null, new parent B gives removedInRoot,
          // then B updated.
          if (parentWorkflowCategoryId != null) {
            if (!parentWorkflowCategoryId.equals(originalParentId)) {
              if (originalParentId != null) {
                jmsHelper.notifyDunesParentObjectUpdated(getWorkflowCategoryForId(originalParentId), false);
              } else {
                jmsHelper.notifyDunesObjectRemovedInRoot(category, false);
              }
              jmsHelper.notifyDunesParentObjectUpdated(getWorkflowCategoryForId(parentWorkflowCategoryId), false);
            }
          } else {
            if (originalParentId != null) {
              jmsHelper.notifyDunesParentObjectUpdated(getWorkflowCategoryForId(originalParentId), false);
              jmsHelper.notifyDunesObjectInsertedInRoot(category, false);
            }
          }
        }
      } catch (Exception ex) {
        log.warn("Unable to update a WorkflowCategory", ex);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void deleteWorkflowCategory(WorkflowCategory category) throws DunesServerException {
    if (category != null) {
      try {
        VmoWorkflowcategory entity = findWorkflowCategoryForId(category.getId());
        // The recursive delete runs only when the row exists, but the notices below are still sent
        // from the caller's model.
        if (entity != null) {
          delete(entity);
        }
        jmsHelper.notifyDunesObjectDeleted(category, false);
        // The caller's parent id chooses between a root-removal notice and a parent-updated
        // notice.
        if (category.getParentWorkflowCategoryId() == null) {
          jmsHelper.notifyDunesObjectRemovedInRoot(category, false);
        } else {
          jmsHelper.notifyDunesParentObjectUpdated(
              getWorkflowCategoryForId(category.getParentWorkflowCategoryId()), false);
        }
      } catch (Exception ex) {
        log.warn("Unable to delete WorkflowCategory ('" + category.getId() + "')", ex);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true)
  public Collection<WorkflowCategory> getRootWorkflowCategorys() throws DunesServerException {

    Collection<WorkflowCategory> retCol = null;
    try {
      // Results are sorted by the name property; a failure gives an empty list rather than null.
      Specification<VmoWorkflowcategory> rootCategoriesSpec = Specs.rootCategoriesSpec();
      List<VmoWorkflowcategory> entitiesCol = categoryRepository.findAll(rootCategoriesSpec, new Sort("name"));
      retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
    } catch (Exception ex) {
      retCol = new ArrayList<WorkflowCategory>();
      log.warn("Unable to find all workflow categories", ex);
    }

    return retCol;

  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true)
  public WorkflowCategory getWorkflowCategory(Workflow wf) throws DunesServerException {
    WorkflowCategory retWorkflowCat = null;
    if (wf != null) {
      String workflowCategoryId = wf.getWorkflowCategoryId();
      // A workflow without a category id yields null without a query.
      if (workflowCategoryId != null) {
        retWorkflowCat = getWorkflowCategoryForId(workflowCategoryId);
      }
    }
    return retWorkflowCat;
  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true)
  public WorkflowCategory getWorkflowCategoryForId(String workflowCategoryId) throws DunesServerException {
    // Returns early for a null id, so the notification calls that pass possibly-null category ids
    // get null rather than an exception.
    if (null == workflowCategoryId) {
      return null;
    }

    WorkflowCategory retWorkflowCat = null;
    try {
      VmoWorkflowcategory entity = findWorkflowCategoryForId(workflowCategoryId);
      if (entity != null) {
        retWorkflowCat = entity.toModel();
      }
    } catch (Exception ex) {
      retWorkflowCat = null;
      log.warn("Unable to get WorkflowCategory ('" + workflowCategoryId + "')", ex);
    }
    return retWorkflowCat;
  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true)
  public WorkflowCategory getParentWorkflowCategory(WorkflowCategory category) throws DunesServerException {
    WorkflowCategory retWorkflowCat = null;
    // Null when there is no category, no parent id, no matching row or a failed lookup.
    if (category != null && category.getParentWorkflowCategoryId() != null) {
      try {
        VmoWorkflowcategory entity = findWorkflowCategoryForId(category.getParentWorkflowCategoryId());
        if (entity != null) {
          retWorkflowCat = entity.toModel();
        }
      } catch (Exception ex) {
        retWorkflowCat = null;
        log.warn("Unable to get parent WorkflowCategory object for a category", ex);
      }
    }
    return retWorkflowCat;
  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true)
  public Collection<WorkflowCategory> getWorkflowCategorys(WorkflowCategory category) throws DunesServerException {
    // Unlike getWorkflows, this returns null, not an empty collection, for a null category or a
    // failed lookup.
    Collection<WorkflowCategory> retCategories = null;
    if (category != null) {
      try {
        Collection<VmoWorkflowcategory> entitiesCol = findWorkflowCategoriesInCategoryWithId(category.getId());
        retCategories = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
      } catch (Exception ex) {
        retCategories = null;
        log.warn("Unable to get WorkflowCategory objects for a parent category", ex);
      }
    }
    return retCategories;
  }

  @Override
  @Transactional(readOnly = true)
  public long getChildsCountForWorkflowCategory(WorkflowCategory category) throws DunesServerException {
    long result = 0;
    if (category != null && category.getId() != null) {
      try {
        // Counts subcategories and workflows that sit directly under this category. Example: 3
        // subcategories and 5 workflows give 8. If only the workflow count fails, 3 is returned;
        // if the subcategory count fails, 0 is returned.
        Specification<VmoWorkflowcategory> categoriesSpec = Specs.parentCategoriesSpec(category.getId());
        result = categoryRepository.count(categoriesSpec);
        try {
          // count workflows
          result += workflowRepository.count(Specs.workflowCategorySpec(category.getId()));
        } catch (Exception ex) {
          log.warn("Unable to get childs count for a workflow", ex);
        }
      } catch (Exception ex) {
        result = 0;
        log.warn("Unable to get childs counts for a workflow category", ex);
      }
    }
    return result;
  }

  private VmoWorkflow findWorkflowById(String anId) {
    return workflowRepository.findOne(anId);
  }

  private VmoWorkflowcontent findWorkflowContentByWorkflowId(String workflowId) {
    return contentRepository.findByWorkflowId(workflowId);
  }

  private VmoWorkflowcategory findWorkflowCategoryForId(String anId) {
    return categoryRepository.findOne(anId);
  }

  private List<Workflow> findWorkflowsInCategoryWithId(String categoryId) {
    return DunesObjectConvertor.convertEntityToModelObjects(findWorkflowEntitiesInCategoryWithId(categoryId));
  }

  /**
   * Returns an empty list for a null id or a failed query, otherwise the category's workflows
   * ordered by name.
   */
  private List<VmoWorkflow> findWorkflowEntitiesInCategoryWithId(String categoryId) {
    List<VmoWorkflow> retCol = new ArrayList<VmoWorkflow>();

    if (categoryId != null) {
      try {
        retCol = workflowRepository.findByWorkflowCategoryIdOrderByNameAsc(categoryId);
      } catch (Exception ex) {
        log.warn("Unable to get workflows for a category", ex);
      }
    }

    return retCol;
  }

  /**
   * Same contract as the workflow lookup above: an empty collection on a null id or a failure,
   * otherwise children ordered by name.
   */
  private Collection<VmoWorkflowcategory> findWorkflowCategoriesInCategoryWithId(String categoryId) {
    Collection<VmoWorkflowcategory> col = new ArrayList<VmoWorkflowcategory>();
    if (categoryId != null) {
      try {
        col = categoryRepository.findByParentCategoryIdOrderByNameAsc(categoryId);
      } catch (Exception ex) {
        log.warn("Unable to get WorkflowCategories for a category:[" + categoryId + "]", ex);
      }
    }
    return col;
  }

  private void delete(String workflowId, boolean notifyLocalClient) throws DunesServerException {
    // An unknown id is a silent no-op.
    VmoWorkflow entity = findWorkflowById(workflowId);
    if (null != entity) {
      deleteWithContent(entity, notifyLocalClient);
    }
  }

  private void deleteWithContent(VmoWorkflow entity, boolean notifyLocalClient) throws DunesServerException {
    // The model is taken before the entity is deleted, so its id and category id are still
    // available for the steps and notices that follow.
    Workflow wf = entity.toModel();
    // Order: access rights, runtime tokens, the workflow row, then content, version history and
    // signature.
    deleteAccessRights(wf.getId());
    workflowRuntimeService.deleteTokensForWorkflow(wf.getId());
    workflowRepository.delete(entity);
    deleteContent(wf.getId());
    jmsHelper.notifyDunesObjectDeleted(wf, notifyLocalClient);
    // This overload takes the category id string rather than a category model.
    jmsHelper.notifyDunesParentObjectUpdated(wf.getWorkflowCategoryId(), notifyLocalClient);
  }

  private void deleteContent(String workflowId) throws DunesServerException {
    VmoWorkflowcontent content = findWorkflowContentByWorkflowId(workflowId);
    if (null != content) {
      // The current XML and the type name "Workflow" are handed to the version history deletion
      // before the content row goes.
      deleteVersionHistoryForDunesObject(workflowId, "Workflow", content.getXmlContent());
      // The signature is keyed by the content row id, so it is removed before that row.
      deleteContentSignature(content.getId());
      contentRepository.delete(content);
    }
  }

  /** delete and notify with delete actions recursively */
  private void delete(VmoWorkflowcategory entity) throws DunesServerException {
    // Depth-first: the category's workflows are deleted first, then each subcategory recursively,
    // then this category's row. Recursion depth equals the nesting depth of the tree.
    WorkflowCategory category = entity.toModel();
    deleteAccessRights(category.getId());

    // delete the workflows in this category
    Collection<VmoWorkflow> wfs = findWorkflowEntitiesInCategoryWithId(category.getId());
    if (wfs != null && !wfs.isEmpty()) {
      for (VmoWorkflow wf : wfs) {
        // Workflows removed as part of a category delete pass true for notifyLocalClient, unlike a
        // single deleteWorkflow call.
        deleteWithContent(wf, true);
      }
    }

    // delete the sub-categories
    Collection<VmoWorkflowcategory> cats = findWorkflowCategoriesInCategoryWithId(category.getId());
    if (cats != null && !cats.isEmpty()) {
      for (VmoWorkflowcategory cat : cats) {
        delete(cat);
      }
    }

    categoryRepository.delete(entity);
    jmsHelper.notifyDunesObjectDeleted(category, false);
    if (category.getParentWorkflowCategoryId() != null) {
      // The parent notice passes true for notifyLocalClient, while the object-deleted notice above
      // passes false.
      jmsHelper.notifyDunesParentObjectUpdated(category.getParentWorkflowCategoryId(), true);
    }
  }

  /** {@inheritDoc} */
  @Override
  public Workflow revertWorkflowToVersion(Workflow wf, String version)
          throws DunesServerException {
    // Reads the current content, overwrites the workflow and content in place with the XML of the
    // requested version, then saves both through updateWorkflowWithContent, which also re-signs
    // the content.
    WorkflowContent wfContent = getWorkflowContent(wf);
    // load the old workflow from the version history
    loadWorkflowFromVersion(wf, wfContent, version);
    // A missing version throws from loadWorkflowFromVersion before anything is saved; errors
    // during the save are only logged, and wf is returned either way.
    try {
      updateWorkflowWithContent(wf, wfContent);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
    return wf;
  }

  protected void loadWorkflowFromVersion(Workflow wf, WorkflowContent wfContent, String version)
          throws DunesServerException {
    // A null result means no stored content for this workflow and version, which is reported as an
    // exception instead of a partial load.
    String content = getVersionHistoryContent(wf.getId(), version);
    if (content == null) {
      // In MessageFormat the doubled quotes yield literal quotes. Example: id abc and version
      // 1.2.0 give "No content is found for abc with version '1.2.0'".
      throw new DunesServerException(MessageFormat.format("No content is found for {0} with version ''{1}''", wf.getId(), version));
    }
    XmlWorkflowContentReader reader = new XmlWorkflowContentReader();
    // The reader fills the workflow's fields from the XML, and the content gets the same XML, so
    // model and stored content agree.
    reader.loadWorkflowFromFileContent(wf, content);
    wfContent.setXmlContent(content);
  }

  /** {@inheritDoc} */
  @Override
  public Workflow restoreWorkflowFromVersionHistory(String workflowId, WorkflowCategory category)
          throws DunesServerException {
    // create the workflow with the latest available version
    Workflow wf = new Workflow(workflowId);
    // A null content id means the content row is created fresh when restoreWorkflow saves it.
    WorkflowContent wfContent = new WorkflowContent(null);
    wfContent.setWorkflowId(workflowId);
    // The version string is passed unchanged to getVersionHistoryContent; with no content for it,
    // the restore stops here with an exception.
    loadWorkflowFromVersion(wf, wfContent, "-1.0.0");
    wf.setWorkflowCategory(category);
    wf.setWorkflowContent(wfContent);

    // Throws if the workflow still exists, so a live workflow is never overwritten by a restore.
    restoreWorkflow(wf, wfContent);
    // Version history is undeleted only after the rows were recreated.
    undeleteVersionHistoryForDunesObject(wf.getId());

    // sign the new restored content
    try {
      // Signing needs the content id that restoreWorkflow copied back; a signing failure is
      // rethrown as DunesServerException.
      signContent(wfContent, true);
    } catch (ContentSignatureException e) {
      throw new DunesServerException("Cannot sign the content of the restored workflow", e);
    }

    try {
      // A failed notice is only logged, so the restored workflow is still returned.
      jmsHelper.notifyDunesObjectInserted(wf, false);
      jmsHelper.notifyDunesParentObjectUpdated(category, false);
    } catch (Exception e) {
      log.warn("JMS notification for restored workflow failed", e);
    }

    return wf;
  }

  /**
   * Recreates a workflow in the database
   * @param wf
   * @param content
   */
  private void restoreWorkflow(Workflow wf, WorkflowContent content) throws DunesServerException {
    // A restore is refused when a workflow with this id is still present.
    VmoWorkflow workflowBean = workflowRepository.findOne(wf.getId());
    if (workflowBean != null) {
      throw new DunesServerException("Workflow already exists in the database and cannot be restored");
    }
    workflowBean = new VmoWorkflow();
    // The id is set before fromModel so the recreated row keeps the workflow's original id instead
    // of getting a generated one.
    workflowBean.setId(wf.getId());
    workflowBean.fromModel(wf);
    workflowRepository.save(workflowBean);

    VmoWorkflowcontent contentBean = new VmoWorkflowcontent();
    contentBean.fromModel(content);
    // The id comes from save and is copied back to the model so the caller can sign the stored
    // content row.
    contentBean = contentRepository.save(contentBean);
    // put the auto generated ID back
    content.setId(contentBean.getId());
  }
}
