package com.vmware.o11n.service;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyContent;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Management service of the stored inventory objects (see PolicyManagementServiceImpl).
 */
public interface IPolicyManagementService {

    /**
     * Looks up a single template by id.
     */
    PolicyTemplate getPolicyTemplateForId(String id) throws DunesServerException;

    PolicyTemplate insertPolicyTempate(PolicyTemplate template) throws DunesServerException;

    /**
     * Updates the template alone, without its content.
     */
    void updatePolicyTempateOnly(PolicyTemplate template) throws DunesServerException;

    void deletePolicyTempate(PolicyTemplate template) throws DunesServerException;

    Collection<PolicyTemplate> getPolicyTemplates(PolicyTemplateCategory category) throws DunesServerException;

    /**
     * Takes the original template together with its content and version history.
     */
    PolicyTemplate insertNewPolicyTemplate(PolicyTemplate original, PolicyContent content, VersionHistory vh) throws DunesServerException;

    /**
     * Imports a template with its content, version history and signature.
     */
    PolicyTemplate importPolicyTemplate(PolicyTemplate template, PolicyContent content, VersionHistory vh, ContentSignature sig) throws DunesServerException;

    /**
     * Looks up a single policy by id.
     */
    Policy getPolicyForId(String id) throws DunesServerException;

    Policy insertPolicy(Policy policy) throws DunesServerException;

    /**
     * Updates the policy alone; updatePolicyWithContent also writes the content.
     */
    void updatePolicyOnly(Policy policy) throws DunesServerException;

    void deletePolicy(Policy policy) throws DunesServerException;

    /**
     * Returns every policy with the given holder id, so a collection comes back.
     */
    Collection<Policy> getPoliciesForHolderId(String id) throws DunesServerException;

    Collection<Policy> getAllPolicies() throws DunesServerException;

    /**
     * Takes a PolicyGeneric, so the same content methods serve the calls made here.
     */
    PolicyContent getPolicyContent(PolicyGeneric policyGeneric) throws DunesServerException;

    void updatePolicyWithContent(PolicyGeneric policyGeneric, PolicyContent policyContent) throws DunesServerException;

    PolicyTemplateCategory insertPolicyTemplateCategory(PolicyTemplateCategory category) throws DunesServerException;

    void updatePolicyTemplateCategory(PolicyTemplateCategory category) throws DunesServerException;

    void deletePolicyTemplateCategory(PolicyTemplateCategory category) throws DunesServerException;

    /**
     * Returns only the top-level categories. getPolicyTemplateCategorys gives the children of one
     * category.
     */
    Collection<PolicyTemplateCategory> getRootPolicyTemplateCategorys() throws DunesServerException;

    PolicyTemplateCategory getPolicyTemplateCategory(PolicyTemplate template) throws DunesServerException;

    /**
     * Goes up one level from a category.
     */
    PolicyTemplateCategory getParentPolicyTemplateCategory(PolicyTemplateCategory category) throws DunesServerException;

    Collection<PolicyTemplateCategory> getPolicyTemplateCategorys(PolicyTemplateCategory category) throws DunesServerException;

    /**
     * The count comes back as a long.
     */
    long getChildsCountForPolicyTemplateCategory(PolicyTemplateCategory category) throws DunesServerException;
}
