package com.vmware.o11n.service.domain;

import ch.dunes.model.tagging.Tag;
import ch.dunes.model.tagging.TagInstance;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_tag table: one tag (and value) set by an owner on an object. Global tags
 * are stored with the owner "__GLOBAL__".
 */
@Entity
@Table(name = "vmo_tag")
@SuppressWarnings("serial")
public class VmoTag extends AbstractVcoPersistable {

    /**
     * Owner value that marks a global tag; toModel compares against it exactly, case included.
     */
    public static final String GLOBAL_OWNER = "__GLOBAL__";

    @Column(name = "tag", length = 255)
    @NotNull
    private String tag;

    @Column(name = "owner", length = 1024)
    @NotNull
    private String owner;

    /**
     * Required, at most 1024 characters; the object the tag is set on.
     */
    @Column(name = "refobjid", length = 1024)
    @NotNull
    private String refObjId;

    @Column(name = "refobjtype", length = 255)
    private String refObjType;

    @Column(name = "value", length = 1024)
    private String value;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRefObjId() {
        return refObjId;
    }

    public void setRefObjId(String refObjId) {
        this.refObjId = refObjId;
    }

    public String getRefObjType() {
        return refObjType;
    }

    public void setRefObjType(String refObjType) {
        this.refObjType = refObjType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Not a ModelAware mapping and has no reverse. The Tag gets whether the owner equals
     * GLOBAL_OWNER, so every other owner gives false. refObjType is not passed on.
     */
    public TagInstance toModel() {
        return new TagInstance(new Tag(getTag(), GLOBAL_OWNER.equals(getOwner())), getValue(), getRefObjId());
    }
}
