package com.vmware.o11n.service.domain;

import ch.dunes.model.dunes.ContentSignature;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_contentsignature table. The content signature of one object (dunesobjectid) and the name of its signer.
 */
@Entity
@Table(name = "vmo_contentsignature")
@DunesName("ContentSignature")
@SuppressWarnings("serial")
public class VmoContentsignature extends AbstractVcoPersistable implements ModelAware<ContentSignature> {

    /**
     * Id of the signed object; required, at most 100 characters.
     */
    @Column(name = "dunesobjectid", length = 100)
    @NotNull
    private String dunesObjectId;

    /**
     * The getter and setter hand out and keep the same array reference, so changing the array
     * changes what is stored.
     */
    @Column(name = "signature")
    private byte[] signature;

    /**
     * Name of the signer, at most 1024 characters.
     */
    @Column(name = "signatureowner", length = 1024)
    private String signatureOwner;

    public String getDunesObjectId() {
        return dunesObjectId;
    }

    public void setDunesObjectId(String dunesObjectId) {
        this.dunesObjectId = dunesObjectId;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getSignatureOwner() {
        return signatureOwner;
    }

    public void setSignatureOwner(String signatureOwner) {
        this.signatureOwner = signatureOwner;
    }

    @Override
    public ContentSignature toModel() {
        ContentSignature model = new ContentSignature(getId());
        model.setDunesObjectId(getDunesObjectId());
        model.setSignature(getSignature());
        model.setSignatureOwner(getSignatureOwner());
        return model;
    }

    /**
     * The id is not copied from the model; the other three fields are overwritten, nulls included.
     */
    @Override
    public void fromModel(ContentSignature model) {
        setDunesObjectId(model.getDunesObjectId());
        setSignature(model.getSignature());
        setSignatureOwner(model.getSignatureOwner());
    }
}
