/*
 * Stores and retrieves policy templates, policies, their content records and template categories
 * by converting model objects to repository entities with fromModel and back with toModel. Every
 * template or policy owns one content row keyed by its id: inserts create that row and sign it,
 * and deletes remove it with its signature, version history and access rights. After a write, the
 * methods record a log entry and send notifications through the inherited jmsHelper. Most methods
 * catch their own exceptions, log a warning and return null, an empty collection or nothing
 * instead of throwing. Category deletion walks the category tree depth first.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyContent;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IPolicyManagementService;
import com.vmware.o11n.service.domain.VmoPolicy;
import com.vmware.o11n.service.domain.VmoPolicycontent;
import com.vmware.o11n.service.domain.VmoPolicytemplate;
import com.vmware.o11n.service.domain.VmoPolicytemplatecategory;
import com.vmware.o11n.service.repository.PolicyCategoryRepository;
import com.vmware.o11n.service.repository.PolicyContentRepository;
import com.vmware.o11n.service.repository.PolicyRepository;
import com.vmware.o11n.service.repository.PolicyTemplateRepository;
import com.vmware.o11n.service.repository.Specs;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level annotation gives every public method a read-write transaction, and the read
 * methods below narrow it with readOnly = true.
 */
@Service("policyManagementService")
@Transactional
public class PolicyManagementServiceImpl extends AbstractManagementService implements IPolicyManagementService {

    /**
     * Holds VmoPolicytemplate entities keyed by string id; it is queried by category id and
     * counted through Specs specifications.
     */
    @Autowired
    private PolicyTemplateRepository templateRepository;

    /**
     * Shared by templates and policies: a content row is found either by its own id (findOne) or
     * by the id of the template or policy that owns it (findByPolicyId).
     */
    @Autowired
    private PolicyContentRepository contentRepository;

    /**
     * Holds VmoPolicy entities and is searched by holder id or listed sorted by name.
     */
    @Autowired
    private PolicyRepository policyRepository;

    /**
     * Holds template categories; root and child categories are selected through Specs
     * specifications rather than derived query methods.
     */
    @Autowired
    private PolicyCategoryRepository categoryRepository;

    @Override
    @Transactional(readOnly = true)
    public PolicyTemplate getPolicyTemplateForId(final String id) throws DunesServerException {
        // A null id or a failed lookup both give null here, because findPolicyTemplateForId
        // swallows repository errors.
        PolicyTemplate retPolicyTemplate = null;
        VmoPolicytemplate entity = findPolicyTemplateForId(id);
        if (entity != null) {
            retPolicyTemplate = entity.toModel();
        }
        return retPolicyTemplate;
    }

    @Override
    public PolicyTemplate insertPolicyTempate(final PolicyTemplate template) throws DunesServerException {
        // Returns null for a null template or for any failure in the steps below, and the failure
        // is only logged.
        PolicyTemplate retPolicyTemplate = null;
        if (template != null) {
            try {
                VmoPolicytemplate entity = VmoPolicytemplate.newInstance();
                // from model
                entity.fromModel(template);
                // The saved instance is kept because its id is needed next to link the content row
                // and the version history to this template.
                entity = templateRepository.save(entity);
                // A new template starts with an empty content row that carries only the owning
                // template id, so that getPolicyContent and deleteContent can find it later by
                // that id.
                VmoPolicycontent newContent = new VmoPolicycontent();
                newContent.setPolicyId(entity.getId());
                newContent = contentRepository.save(newContent);
                // version history
                insertVersionHistory(entity.getId());
                // The content is signed from the saved row, so the signature covers the row as
                // stored.
                signContent(newContent.toModel(), true);
                retPolicyTemplate = entity.toModel();
                // The log entry and the parent notification run only after every save has
                // succeeded, so a failure earlier leaves both unsent.
                writeInLog(retPolicyTemplate, "PolicyTemplate created", "PolicyTemplate '" + retPolicyTemplate.getName()
                        + "' created.");
                // we have to inform parent, folder was modified
                jmsHelper.notifyDunesParentObjectUpdated(template.getPolicyTemplateCategoryId(), false);
            } catch (Exception ex) {
                retPolicyTemplate = null;
                log.warn("Unable to insert a PolicyTemplate", ex);
            }
        }
        return retPolicyTemplate;
    }

