/*
 * Builds JPA criteria Specifications that each test one named attribute of the queried entity.
 * Root categories are found by a null check on parentCategoryId; every other spec is an equality
 * test. The typed factories only choose the attribute and delegate to one private builder, so each
 * attribute string must match a mapped field of the entity, or building the predicate fails.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoConfigelement;
import com.vmware.o11n.service.domain.VmoPolicytemplate;
import com.vmware.o11n.service.domain.VmoResourceelement;
import com.vmware.o11n.service.domain.VmoScriptmodule;
import com.vmware.o11n.service.domain.VmoWorkflow;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * Category and property specifications shared by the repositories.
 */
public class Specs {

    /**
     * Matches rows whose parentCategoryId is null, that is, categories without a parent; the
     * generic T lets any category entity with that attribute use it.
     */
    public static <T> Specification<T> rootCategoriesSpec() {
        return new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                return builder.isNull(root.get("parentCategoryId"));
            }
        };
    }

    /**
     * Matches the direct children of the given category by equality on parentCategoryId.
     */
    public static <T> Specification<T> parentCategoriesSpec(final String parentCategoryId) {
        return new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                return builder.equal(root.get("parentCategoryId"), parentCategoryId);
            }
        };
    }

    /**
     * Workflows keep their category in workflowCategoryId, while resource and configuration
     * elements use categoryId.
     */
    public static Specification<VmoWorkflow> workflowCategorySpec(final String categoryId) {
        return propertySpec("workflowCategoryId", categoryId);
    }

    public static Specification<VmoResourceelement> resourceCategorySpec(final String categoryId) {
        return propertySpec("categoryId", categoryId);
    }

    public static Specification<VmoConfigelement> configurationCategorySpec(final String categoryId) {
        return propertySpec("categoryId", categoryId);
    }

    public static Specification<VmoPolicytemplate> policyCategorySpec(final String categoryId) {
        return propertySpec("policyTemplateCategoryId", categoryId);
    }

    public static Specification<VmoScriptmodule> scriptCategorySpec(final String categoryId) {
        return propertySpec("scriptModuleCategoryId", categoryId);
    }

    /**
     * The helper's second parameter is only the value being compared, so the same helper also
     * serves this match on name.
     */
    public static Specification<VmoScriptmodule> scriptHasName(final String scriptName) {
        return propertySpec("name", scriptName);
    }

    /**
     * The anonymous Specification captures the property and the value; each toPredicate call
     * builds a new equality predicate against the root it is given.
     */
    private static <T> Specification<T> propertySpec(final String property, final String categoryId) {
        return new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                return builder.equal(root.get(property), categoryId);
            }
        };
    }
}
