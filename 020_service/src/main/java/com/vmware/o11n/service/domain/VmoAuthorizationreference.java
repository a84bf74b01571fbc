package com.vmware.o11n.service.domain;

import ch.dunes.model.authorization.AuthorizationReference;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_authorizationreference table. A reference from an authorization element (authelementid) to objects of a return type.
 */
@Entity
@Table(name = "vmo_authorizationreference")
@DunesName("AuthorizationReference")
@SuppressWarnings("serial")
public class VmoAuthorizationreference extends AbstractVcoPersistable implements ModelAware<AuthorizationReference> {

    /**
     * Holds the id of an authorization element, so it uses the same 100-character length as id
     * columns.
     */
    @Column(name = "authelementid", length = 100)
    @NotNull
    private String authElementId;

    /**
     * relationName and returnType may be null. Only authElementId is required.
     */
    @Column(name = "relationname", length = 100)
    private String relationName;

    @Column(name = "returntype", length = 255)
    private String returnType;

    public String getAuthElementId() {
        return authElementId;
    }

    public void setAuthElementId(String authElementId) {
        this.authElementId = authElementId;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    @Override
    public AuthorizationReference toModel() {
        AuthorizationReference model = new AuthorizationReference();
        model.setId(getId());
        // The model calls this field authorizationElementId, while the entity column is
        // authelementid.
        model.setAuthorizationElementId(getAuthElementId());
        model.setRelationName(getRelationName());
        model.setReturnType(getReturnType());
        return model;
    }

    /**
     * The model's id is not read. The entity keeps its own id, or gets a UUID at its first persist
     * if it has none.
     */
    @Override
    public void fromModel(AuthorizationReference model) {
        setAuthElementId(model.getAuthorizationElementId());
        setRelationName(model.getRelationName());
        setReturnType(model.getReturnType());
    }
}
