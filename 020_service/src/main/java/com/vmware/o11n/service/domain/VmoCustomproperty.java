package com.vmware.o11n.service.domain;

import ch.dunes.model.CustomProperty;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_customproperty table. A custom property (key and value) attached to an object (ownertype, ownerid).
 */
@Entity
@Table(name = "vmo_customproperty")
@DunesName("CustomProperty")
@SuppressWarnings("serial")
public class VmoCustomproperty extends AbstractVcoPersistable implements ModelAware<CustomProperty> {

    /**
     * Required and at most 255 characters, like propKey; ownerType may be null.
     */
    @Column(name = "ownerid", length = 255)
    @NotNull
    private String ownerId;

    @Column(name = "ownertype", length = 100)
    private String ownerType;

    @Column(name = "propkey", length = 255)
    @NotNull
    private String propKey;

    /**
     * Java serialization bytes of the property value, written by writeContent and read by
     * readContent; null means no value.
     */
    @Column(name = "content")
    private byte[] content;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    @Override
    public CustomProperty toModel() {
        CustomProperty model = new CustomProperty(getId());
        model.setOwnerId(getOwnerId());
        model.setOwnerType(getOwnerType());
        model.setKey(getPropKey());
        // Deserializes on every call: the classes of the stored value must be loadable here, or
        // readContent throws IllegalStateException.
        model.setContent(readContent(getContent()));
        return model;
    }

    @Override
    public void fromModel(CustomProperty model) {
        setOwnerId(model.getOwnerId());
        setOwnerType(model.getOwnerType());
        setPropKey(model.getKey());
        // Owner and key are already set when this throws for a value that cannot be serialized.
        setContent(writeContent(model.getContent()));
    }

    /**
     * The value is kept as Java serialization bytes; only serializable values can be stored.
     */
    private static byte[] writeContent(Object value) {
        // A null value becomes a null column, not serialized bytes.
        if (value == null) {
            return null;
        }
        // Checks only the top-level object; a non-serializable object nested inside fails later in
        // writeObject and ends up in the IOException branch below.
        if (!(value instanceof Serializable)) {
            throw new IllegalArgumentException("The custom property value is not serializable: " + value.getClass());
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the buffered object stream into the byte array; taking the bytes
            // before this could lose data.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to store the custom property value", e);
        }
    }

    /**
     * Null bytes give a null value; unreadable bytes or an unknown class throw
     * IllegalStateException.
     */
    private static Object readContent(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read the custom property value", e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Unable to read the custom property value", e);
        }
    }
}
