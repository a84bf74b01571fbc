package com.vmware.o11n.service.domain;

import ch.dunes.model.ar.AccessRights;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_accessrights table. Access rights of one directory user or group on one object (dunesobjectid).
 */
@Entity
@Table(name = "vmo_accessrights")
@DunesName("AccessRights")
@SuppressWarnings("serial")
public class VmoAccessrights extends AbstractVcoPersistable implements ModelAware<AccessRights> {

    /**
     * Same 100-character length as the id column.
     */
    @Column(name = "dunesobjectid", length = 100)
    @NotNull
    private String dunesObjectId;

    @Column(name = "ldapnamespace", length = 1024)
    @NotNull
    private String ldapNamespace;

    /**
     * A rights string is stored in at most 20 characters.
     */
    @Column(name = "rights", length = 20)
    @NotNull
    private String rights;

    public String getDunesObjectId() {
        return dunesObjectId;
    }

    public void setDunesObjectId(String dunesObjectId) {
        this.dunesObjectId = dunesObjectId;
    }

    public String getLdapNamespace() {
        return ldapNamespace;
    }

    public void setLdapNamespace(String ldapNamespace) {
        this.ldapNamespace = ldapNamespace;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    /**
     * dunesObjectId becomes the model's owner id, and the entity id is copied into the model.
     */
    @Override
    public AccessRights toModel() {
        AccessRights model = new AccessRights();
        model.setId(getId());
        model.setOwnerId(getDunesObjectId());
        model.setLdapNamespace(getLdapNamespace());
        model.setRights(getRights());
        return model;
    }

    /**
     * The model's id is not read. The entity keeps its own id, or gets a UUID at its first persist
     * if it has none.
     */
    @Override
    public void fromModel(AccessRights model) {
        setDunesObjectId(model.getOwnerId());
        setLdapNamespace(model.getLdapNamespace());
        setRights(model.getRights());
    }
}