    @Override
    public void updatePolicyTempateOnly(final PolicyTemplate template) throws DunesServerException {
        if (template != null) {
            try {
                // The stored entity is reloaded by id so that only fields fromModel copies from
                // the incoming template change; the content row is left untouched.
                VmoPolicytemplate entity = findPolicyTemplateForId(template.getId());
                if (entity != null) {
                    // The category id has to be read before fromModel, which may overwrite it with
                    // the incoming value.
                    String originalCategoryId = entity.getPolicyTemplateCategoryId();
                    // from model
                    entity.fromModel(template);
                    entity = templateRepository.save(entity);
                    PolicyTemplate newTemplate = entity.toModel();
                    writeInLog(newTemplate, "PolicyTemplate saved", "PolicyTemplate '" + newTemplate.getName()
                            + "' saved.");
                    jmsHelper.notifyDunesObjectUpdated(newTemplate, false);
                    // we have to inform folder, content has changed!
                    if (!originalCategoryId.equals(newTemplate.getPolicyTemplateCategoryId())) {
                        jmsHelper.notifyDunesParentObjectUpdated(originalCategoryId, false);
                        jmsHelper.notifyDunesParentObjectUpdated(newTemplate.getPolicyTemplateCategoryId(), false);
                    }
                }
            } catch (Exception ex) {
                log.warn("Unable to update a PolicyTemplate", ex);
            }
        }

    }

