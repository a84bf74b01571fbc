package com.vmware.o11n.service.domain;

import ch.dunes.model.authorization.AuthorizationElement;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_authorizationelement table. An authorization element: a named directory element (ldapdn) with a status.
 */
@Entity
@Table(name = "vmo_authorizationelement")
@DunesName("AuthorizationElement")
@SuppressWarnings("serial")
public class VmoAuthorizationelement extends AbstractVcoPersistable implements ModelAware<AuthorizationElement> {

    @Column(name = "name", length = 100)
    @NotNull
    private String name;

    @Column(name = "description", length = 1024)
    private String description;

    /**
     * Nullable, unlike name and status.
     */
    @Column(name = "ldapdn", length = 1024)
    private String ldapDn;

    @Column(name = "status")
    @NotNull
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLdapDn() {
        return ldapDn;
    }

    public void setLdapDn(String ldapDn) {
        this.ldapDn = ldapDn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Every field is copied across, including the entity id.
     */
    @Override
    public AuthorizationElement toModel() {
        AuthorizationElement model = new AuthorizationElement();
        model.setId(getId());
        model.setName(getName());
        model.setDescription(getDescription());
        model.setLdapDn(getLdapDn());
        model.setStatus(getStatus());
        return model;
    }

    /**
     * The model's id is not read. The entity keeps its own id, or gets a UUID at its first persist
     * if it has none.
     */
    @Override
    public void fromModel(AuthorizationElement model) {
        setName(model.getName());
        setDescription(model.getDescription());
        setLdapDn(model.getLdapDn());
        setStatus(model.getStatus());
    }
}
