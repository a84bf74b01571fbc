// Stand-in for the automation platform's request for the permissible values of a form element.
package com.vmware.vcac.platform.content.forms.comms;

import java.io.Serializable;
import java.util.Map;

import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;

/**
 * Search text, tenant, values of the fields the list depends on, an associated value and paging.
 */
public class ElementValuesRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private String tenantId;
    private LiteralMap dependencyValues;
    private Literal associateValue;
    private ElementValuesPagingInfo pagingInfo;

    protected ElementValuesRequest() {
    }

    public ElementValuesRequest(String text, String tenantId, Map<String, Literal> dependencyValues,
            Literal associateValue, ElementValuesPagingInfo pagingInfo) {
        this.text = text;
        this.tenantId = tenantId;
        this.dependencyValues = dependencyValues == null ? new LiteralMap() : new LiteralMap(dependencyValues);
        this.associateValue = associateValue;
        this.pagingInfo = pagingInfo;
    }

    public String getText() {
        return text;
    }

    public String getTenantId() {
        return tenantId;
    }

    public LiteralMap getDependencyValues() {
        return dependencyValues;
    }

    public Literal getAssociateValue() {
        return associateValue;
    }

    public ElementValuesPagingInfo getPagingInfo() {
        return pagingInfo;
    }
}
