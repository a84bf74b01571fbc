package com.vmware.o11n.service.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * JPA entity of the vmo_keystore table: the server key store, kept as bytes under a name.
 */
@Entity
@Table(name = "vmo_keystore")
@SuppressWarnings("serial")
public class VmoKeystore extends AbstractVcoPersistable {

    /**
     * At most 100 characters; nothing here requires a name.
     */
    @Column(name = "name", length = 100)
    private String name;

    /**
     * The whole key store as raw bytes; the array reference is kept as given.
     */
    @Column(name = "content")
    private byte[] content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