    @Override
    public void deletePolicyTempate(final PolicyTemplate template) throws DunesServerException {
        if (template != null) {
            try {
                // Only the id of the argument is used; the stored entity drives the deletion, and
                // a missing id is silently ignored.
                VmoPolicytemplate entity = findPolicyTemplateForId(template.getId());
                if (entity != null) {
                    // Passing false means the local client is not notified of the deletion.
                    deleteWithContent(entity, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete PolicyTemplate ('" + template.getId() + "')", ex);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<PolicyTemplate> getPolicyTemplates(final PolicyTemplateCategory category)
            throws DunesServerException {
        // A null category or a category without id gives an empty list; a repository failure also
        // leaves the empty list in place.
        List<PolicyTemplate> retCol = new ArrayList<PolicyTemplate>();
        if ((category != null) && (category.getId() != null)) {
            try {
                // The derived query already sorts by name, so the result is in ascending name
                // order.
                List<VmoPolicytemplate> entitiesCol = templateRepository
                        .findByPolicyTemplateCategoryIdOrderByNameAsc(category.getId());
                retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
            } catch (Exception ex) {
                log.warn("Unable to get policy templates for a category", ex);
            }
        }
        return retCol;
    }

    @Override
    public PolicyTemplate insertNewPolicyTemplate(final PolicyTemplate original, final PolicyContent content,
            final VersionHistory vh) throws DunesServerException {
        // The arguments are not checked for null; a null argument raises an exception inside the
        // try and ends as a logged warning and a null result.
        PolicyTemplate newPolicyTemplate = null;
        try {
            VmoPolicytemplate entity = VmoPolicytemplate.newInstance();
            entity.fromModel(original);
            entity = templateRepository.save(entity);
            VmoPolicycontent newContent = new VmoPolicycontent();
            // The caller's content object is changed in place so its parent id points at the new
            // template before it is copied into the new content row.
            content.setParentObjectId(entity.getId());
            newContent.fromModel(content);
            newContent = contentRepository.save(newContent);
            // Unlike insertPolicyTempate, the caller's version history is stored instead of a
            // fresh one.
            insertNewVersionHistory(entity.getId(), vh);
            newPolicyTemplate = entity.toModel();
            signContent(newContent.toModel(), true);
            writeInLog(newPolicyTemplate, "PolicyTemplate created",
                    "PolicyTemplate '" + newPolicyTemplate.getName() + "' created.");
            // we have to inform parent, folder was modified
            jmsHelper.notifyDunesParentObjectUpdated(newPolicyTemplate.getPolicyTemplateCategoryId(), false);
        } catch (Exception ex) {
            newPolicyTemplate = null;
            log.warn("Unable to insert new policy template", ex);
        }
        return newPolicyTemplate;
    }

    @Override
    public PolicyTemplate importPolicyTemplate(final PolicyTemplate template, final PolicyContent content,
            final VersionHistory vh, final ContentSignature sig) throws DunesServerException {
        // Upserts a template, for example from an archive: no id creates a template with a
        // generated id, an id found in the store updates that template, and an id not found
        // creates a template that keeps the given id.
        PolicyTemplate retPolicyTemplate = null;
        boolean isInserted = false;
        if ((template != null) && (content != null)) {
            try {
                VmoPolicytemplate entity = null;
                if (template.getId() == null) {
                    entity = VmoPolicytemplate.newInstance();
                    isInserted = true;
                } else {
                    VmoPolicytemplate old = findPolicyTemplateForId(template.getId());
                    if (old != null) { // update
                        isInserted = false;
                        entity = old;
                    } else { // insert (create with new id)
                        entity = VmoPolicytemplate.newInstance(template.getId());
                        isInserted = true;
                    }
                }
                // from model
                entity.fromModel(template);
                entity = templateRepository.save(entity);
                retPolicyTemplate = entity.toModel();
                // An existing content row for the template is reused, so reimporting over an
                // existing template updates its single content row instead of adding a second one.
                VmoPolicycontent contentEntity = contentRepository.findByPolicyId(entity.getId());
                if (contentEntity == null) {
                    contentEntity = new VmoPolicycontent();
                }
                content.setParentObjectId(entity.getId());
                // from model
                contentEntity.fromModel(content);
                contentEntity = contentRepository.save(contentEntity);
                // The version history is rewritten to point at the stored template; a null version
                // history raises an exception here, which makes the whole call return null.
                vh.setDunesObjectId(entity.getId());
                // The signature from sig is copied into the history only when the history has none
                // yet and sig holds at least one byte, so an existing signature in the history is
                // kept.
                if ((vh.getLastContentSignature() == null) && (sig != null) && (sig.signature != null)
                        && (sig.signature.length > 0)) {
                    vh.setLastContentSignature(sig.getSignature());
                }
                importVersionHistory(entity.getId(), vh);
                // delete and create new Content signature
                createOrUpdateContentSignature(sig, contentEntity.getId());
                // New templates refresh their parent folder; updated ones send an object update,
                // since their place in the tree may not have changed.
                if (isInserted) {
                    writeInLog(retPolicyTemplate, "PolicyTemplate created (via import)",
                            "PolicyTemplate '" + retPolicyTemplate.getName() + "' created (via import).");
                    jmsHelper.notifyDunesParentObjectUpdated(retPolicyTemplate.getPolicyTemplateCategoryId(), false);
                } else {
                    writeInLog(retPolicyTemplate, "PolicyTemplate saved (via import)",
                            "PolicyTemplate '" + retPolicyTemplate.getName() + "' saved (via import).");
                    jmsHelper.notifyDunesObjectUpdated(retPolicyTemplate, false);
                }
            } catch (Exception ex) {
                retPolicyTemplate = null;
                log.warn("Unable to import a PolicyTemplate", ex);
            }
        }
        return retPolicyTemplate;
    }

    /** Policy. */

    @Override
    @Transactional(readOnly = true)
    public Policy getPolicyForId(final String id) throws DunesServerException {
        // Null id or failed lookup gives null, mirroring getPolicyTemplateForId.
        Policy retPolicy = null;
        VmoPolicy entity = findPolicyForId(id);
        if (entity != null) {
            retPolicy = entity.toModel();
        }
        return retPolicy;
    }

    @Override
    public Policy insertPolicy(final Policy policy) throws DunesServerException {
        // Returns null for a null policy or any failure during the saves, signing or notification.
        Policy retPolicy = null;
        if (policy != null) {
            try {
                VmoPolicy entity = new VmoPolicy();
                // New policies start in the "stopped" state, the only state in which
                // updatePolicyOnly and updatePolicyWithContent accept edits; fromModel runs
                // afterwards and may overwrite it.
                entity.setState("stopped");
                entity.fromModel(policy);
                entity = policyRepository.save(entity);
                // As with templates, an empty content row keyed by the policy id is created and
                // signed, but no version history is inserted for policies.
                VmoPolicycontent newContent = new VmoPolicycontent();
                newContent.setPolicyId(entity.getId());
                newContent = contentRepository.save(newContent);
                signContent(newContent.toModel(), true);
                retPolicy = entity.toModel();
                writeInLog(retPolicy, "Policy created", "Policy '" + retPolicy.getName() + "' created.");
                // Policies are announced as inserted in the root rather than under a parent
                // folder.
                jmsHelper.notifyDunesObjectInsertedInRoot(retPolicy, false);
            } catch (Exception ex) {
                retPolicy = null;
                log.warn("Unable to insert a Policy", ex);
            }
        }
        return retPolicy;
    }

    @Override
    public void updatePolicyOnly(final Policy policy) throws DunesServerException {
        if (policy != null) {
            try {
                VmoPolicy entity = findPolicyForId(policy.getId());
                if (entity != null) {

                    // The state checked is the stored one, not the incoming model's, so a running
                    // policy cannot be edited even if the caller sends a stopped copy.
                    if (entity.getState().equals("stopped")) {
                        // from model
                        entity.fromModel(policy);
                        entity = policyRepository.save(entity);
                        writeInLog(policy, "Policy saved", "Policy '" + policy.getName() + "' saved.");
                        // Unlike the template update, this notification passes true, so the local
                        // client is informed as well.
                        jmsHelper.notifyDunesObjectUpdated(entity.toModel(), true);
                    } else {
                        // A rejected edit is reported only through the log entry; the method
                        // returns normally and the caller receives no exception.
                        writeInLog(policy, "Policy not saved", "Policy '" + policy.getName()
                                + "' can not be saved. Policy can not be edited while running.");
                    }
                }
            } catch (Exception ex) {
                log.warn("Unable to update a Policy", ex);
            }
        }
    }

    @Override
    public void deletePolicy(final Policy policy) throws DunesServerException {
        if (policy != null) {
            try {
                VmoPolicy entity = findPolicyForId(policy.getId());
                if (entity != null) {
                    // The Policy overload of deleteWithContent is chosen, which also notifies the
                    // policy's holder.
                    deleteWithContent(entity, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete Policy ('" + policy.getId() + "')", ex);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Policy> getPoliciesForHolderId(final String id) throws DunesServerException {
        // A null id gives an empty list, but a repository failure gives null, unlike
        // getAllPolicies, which falls back to an empty list.
        List<Policy> retCol = new ArrayList<Policy>();
        if (id != null) {
            try {
                List<VmoPolicy> col = policyRepository.findByHolderId(id);
                retCol = DunesObjectConvertor.convertEntityToModelObjects(col);
            } catch (Exception ex) {
                retCol = null;
                log.warn("Unable to get policies for holder id '" + id + "'", ex);
            }
        }
        return retCol;
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Policy> getAllPolicies() throws DunesServerException {
        List<Policy> retCol = null;
        try {
            // Every policy is loaded, sorted by name.
            Iterable<VmoPolicy> entitiesCol = policyRepository.findAll(new Sort("name"));
            retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
        } catch (Exception ex) {
            // On failure the caller gets an empty list rather than null.
            retCol = new ArrayList<Policy>();
            log.warn("Unable to find all policies", ex);
        }
        return retCol;
    }

    /** Policy Content. */

    @Override
    @Transactional(readOnly = true)
    public PolicyContent getPolicyContent(final PolicyGeneric policyGeneric) throws DunesServerException {
        PolicyContent retPolicyContent = null;
        if (policyGeneric != null) {
            // Content is located by the owning object's id, so the same method serves both
            // templates and policies.
            VmoPolicycontent entity = findPolicyContentForPolicyId(policyGeneric.getId());
            if (null != entity) {
                try {
                    retPolicyContent = entity.toModel();
                    // The parent object type is taken from the caller's object, not from the
                    // stored row.
                    retPolicyContent.setParentObjectType(policyGeneric.getDunesObjectName());
                } catch (Exception ex) {
                    retPolicyContent = null;
                    log.warn("Unable to get policy content for policyId '" + policyGeneric.getId() + "'", ex);
                }
            }
        }
        return retPolicyContent;
    }

    @Override
    public void updatePolicyWithContent(final PolicyGeneric policyGeneric, final PolicyContent policyContent)
            throws DunesServerException {
        if (policyContent != null) {
            try {
                // Saves the owning object first and then its content; the type name chosen here is
                // reused in the log message.
                String policyType = null;

                // Anything that is not a PolicyTemplate is treated as a Policy and cast, so
                // another PolicyGeneric subtype makes the cast fail and the call ends in the catch
                // below.
                if (policyGeneric instanceof PolicyTemplate) {
                    policyType = "PolicyTemplate";
                    VmoPolicytemplate entity = findPolicyTemplateForId(policyGeneric.getId());
                    if (entity != null) {
                        entity.fromModel((PolicyTemplate) policyGeneric);
                        templateRepository.save(entity);
                    }
                } else {
                    policyType = "Policy";
                    VmoPolicy entity = findPolicyForId(policyGeneric.getId());
                    if (entity != null) {
                        if (entity.getState().equals("stopped")) {
                            // from model
                            entity.fromModel((Policy) policyGeneric);
                            policyRepository.save(entity);
                        } else {
                            // Throwing here skips the content save, the log entry and the
                            // notification; the outer catch turns it into a warning, so the caller
                            // sees a normal return.
                            String msg = "Policy '" + entity.getName()
                                    + "' can not be saved. Policy can not be edited while running.";
                            throw new RuntimeException(msg);
                        }
                    }
                }

                // The content row is found by its own id, not by the owner's id, so a content
                // object without id is skipped while the owner is still saved.
                VmoPolicycontent contentEntity = findPolicyContentForId(policyContent.getId());
                if (contentEntity != null) {
                    // from model
                    contentEntity.fromModel(policyContent);
                    contentEntity = contentRepository.save(contentEntity);
                    // The content is re-signed after every successful save, so the signature
                    // follows the edited content.
                    signContent(contentEntity.toModel(), true);
                }
                // The log entry and notification are sent even if the owner or content row was not
                // found.
                writeInLog(policyGeneric, policyType + " saved", policyType + " '" + policyGeneric.getName() + "' saved.");
                jmsHelper.notifyDunesObjectUpdated(policyGeneric, false);
            } catch (Exception ex) {
                log.warn("Unable to update policy content for id '" + policyContent.getId() + "'", ex);
            }
        }

    }

    /** PolicyTemplateCategory. */

    @Override
    public PolicyTemplateCategory insertPolicyTemplateCategory(final PolicyTemplateCategory category)
            throws DunesServerException {
        // Returns null for a null category or any failure; the notification depends on where the
        // new category sits.
        PolicyTemplateCategory retPolicyTemplateCat = null;
        if (category != null) {
            try {
                VmoPolicytemplatecategory entity = new VmoPolicytemplatecategory();
                // from model
                entity.fromModel(category);
                entity = categoryRepository.save(entity);
                retPolicyTemplateCat = entity.toModel();
                // A category without parent is announced as inserted in the root; otherwise its
                // parent folder is refreshed.
                if (retPolicyTemplateCat.getParentPolicyTemplateCategoryId() == null) {
                    jmsHelper.notifyDunesObjectInsertedInRoot(retPolicyTemplateCat, false);
                } else {
                    jmsHelper.notifyDunesParentObjectUpdated(retPolicyTemplateCat
                            .getParentPolicyTemplateCategoryId(), false);
                }
            } catch (Exception ex) {
                retPolicyTemplateCat = null;
                log.warn("Unable to insert a PolicyTemplateCategory", ex);
            }
        }
        return retPolicyTemplateCat;
    }

    @Override
    public void updatePolicyTemplateCategory(final PolicyTemplateCategory category) throws DunesServerException {
        if (category != null) {
            try {
                // The stored parent id is read before fromModel overwrites it, so the old and new
                // places in the tree can be compared.
                VmoPolicytemplatecategory entity = findPolicyTemplateCategoryForId(category.getId());
                if (entity != null) {
                    String originalParentId = entity.getParentCategoryId();
                    // from model
                    entity.fromModel(category);
                    entity = categoryRepository.save(entity);
                    jmsHelper.notifyDunesObjectUpdated(entity.toModel(), false);
                    // Notifications cover each move: A to B refreshes A and then B; root to B
                    // removes it from the root and refreshes B; A to root refreshes A and inserts
                    // it in the root; no change sends only the object update.
                    if (category.getParentPolicyTemplateCategoryId() != null) {
                        if (!category.getParentPolicyTemplateCategoryId().equals(originalParentId)) {
                            if (originalParentId != null) {
                                jmsHelper.notifyDunesParentObjectUpdated(originalParentId, false);
                            } else {
                                jmsHelper.notifyDunesObjectRemovedInRoot(category, false);
                            }
                            jmsHelper.notifyDunesParentObjectUpdated(category.getParentPolicyTemplateCategoryId(),
                                    false);
                        }
                    } else {
                        // new category is in root
                        if (originalParentId != null) {
                            jmsHelper.notifyDunesParentObjectUpdated(originalParentId, false);
                            jmsHelper.notifyDunesObjectInsertedInRoot(category, false);
                        }
                    }
                }
            } catch (Exception ex) {
                log.warn("Unable to update a PolicyTemplateCategory", ex);
            }
        }
    }

    @Override
    public void deletePolicyTemplateCategory(final PolicyTemplateCategory category) throws DunesServerException {
        if (category != null) {
            try {
                VmoPolicytemplatecategory entity = findPolicyTemplateCategoryForId(category.getId());
                if (entity != null) {
                    // Deletion removes the whole subtree: templates in the category and all child
                    // categories go with it.
                    delete(entity);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete PolicyTemplateCategory ('" + category.getId() + "')", ex);
            }
        }

    }

    @Override
    @Transactional(readOnly = true)
    public Collection<PolicyTemplateCategory> getRootPolicyTemplateCategorys() throws DunesServerException {
        Collection<PolicyTemplateCategory> retCol = null;
        try {
            // Use the JPA Criteria API
            Specification<VmoPolicytemplatecategory> rootCategoriesSpec = Specs.rootCategoriesSpec();
            List<VmoPolicytemplatecategory> entitiesCol = categoryRepository.findAll(rootCategoriesSpec, new Sort(
                    "name"));
            retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
        } catch (Exception ex) {
            retCol = new ArrayList<PolicyTemplateCategory>();
            log.warn("Unable to find all policy template categories", ex);
        }
        return retCol;
    }

    @Override
    @Transactional(readOnly = true)
    public PolicyTemplateCategory getPolicyTemplateCategory(final PolicyTemplate template) throws DunesServerException {
        PolicyTemplateCategory retPolicyTemplateCat = null;
        // A template without category id gives null without a lookup.
        if ((template != null) && (template.getPolicyTemplateCategoryId() != null)) {
            try {
                VmoPolicytemplatecategory entity =
                        findPolicyTemplateCategoryForId(template.getPolicyTemplateCategoryId());
                if (entity != null) {
                    retPolicyTemplateCat = entity.toModel();
                }
            } catch (Exception ex) {
                retPolicyTemplateCat = null;
                log.warn("Unable to get policyTemplateCategory ('" + template.getPolicyTemplateCategoryId() + "')", ex);
            }
        }
        return retPolicyTemplateCat;
    }

    @Override
    @Transactional(readOnly = true)
    public PolicyTemplateCategory getParentPolicyTemplateCategory(final PolicyTemplateCategory category)
            throws DunesServerException {
        PolicyTemplateCategory retCategory = null;
        // A category without parent, i.e. a root category, gives null.
        if ((category != null) && (category.getParentPolicyTemplateCategoryId() != null)) {
            try {
                VmoPolicytemplatecategory entity =
                        findPolicyTemplateCategoryForId(category.getParentPolicyTemplateCategoryId());
                if (entity != null) {
                    retCategory = entity.toModel();
                }
            } catch (Exception ex) {
                retCategory = null;
                log.warn("Unable to get parent PolicyTemplateCategory object for a category", ex);
            }
        }
        return retCategory;
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<PolicyTemplateCategory> getPolicyTemplateCategorys(final PolicyTemplateCategory category)
            throws DunesServerException {
        // A null category or a failure gives null; a category without id gives an empty
        // collection, because the helper below returns an empty list for a null id.
        Collection<PolicyTemplateCategory> retCategories = null;
        if (category != null) {
            try {
                Collection<VmoPolicytemplatecategory> entitiesCol = findPolicyTemplateCategoriesForCategoryId(category
                        .getId());
                retCategories = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
            } catch (Exception ex) {
                retCategories = null;
                log.warn("Unable to get PolicyTemplateCategory objects for a parent category", ex);
            }
        }
        return retCategories;
    }

    @Override
    @Transactional(readOnly = true)
    public long getChildsCountForPolicyTemplateCategory(final PolicyTemplateCategory category)
            throws DunesServerException {
        // Counts direct child categories plus templates in the category; for example two
        // subcategories and three templates give 5.
        long result = 0;
        if ((category != null) && (category.getId() != null)) {
            try {
                Specification<VmoPolicytemplatecategory> categoriesSpec = Specs.parentCategoriesSpec(category.getId());
                result = categoryRepository.count(categoriesSpec);
                // policy templates count also...
                try {
                    result += templateRepository.count(Specs.policyCategorySpec(category.getId()));
                } catch (Exception ex) {
                    log.warn("Unable to get childs count for a workflow", ex);
                }
            } catch (Exception ex) {
                result = 0;
                log.warn("Unable to get childs counts for a policy template category", ex);
            }
        }
        return result;
    }

    /**
     * Returns null for a null id, a missing row or any repository error; errors are dropped
     * without a log entry, so callers cannot tell a missing row from a failure.
     */
    private VmoPolicy findPolicyForId(final String anId) {
        VmoPolicy entity = null;
        if (anId != null) {
            try {
                entity = policyRepository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    private VmoPolicytemplate findPolicyTemplateForId(final String anId) {
        VmoPolicytemplate entity = null;
        if (anId != null) {
            try {
                entity = templateRepository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    /**
     * Returns an empty list for a null id or a failed query, so the recursive delete can iterate
     * without a null check.
     */
    private Collection<VmoPolicytemplate> findPolicyTemplatesForCategoryId(final String categoryId) {
        Collection<VmoPolicytemplate> col = new ArrayList<VmoPolicytemplate>();
        if (categoryId != null) {
            try {
                col = templateRepository.findByPolicyTemplateCategoryIdOrderByNameAsc(categoryId);
            } catch (Exception ex) {
                log.warn("Can't load category with id [" + categoryId + "]", ex);
            }
        }
        return col;
    }

    /**
     * Returns the direct children of a category sorted by name, or an empty list for a null id or
     * a failed query.
     */
    private List<VmoPolicytemplatecategory> findPolicyTemplateCategoriesForCategoryId(final String categoryId) {
        List<VmoPolicytemplatecategory> col = new ArrayList<VmoPolicytemplatecategory>();
        if (categoryId != null) {
            try {
                // use the JPA Criteria API and Spring JPA for sorting
                Specification<VmoPolicytemplatecategory> byParentSpec = Specs.parentCategoriesSpec(categoryId);
                col = categoryRepository.findAll(byParentSpec, new Sort("name"));
            } catch (Exception ex) {
                log.warn("Can't load child categories for category with id [" + categoryId + "]", ex);
            }
        }
        return col;
    }

    private VmoPolicytemplatecategory findPolicyTemplateCategoryForId(final String categoryId) {
        VmoPolicytemplatecategory entity = null;
        if (categoryId != null) {
            try {
                entity = categoryRepository.findOne(categoryId);
            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    /**
     * Finds the content row through its owner's id; used for reads and deletes.
     */
    private VmoPolicycontent findPolicyContentForPolicyId(final String anId) {
        VmoPolicycontent entity = null;
        if (anId != null) {
            try {
                entity = contentRepository.findByPolicyId(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    /**
     * Finds the content row by its own id; used when the caller already holds a PolicyContent.
     */
    private VmoPolicycontent findPolicyContentForId(final String anId) {
        VmoPolicycontent entity = null;
        if (anId != null) {
            try {
                entity = contentRepository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    private void deleteWithContent(final VmoPolicytemplate entity, final boolean notifyLocalClient)
            throws DunesServerException {
        // The model is captured before the entity is deleted, because the notifications below need
        // its id and category id.
        PolicyTemplate policyTemplate = entity.toModel();
        deleteAccessRights(policyTemplate.getId());
        // Dependent data (access rights, version history, then content with its signature) is
        // removed before the template row itself.
        deleteVersionHistoryForDunesObject(entity.getId(), "PolicyTemplate", null);
        deleteContent(entity.getId());
        templateRepository.delete(entity);
        jmsHelper.notifyDunesObjectDeleted(policyTemplate, notifyLocalClient);
        // The owning category is refreshed so that folder views drop the template.
        jmsHelper.notifyDunesParentObjectUpdated(policyTemplate.getPolicyTemplateCategoryId(), notifyLocalClient);
    }

    private void deleteWithContent(final VmoPolicy entity, final boolean notifyLocalClient)
            throws DunesServerException {
        // Same order as the template overload, but the parent notification goes to the policy's
        // holder id instead of a category.
        Policy policy = entity.toModel();
        deleteAccessRights(entity.getId());
        deleteVersionHistoryForDunesObject(entity.getId(), "Policy", null);
        deleteContent(entity.getId());
        policyRepository.delete(entity);
        jmsHelper.notifyDunesObjectDeleted(policy, notifyLocalClient);
        jmsHelper.notifyDunesParentObjectUpdated(policy.getHolderId(), notifyLocalClient);
    }

    private void deleteContent(final String id) throws DunesServerException {
        // A missing content row is skipped, so deleting an owner that never had content still
        // succeeds.
        VmoPolicycontent content = findPolicyContentForPolicyId(id);
        if (null != content) {
            // The signature is removed before the content row it refers to.
            deleteContentSignature(content.getId());
            contentRepository.delete(content);
        }
    }

    /**
     * Depth first: with category A holding template t and subcategory B holding template u, the
     * order is t, u, B, then A, so each row is removed before its parent.
     */
    private void delete(final VmoPolicytemplatecategory entity) throws DunesServerException {
        PolicyTemplateCategory category = entity.toModel();
        deleteAccessRights(category.getId());
        Collection<VmoPolicytemplate> templates = findPolicyTemplatesForCategoryId(category.getId());
        if ((templates != null) && (!templates.isEmpty())) {
            for (VmoPolicytemplate template : templates) {
                // Templates deleted as part of a category pass true, so the local client is
                // notified for each of them.
                deleteWithContent(template, true);
            }
        }
        Collection<VmoPolicytemplatecategory> cats = findPolicyTemplateCategoriesForCategoryId(category.getId());
        if ((cats != null) && (!cats.isEmpty())) {
            for (VmoPolicytemplatecategory cat : cats) {
                delete(cat);
            }
        }
        // The category row goes last, after all templates and subcategories that reference it.
        categoryRepository.delete(entity);
        // Inform Client about the delete
        jmsHelper.notifyDunesObjectDeleted(category, false);
        // Only a nested category refreshes a parent; deleting a root category sends just the
        // object-deleted notification.
        if (category.getParentPolicyTemplateCategoryId() != null) {
            jmsHelper.notifyDunesParentObjectUpdated(category.getParentPolicyTemplateCategoryId(), true);
        }
    }
}
